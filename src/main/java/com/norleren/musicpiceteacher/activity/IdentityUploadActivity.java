/*
 * Lets a teacher supply two certificate images, an ID card photo and a degree proof, and upload
 * them together. Paths arrive through the extras written by start and are shown through the shared
 * ImageLoader. onActivityResult replaces a path when the user picks a new image from the camera or
 * gallery, and pickingIdCard decides which of the two slots is filled. Submitting requires both
 * paths, uploads them through TeacherProfileRepository, and on success hands both back to the
 * caller as the activity result. The paths captured at launch are kept so that leaving asks for
 * confirmation when either slot was changed.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.util.FileManager;
import com.norleren.musicpiceteacher.util.ImageNameUtils;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;
import com.norleren.musicpiceteacher.widget.MenuDialog;

import java.io.File;

public class IdentityUploadActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request codes passed to pickOrCapturePhoto and matched again in onActivityResult to tell a
     * camera capture from a gallery pick.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 101;

    private ImageView idCardImage;
    private ImageView degreeImage;
    private RelativeLayout idCardLayout;
    private RelativeLayout degreeLayout;
    private RelativeLayout idCardNoLayout;
    private RelativeLayout degreeNoLayout;
    private TextView titleText;
    private Button submitButton;

    /**
     * Set when one of the two image areas is tapped; onActivityResult reads it to decide whether
     * the returned image replaces the ID card slot or the degree slot.
     */
    private boolean pickingIdCard;
    /**
     * File name generated just before the camera is launched; onActivityResult does not read the
     * camera Intent and instead rebuilds the photo path from this name under external storage.
     */
    private String tempPhotoName;
    private String idCardPath;
    private String degreePath;
    /**
     * Paths received at launch and never reassigned afterwards, so hasUnsavedChanges can compare
     * the current paths against them.
     */
    private String originalIdCardPath;
    private String originalDegreePath;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_upload);
        initViews();
        bindListeners();
        loadImages();
    }

    private void initViews() {
        idCardImage = (ImageView) findViewById(R.id.iv_idcard);
        degreeImage = (ImageView) findViewById(R.id.iv_degree);
        idCardLayout = (RelativeLayout) findViewById(R.id.rl_idcard);
        degreeLayout = (RelativeLayout) findViewById(R.id.rl_degree);
        idCardNoLayout = (RelativeLayout) findViewById(R.id.rl_idcard_no);
        degreeNoLayout = (RelativeLayout) findViewById(R.id.rl_degree_no);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        submitButton = (Button) findViewById(R.id.btn_submit);

        titleText.setText(R.string.str_idcard_upload_title);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
        degreeLayout.setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    private void loadImages() {
        // The default certificate drawable is shown while loading, for an empty URI and on
        // failure; images are cached in memory and on disk and drawn with rounded corners.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.certificate_default)
                .showImageForEmptyUri(R.drawable.certificate_default)
                .showImageOnFail(R.drawable.certificate_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(50)).build();

        imageLoader = ImageLoader.getInstance();
        idCardPath = getIntent().getStringExtra("idcard_path");
        degreePath = getIntent().getStringExtra("degree_path");

        originalIdCardPath = idCardPath;
        originalDegreePath = degreePath;

        if (degreePath == null || degreePath.length() == 0) {
            degreeNoLayout.setVisibility(View.VISIBLE);
        } else {
            String uri = ImageNameUtils.isNullOrRemoteUrl(degreePath) ? degreePath : "file://" + degreePath;
            imageLoader.displayImage(uri, degreeImage, displayOptions);
        }

        if (idCardPath == null || idCardPath.length() == 0) {
            idCardNoLayout.setVisibility(View.VISIBLE);
        } else {
            String uri = ImageNameUtils.isNullOrRemoteUrl(idCardPath) ? idCardPath : "file://" + idCardPath;
            imageLoader.displayImage(uri, idCardImage, displayOptions);
        }
    }

    @Override
    public void onClick(View v) {
        final LoadingDialog dialog;
        switch (v.getId()) {
            case R.id.btn_submit:
                // The ID card is checked first, so when both paths are missing only the ID card
                // prompt appears; both must be non-empty before the upload starts.
                if (idCardPath != null && idCardPath.length() != 0) {
                    if (degreePath != null && degreePath.length() != 0) {
                        dialog = new LoadingDialog(this);
                        dialog.setMessage("正在保存证件照");
                        dialog.show();

                        TeacherProfileRepository repo = new TeacherProfileRepository();
                        // The repository receives the two paths in this order: ID card first, then
                        // degree.
                        repo.uploadCertificates(this, new String[] { idCardPath, degreePath },
                                new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String responseData) {
                                dialog.dismiss();
                                // The result uses the same extra keys that start writes, so the
                                // caller reads the final paths the same way it passed them in.
                                Intent data = new Intent();
                                data.putExtra("idcard_path", idCardPath);
                                data.putExtra("degree_path", degreePath);
                                setResult(RESULT_OK, data);
                                finish();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                dialog.dismiss();
                                UiHelper.getInstance().showToast(message);
                            }

                            @Override
                            public void onFinish() {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        UiHelper.getInstance().showToast("请上传学历证明  毕业证/学位证/学生证");
                    }
                } else {
                    UiHelper.getInstance().showToast("请上传证件照");
                }
                break;
            case R.id.rl_idcard:
            case R.id.rl_degree:
                // Both areas share one chooser; the flag recorded here lasts until the picker
                // returns and routes the image to the right slot.
                pickingIdCard = v.getId() == R.id.rl_idcard;

                UiHelper.getInstance().showListDialog(IdentityUploadActivity.this, "图片来源",
                        new MenuDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        // Position 0 is the first listed item (camera) and 1 the second (gallery),
                        // matching the order of the two labels passed last.
                        if (pos == 0) {
                            // A fresh name is created for each capture and kept in tempPhotoName
                            // for onActivityResult.
                            tempPhotoName = ImageNameUtils.createImageFileName();
                            UiHelper.getInstance().pickOrCapturePhoto(
                                    1, new File("melodyhome/image"),
                                    tempPhotoName, IdentityUploadActivity.this, REQUEST_CAMERA);
                        } else if (pos == 1) {
                            UiHelper.getInstance().pickOrCapturePhoto(
                                    0, null, null,
                                    IdentityUploadActivity.this, REQUEST_GALLERY);
                        }
                    }
                }, "相机", "相册");

                break;
            case R.id.iv_title_left:
                exitPage();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        // When there are changes, finishing is left to the confirm callback and the return skips
        // the immediate finish; cancelling keeps the page open.
        if (hasUnsavedChanges()) {
            UiHelper.getInstance().showConfirmDialog(this, "放弃修改",
                    "确定放弃对当前页的修改吗？", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        finish();
    }

    /**
     * Only a non-empty path that differs from its launch value counts. Example: the page opens
     * with idcard_path a.jpg, then a camera capture sets it to an absolute path under
     * melodyhome/image; the first clause becomes true and leaving asks for confirmation.
     */
    private boolean hasUnsavedChanges() {
        return (idCardPath != null && idCardPath.length() > 0 && !idCardPath.equals(originalIdCardPath))
                || (degreePath != null && degreePath.length() > 0 && !degreePath.equals(originalDegreePath));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed picker leaves both paths and both images unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The photo path is rebuilt from the external storage root, the melodyhome/image
                // folder and the name stored before launch.
                File imageDir = new File(Environment.getExternalStorageDirectory(), "melodyhome/image");
                File photoFile = new File(imageDir, tempPhotoName);
                String path = photoFile.getAbsolutePath();
                if (pickingIdCard) {
                    idCardPath = path;
                    imageLoader.displayImage("file://" + idCardPath, idCardImage, displayOptions);
                    // The placeholder overlay shown by loadImages for an empty slot is hidden once
                    // the slot has an image.
                    idCardNoLayout.setVisibility(View.GONE);
                } else {
                    degreePath = path;
                    imageLoader.displayImage("file://" + degreePath, degreeImage, displayOptions);
                    degreeNoLayout.setVisibility(View.GONE);
                }
            } else if (requestCode == REQUEST_GALLERY) {
                Uri originUri = data.getData();
                if (pickingIdCard) {
                    idCardPath = FileManager.getInstance().getImagePath(this, originUri);
                    imageLoader.displayImage("file://" + idCardPath, idCardImage, displayOptions);
                    idCardNoLayout.setVisibility(View.GONE);
                } else {
                    degreePath = FileManager.getInstance().getImagePath(this, originUri);
                    imageLoader.displayImage("file://" + degreePath, degreeImage, displayOptions);
                    degreeNoLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Launches this screen for a result; on a successful upload the request code comes back to the
     * caller's onActivityResult together with the idcard_path and degree_path extras.
     */
    public static void start(Activity activity, String idCardPath, String degreePath,
            int requestCode) {
        Intent intent = new Intent(activity, IdentityUploadActivity.class);
        intent.putExtra("idcard_path", idCardPath);
        intent.putExtra("degree_path", degreePath);
        activity.startActivityForResult(intent, requestCode);
    }
}
