/*
 * Edits the teacher profile owned by VerifyActivity: avatar, real name, ID number, gender,
 * address, teaching range, one-line intro and whether trial listening is offered. onCreateView
 * binds the views, adjusts them for the activity's verifyMode, and fills them from
 * verifyActivity.teacher. Clicks then either change the form directly or open the camera, gallery,
 * address or teaching-range screens with the request codes defined here. onActivityResult writes
 * those results straight into the shared TeacherInfo and redraws the labels; camera and gallery
 * images go through a crop step before becoming the avatar. saveUserInfo checks the form in a
 * fixed order and stops at the first failure with a toast. It then uploads through
 * TeacherProfileRepository and either advances the activity or returns to the previous step with
 * RESULT_OK.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.activity.AddressActivity;
import com.norleren.musicpiceteacher.activity.TeachingRangeActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.model.CityGroup;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.util.DateUtils;
import com.norleren.musicpiceteacher.util.ImageNameUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.norleren.musicpiceteacher.view.RoundImageView;
import com.norleren.musicpiceteacher.widget.LoadingDialog;
import com.norleren.musicpiceteacher.widget.MenuDialog;

import java.io.File;

public class VerifyPersonInfoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "VerifyPersonInfo";
    /**
     * These request codes link the screens launched from onClick to the branches of
     * onActivityResult. Each value must stay distinct, or results would be handled by the wrong
     * branch.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 101;
    public static final int REQUEST_CROP = 102;
    public static final int REQUEST_ADDRESS = 103;
    public static final int REQUEST_TEACHING_RANGE = 105;

    private VerifyActivity verifyActivity;
    private RoundImageView avatarView;
    private TextView tipView;
    private TextView addressView;
    private TextView femaleLabel;
    private TextView maleLabel;
    private TextView areaView;
    private TextView introHintView;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private Button nextButton;
    private EditText introEdit;
    private EditText nameEdit;
    private EditText pidEdit;

    private RelativeLayout listingLayout;
    private RelativeLayout areaLayout;
    private CheckBox listingCheckBox;

    /**
     * imageName is the name of the cropped avatar file under samplestudio. It is set just before a
     * crop starts and read again when REQUEST_CROP returns, so one crop must finish before another
     * begins. photoName holds the camera's capture file name in the same way.
     */
    private String imageName;
    private String photoName;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    /**
     * This is the same TeacherInfo object as verifyActivity.teacher, not a copy. Every edit made
     * here is therefore visible to the activity and is what saveUserInfo uploads.
     */
    private TeacherInfo userInfo;
    /**
     * These hints serve both as placeholder label text and as markers. saveUserInfo treats a label
     * that still equals its hint as not chosen.
     */
    private String addressHint = "请选择您的准确位置";
    private String areaHint = "请选择授课范围";
    /**
     * Inclusive bounds for the real-name length checked in saveUserInfo. Names of 2 to 10
     * characters pass.
     */
    private int maxNameLength = 10;
    private int minNameLength = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to VerifyActivity: attaching it to any other activity throws
        // ClassCastException. The reference gives access to verifyMode, teacher and the step
        // methods.
        verifyActivity = (VerifyActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_people_info, container, false);
        // bindViews has to run first, because setListeners and loadUserInfo both use the fields it
        // assigns.
        bindViews(view);
        setListeners();
        loadUserInfo();
        return view;
    }

    private void bindViews(View view) {
        listingCheckBox = (CheckBox) view.findViewById(R.id.cbox_is_listing);
        listingLayout = (RelativeLayout) view.findViewById(R.id.rl_is_listing);
        areaLayout = (RelativeLayout) view.findViewById(R.id.rl_area);
        avatarView = (RoundImageView) view.findViewById(R.id.ic_face);
        tipView = (TextView) view.findViewById(R.id.textView1);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        femaleLabel = (TextView) view.findViewById(R.id.tv_nv);
        maleLabel = (TextView) view.findViewById(R.id.tv_nan);
        areaView = (TextView) view.findViewById(R.id.tv_area);
        introHintView = (TextView) view.findViewById(R.id.textView9);
        femaleRadio = (RadioButton) view.findViewById(R.id.rbtn_nv);
        maleRadio = (RadioButton) view.findViewById(R.id.rbtn_nan);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        introEdit = (EditText) view.findViewById(R.id.et_intro);
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        pidEdit = (EditText) view.findViewById(R.id.et_pid);
        String introHint = "<font color=\"#003300\">每位学生每节课前20分钟免费试听，超过20分钟正常收费</font><font color=\"#aaaaaa\">（支持试听可以吸引更多学生哦）</font>";
        // The hint uses HTML font tags so that two colours can appear in one TextView.
        introHintView.setText(Html.fromHtml(introHint));
        // 非验证身份模式
        if (!verifyActivity.verifyMode) {
            // Outside verify mode, the v3 view is collapsed to zero height, the photo tip is
            // hidden and the button is relabelled for saving.
            View v3 = view.findViewById(R.id.v3);
            ViewGroup.LayoutParams layoutParams = v3.getLayoutParams();
            layoutParams.height = 0;
            v3.setLayoutParams(layoutParams);
            tipView.setVisibility(View.GONE);
            nextButton.setText("保存修改");
        }
        // 认证状态为1时姓名不能再修改
        if (UserPrefs.getInstance().getVerifyStatus() == UserPrefs.STATUS_PASSED) {
            nameEdit.setClickable(false);
            nameEdit.setFocusable(false);
        }
    }

    private void setListeners() {
        // Each view registered here must have a matching id branch in onClick; otherwise tapping
        // it does nothing.
        listingLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        tipView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        femaleLabel.setOnClickListener(this);
        maleLabel.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /** 显示用户信息 */
    private void loadUserInfo() {
        userInfo = verifyActivity.teacher;
        imageLoader = ImageLoader.getInstance();
        if (userInfo != null && userInfo.headImg != null) {
            String url = ImageNameUtils.isNullOrRemoteUrl(userInfo.headImg) ? userInfo.headImg : "file://" + userInfo.headImg;
            imageLoader.displayImage(url, avatarView);
        }
        // Missing text fields become empty strings. Gender falls back to male unless the value is
        // exactly "female".
        introEdit.setText((userInfo.summary == null) ? "" : userInfo.summary);
        nameEdit.setText((userInfo.realName == null) ? "" : userInfo.realName);
        // Moves the cursor to the end of the loaded name.
        nameEdit.setSelection(nameEdit.getText().length());
        pidEdit.setText((userInfo.idNo == null) ? "" : userInfo.idNo);
        if ("female".equals(userInfo.gender)) {
            femaleRadio.setChecked(true);
        } else {
            maleRadio.setChecked(true);
        }
        // An empty address or range keeps the hint text, which saveUserInfo later rejects. A set
        // value switches the label to the #003300 colour.
        if (userInfo.address == null || userInfo.address.length() == 0) {
            addressView.setText(addressHint);
        } else {
            addressView.setTextColor(Color.parseColor("#003300"));
            addressView.setText(userInfo.address);
        }
        if (userInfo.areaRanges == null || userInfo.areaRanges.size() == 0) {
            areaView.setText(areaHint);
        } else {
            areaView.setTextColor(Color.parseColor("#003300"));
            areaView.setText(userInfo.getAreaLabel());
        }
        listingCheckBox.setChecked(userInfo.isListening);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_address) {
            AddressActivity.start(verifyActivity, REQUEST_ADDRESS);
        } else if (id == R.id.tv_nv) {
            // Tapping the text beside a radio button checks that radio button if it is not already
            // checked; it never unchecks it.
            if (!femaleRadio.isChecked()) {
                femaleRadio.setChecked(true);
            }
        } else if (id == R.id.tv_nan) {
            if (!maleRadio.isChecked()) {
                maleRadio.setChecked(true);
            }
        } else if (id == R.id.textView1 || id == R.id.ic_face) {
            // Menu position 0 is the camera and any other position is the gallery, matching the
            // order of the two labels passed last.
            UiHelper.getInstance().showListDialog(verifyActivity, "选择图片来源", new MenuDialog.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        // The camera file name is kept in photoName so onActivityResult can find
                        // the captured file in the jingdizhiwa folder.
                        photoName = ImageNameUtils.createImageFileName();
                        UiHelper.getInstance().pickOrCapturePhoto(1, null, photoName, verifyActivity , REQUEST_CAMERA);
                    } else {
                        UiHelper.getInstance().pickOrCapturePhoto(0, null, null, verifyActivity, REQUEST_GALLERY);
                    }
                }
            }, "相机", "相册");
        } else if (id == R.id.btn_next) {
            saveUserInfo();
        } else if (id == R.id.rl_is_listing) {
            listingCheckBox.setChecked(!listingCheckBox.isChecked());
        } else if (id == R.id.rl_area) {
            // The first stored range, if there is one, is passed to TeachingRangeActivity as the
            // current selection; otherwise null is passed.
            CityGroup area = null;
            if (userInfo.areaRanges.size() > 0) {
                area = userInfo.areaRanges.get(0);
            }
            TeachingRangeActivity.start(verifyActivity, area, REQUEST_TEACHING_RANGE);
        }
    }

    /** 保存用户信息 */
    private void saveUserInfo() {
        // 是否可试听
        userInfo.isListening = listingCheckBox.isChecked();
        // isListening is written before any check runs, so it stays on the shared userInfo even
        // when validation stops early. An empty headImg, or one containing default.jpg, counts as
        // having no avatar.
        if (TextUtils.isEmpty(userInfo.headImg)) {
            UiHelper.getInstance().showToast("请上传头像");
            return;
        }
        if (userInfo.headImg.indexOf("default.jpg") != -1) {
            UiHelper.getInstance().showToast("请上传头像");
            return;
        }
        String name = nameEdit.getText().toString();
        // For example, a 1-character name fails the minimum and an 11-character name fails the
        // maximum, while 2 and 10 characters pass. The name and gender are stored before the later
        // checks, so they stay set even if a later check stops the save.
        if (name == null || nameEdit.length() < minNameLength || name.length() > maxNameLength) {
            UiHelper.getInstance().showToast("姓名不能为空，且长度应在" + minNameLength + "到" + maxNameLength + "个字符之间");
            return;
        }
        userInfo.realName = name;

        userInfo.gender = maleRadio.isChecked() ? "male" : "female";
        // 验证身份模式
        if (verifyActivity.verifyMode) {
            String pid = pidEdit.getText().toString();
            if (!CommonUtils.isIdCardValid(pid, "male".equals(userInfo.gender))) {
                UiHelper.getInstance().showToast("请填写正确的身份证号");
                return;
            } else {
                userInfo.idNo = pid;
            }
        }
        // The address is checked from the label text, not from userInfo.address. A label still
        // showing addressHint means no address was picked.
        String address = addressView.getText().toString();
        if (TextUtils.isEmpty(address) || addressHint.equals(address)) {
            UiHelper.getInstance().showToast(addressHint);
            return;
        }
        String intro = introEdit.getText().toString();
        if (TextUtils.isEmpty(intro)) {
            UiHelper.getInstance().showToast("请填写一句话简介");
            return;
        } else {
            // Empty text fails first. After that, for example, a 21-character intro fails and a
            // 20-character intro passes.
            if (intro.length() > 20) {
                UiHelper.getInstance().showToast("一句话简介最多20个字符");
                return;
            }
        }
        // The area is checked the same way as the address, against the label and areaHint.
        String areaLabel = areaView.getText().toString();
        if (TextUtils.isEmpty(areaLabel) || areaLabel.equals(areaHint)) {
            UiHelper.getInstance().showToast("请选择授课范围");
            return;
        }

        // summary is set only after every check has passed.
        userInfo.summary = intro;
        // 验证模式进入下一步，否则更新用户信息
        if (verifyActivity.verifyMode) {
            // Both branches show a LoadingDialog and upload the avatar and the profile together.
            // The dialog is dismissed in onSuccess and in onError, and onFinish adds nothing.
            final LoadingDialog progress = new LoadingDialog(verifyActivity);
            progress.setMessage("正在保存用户信息");
            progress.show();
            TeacherProfileRepository repository = new TeacherProfileRepository();
            repository.uploadAvatarAndProfile(verifyActivity, userInfo, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    progress.dismiss();
                    verifyActivity.goNextStep();
                }

                @Override
                public void onError(int errorCode, String message) {
                    progress.dismiss();
                    UiHelper.getInstance().showToast(message);
                }

                @Override
                public void onFinish() {}
            });
        } else {
            // Outside verify mode, ActivityUtils.onProfileSave is called before the upload starts,
            // whatever the upload's outcome.
            ActivityUtils.onProfileSave(verifyActivity);
            final LoadingDialog progress = new LoadingDialog(verifyActivity);
            progress.setMessage("正在保存用户信息");
            progress.show();
            TeacherProfileRepository repository = new TeacherProfileRepository();
            repository.uploadAvatarAndProfile(verifyActivity, userInfo, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    progress.dismiss();
                    UiHelper.getInstance().showToast("更新用户信息成功");
                    // RESULT_OK is set on the activity before stepping back, so a caller that
                    // started VerifyActivity for a result sees it as a success.
                    verifyActivity.setResult(Activity.RESULT_OK);
                    verifyActivity.goPreviousStep();
                }

                @Override
                public void onError(int errorCode, String message) {
                    progress.dismiss();
                    UiHelper.getInstance().showToast(message);
                }

                @Override
                public void onFinish() {}
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here and leave userInfo and the labels unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera wrote photoName into UiHelper's jingdizhiwa folder. Both camera and gallery
            // results are cropped at size 200 into a new file in samplestudio; REQUEST_CROP then
            // reads the file named by imageName.
            File tempFile = new File(new File(Environment.getExternalStorageDirectory(), "jingdizhiwa"), photoName);
            imageName = ImageNameUtils.createImageFileName();
            File file = new File(Environment.getExternalStorageDirectory(), "samplestudio/" + imageName);
            UiHelper.getInstance().cropImage(file, Uri.fromFile(tempFile), verifyActivity, REQUEST_CROP, 200);
        } else if (requestCode == REQUEST_GALLERY) {
            // A gallery pick is cropped directly from the URI it returns, without a temporary
            // file, and the output goes to a new samplestudio file.
            imageName = ImageNameUtils.createImageFileName();
            File file = new File(Environment.getExternalStorageDirectory(), "samplestudio/" + imageName);
            Uri uri = data.getData();
            UiHelper.getInstance().cropImage(file, uri, verifyActivity, REQUEST_CROP, 200);
        } else if (requestCode == REQUEST_CROP) {
            File file = new File(Environment.getExternalStorageDirectory(), "samplestudio/" + imageName);
            userInfo.headImg = file.getAbsolutePath();
            imageLoader.displayImage("file://" + userInfo.headImg, avatarView, imageOptions);
        } else if (requestCode == REQUEST_ADDRESS) {
            userInfo.address = data.getStringExtra("address");
            userInfo.latitude = DateUtils.toDouble(data.getStringExtra("lat"));
            userInfo.longitude = DateUtils.toDouble(data.getStringExtra("lon"));
            if (userInfo.address == null || userInfo.address.length() == 0) {
                addressView.setTextColor(Color.parseColor("#aaaaaa"));
                addressView.setText(addressHint);
            } else {
                addressView.setTextColor(Color.parseColor("#003300"));
                addressView.setText(userInfo.address);
            }

        } else if (requestCode == REQUEST_TEACHING_RANGE) {
            // The range comes back in the "selectes", "city" and "is_all" extras, which are passed
            // to userInfo.setArea. The label is then redrawn from areaRanges as setArea leaves it,
            // and areaHint is restored when no range remains.
            String areaName = data.getStringExtra("selectes");
            String city = data.getStringExtra("city");
            boolean isAll = data.getBooleanExtra("is_all", false);
            userInfo.setArea(city, areaName, isAll);
            if (userInfo.areaRanges == null || userInfo.areaRanges.size() == 0) {
                areaView.setTextColor(Color.parseColor("#aaaaaa"));
                areaView.setText(areaHint);
            } else {
                areaView.setTextColor(Color.parseColor("#003300"));
                areaView.setText(userInfo.getAreaLabel());
            }
        }
    }
}
