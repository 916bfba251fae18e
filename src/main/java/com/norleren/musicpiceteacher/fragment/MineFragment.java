/*
 * Builds the teacher's personal page: a header showing the name, summary and avatar from the
 * profile cached in TeacherContext, plus a set of menu rows that open other screens. onAttach
 * stores the host activity, onCreateView inflates the layout, initViews fills the header and
 * setClickListeners routes every row to onClick. onClick dispatches on the tapped view id, and
 * most rows only proceed once the cached profile is present. onActivityResult repeats the header
 * fill so the page can show edits made elsewhere.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.activity.AddBankCardkActivity;
import com.norleren.musicpiceteacher.activity.BankCardActivity;
import com.norleren.musicpiceteacher.activity.ClassPackageActivity;
import com.norleren.musicpiceteacher.activity.FeedBackActivity;
import com.norleren.musicpiceteacher.activity.SettingActivity;
import com.norleren.musicpiceteacher.activity.TeacherPhotoActivity;
import com.norleren.musicpiceteacher.activity.TeacherVideoActivity;
import com.norleren.musicpiceteacher.activity.UserRateActivity;
import com.norleren.musicpiceteacher.activity.VerifyActivity;
import com.norleren.musicpiceteacher.model.ContactInfo;
import com.norleren.musicpiceteacher.model.TeacherInfo;
import com.norleren.musicpiceteacher.util.ImageNameUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.norleren.musicpiceteacher.view.RoundImageView;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used as the context for every Intent and launcher call in onClick, so
     * clicks depend on onAttach having run first.
     */
    private Activity activity;
    private TextView titleView, nameView, aboutView;
    private RoundImageView headerView;
    private ImageLoader imageLoader;

    /**
     * Takes no arguments and sets no Bundle; all displayed data is read later from TeacherContext.
     */
    public static Fragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initViews(rootView);
        setClickListeners(rootView);
        return rootView;
    }

    private void initViews(View parent) {
        // The left title icon is hidden on this page, leaving only the centred title.
        parent.findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        titleView = (TextView) parent.findViewById(R.id.tv_title_center);
        nameView = (TextView) parent.findViewById(R.id.tv_student_name);
        aboutView = (TextView) parent.findViewById(R.id.tv_about);
        headerView = (RoundImageView) parent.findViewById(R.id.civ_header);
        titleView.setText(R.string.str_menu_mine);
        imageLoader = ImageLoader.getInstance();
        // These stay null when no profile is cached yet; the text views then get empty strings and
        // the avatar load is skipped.
        String name = null;
        String url = null;
        String about = null;
        TeacherInfo info = TeacherContext.getInstance().getTeacherProfile();
        if (info != null) {
            about = info.summary;
            name = info.realName;
            // local avatar paths need the file scheme for the image loader
            url = ImageNameUtils.isNullOrRemoteUrl(info.headImg) ? info.headImg : "file://" + info.headImg;
        }
        aboutView.setText(about == null ? "" : info.summary);
        nameView.setText(name == null ? "" : info.realName);
        // A null url skips displayImage, so headerView keeps whatever image the layout gave it.
        if (url != null) {
            imageLoader.displayImage(url, headerView);
        }
    }

    /**
     * Every row registers this fragment as its listener, so any new row needs both a line here and
     * a case in onClick.
     */
    private void setClickListeners(View parent) {
        parent.findViewById(R.id.csi_person).setOnClickListener(this);
        parent.findViewById(R.id.csi_edu).setOnClickListener(this);
        parent.findViewById(R.id.csi_photo).setOnClickListener(this);
        parent.findViewById(R.id.csi_class).setOnClickListener(this);
        parent.findViewById(R.id.csi_video).setOnClickListener(this);

        parent.findViewById(R.id.csi_class_package).setOnClickListener(this);
        parent.findViewById(R.id.csi_rate).setOnClickListener(this);
        parent.findViewById(R.id.csi_bank).setOnClickListener(this);

        parent.findViewById(R.id.csi_setting).setOnClickListener(this);
        parent.findViewById(R.id.csi_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The person, edu, photo, class, class package and bank rows check for a cached profile
        // first and show a retry toast without one. The video, rate, setting and feedback rows
        // open directly.
        switch (view.getId()) {
            // The person, edu and class rows all open the VerifyActivity edit page, and differ
            // only in the step constant passed.
            case R.id.csi_person:
                if (TeacherContext.getInstance().getTeacherProfile() != null) {
                    VerifyActivity.startEditPage(activity, VerifyActivity.STEP_PEOPLE_INFO);
                } else {
                    UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
                }
                break;
            case R.id.csi_edu:
                if (TeacherContext.getInstance().getTeacherProfile() != null) {
                    VerifyActivity.startEditPage(activity, VerifyActivity.STEP_EDU_BACKGROUND);
                } else {
                    UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
                }
                break;
            case R.id.csi_photo:
                if (TeacherContext.getInstance().getTeacherProfile() != null) {
                    openActivity(TeacherPhotoActivity.class);
                } else {
                    UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
                }

                break;
            case R.id.csi_video:
                openActivity(TeacherVideoActivity.class);
                break;
            case R.id.csi_class:
                if (TeacherContext.getInstance().getTeacherProfile() != null) {
                    VerifyActivity.startEditPage(activity, VerifyActivity.STEP_ADD_CLASS);
                } else {
                    UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
                }
                break;
            case R.id.csi_class_package:
                if (TeacherContext.getInstance().getTeacherProfile() != null) {
                    ClassPackageActivity.start(activity);
                } else {
                    UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
                }
                break;
            case R.id.csi_rate:
                openActivity(UserRateActivity.class);
                break;
            // The checks run in order: cached profile, then a verify status equal to
            // STATUS_PASSED, then whether a bank account is already stored. Each failing check
            // shows its own toast.
            case R.id.csi_bank:
                if (TeacherContext.getInstance().getTeacherProfile() != null) {
                    if (UserPrefs.getInstance().getVerifyStatus() == UserPrefs.STATUS_PASSED) {
                        // The account is trimmed before the empty test, so a value of only spaces
                        // counts as no card and leads to the add screen rather than the card list.
                        if (TextUtils.isEmpty(TeacherContext.getInstance().getTeacherProfile().bankAccount.trim())) {
                            // The add screen receives type 1 and a ContactInfo whose remark holds
                            // the teacher's real name, with mobile and zip code set to empty
                            // strings.
                            Intent intent = new Intent(activity, AddBankCardkActivity.class);
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setMobile("");
                            contactInfo.setRemark(TeacherContext.getInstance().getTeacherProfile().realName);
                            contactInfo.setZipCode("");
                            intent.putExtra("type", 1);
                            intent.putExtra("bankinfo", contactInfo);
                            startActivity(intent);
                        } else {
                            openActivity(BankCardActivity.class);
                        }
                    } else {
                        UiHelper.getInstance().showToast("资料审核通过才可以添加银行卡哦！");
                    }
                } else {
                    UiHelper.getInstance().showToast("未获取到用户信息请稍后重试");
                }
                break;
            case R.id.csi_setting:
                openActivity(SettingActivity.class);
                break;
            case R.id.csi_feedback:
                openActivity(FeedBackActivity.class);
                break;
        }
    }

    /**
     * Starts the screen with no extras and without asking for a result.
     */
    private void openActivity(Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The header is refreshed only when the result is RESULT_OK and the request code is 2. Any
        // other result leaves the header showing its current values.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // 更新用户信息
            String name = null;
            String url = null;
            String about = null;
            // Repeats the header logic of initViews line for line, so a change to how the header
            // is filled must be made in both places.
            TeacherInfo info = TeacherContext.getInstance().getTeacherProfile();
            if (info != null) {
                about = info.summary;
                name = info.realName;
                url = ImageNameUtils.isNullOrRemoteUrl(info.headImg) ? info.headImg : "file://" + info.headImg;
            }
            // When about or name is non-null, info is non-null too, so reading info.summary and
            // info.realName here gives the same values as the locals.
            aboutView.setText(about == null ? "" : info.summary);
            nameView.setText(name == null ? "" : info.realName);
            if (url != null) {
                imageLoader.displayImage(url, headerView);
            }
        }
    }

}
