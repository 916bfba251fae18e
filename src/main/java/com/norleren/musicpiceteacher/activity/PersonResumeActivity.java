/*
 * Lets a teacher edit one of four free-text profile sections and upload it. initViews reads the
 * saved text and a request code from the launching Intent. It then copies that section's title,
 * hint, error messages and length limits into the shared fields emptyError, lengthError, hintText,
 * minLength and maxLength, which the text watcher and submit read later. submit checks the text,
 * calls the matching TeacherProfileRepository method, and on success hands the text back to the
 * caller through finishWithResult. The title-bar back arrow and the system back key both go
 * through confirmDiscard, which compares the field against experience before leaving.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.TeacherProfileRepository;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

/**
 * 填写个人履历
 */
public class PersonResumeActivity extends SwipeBackActivity implements View.OnClickListener {

    private TextView titleView;

    private EditText contentEdit;

    /**
     * Holds the text last known to be saved. It comes from the "str_experice" extra and is
     * replaced only in an upload's onSuccess, and confirmDiscard compares the field against it.
     */
    private String experience;//简历
    private String hintText;
    /**
     * Picks the section: 202 study history, 203 awards and performances, 204 teaching features,
     * 205 teaching case. It is read from the "requestCode" extra and is 0 when that extra is
     * absent.
     */
    private int requestType;
    private String studyEmptyError = "请填写学习经历";
    private String emptyError;
    private String lengthError;
    private String studyLengthError = "请填写完整的学习经历";
    /**
     * Multi-line sample shown as the field's hint for section 202; the other example strings serve
     * sections 203 to 205 the same way.
     */
    private String studyExample = "5岁开始学习钢琴师从师从xx老师\n2000年就考入中央音乐学院附中师从xx老师\n2004年考入中央音乐学院钢琴系师从xx老师\n2009年考入中央音乐学院研究生师从xx老师";

    private String awardEmptyError = "请填写获奖/演出经历";
    private String awardLengthError = "请填写完整的获奖/演出经历";
    private String awardExample = "获奖经历\n2004年获得CCTV钢琴小提琴大赛亚军\n2007年获得第十六届波兰肖邦钢琴比赛的冠军\n演出经历\n2007年参加国家大剧院的新年音乐会。\n2008年参加中央音乐学院阿格里奇钢琴大师班并参加大师班毕业音乐会";

    private String teachEmptyError = "请填写教学成果/特色";
    private String teachLengthError = "请填写完整的教学成果/特色";
    private String teachExample = "教学成果\n2007年所教授的学生获得北京校园之星钢琴比赛金奖\n2007年所教授的学生获得中央音乐学院考级九级\n教学特色\n根据孩子的性格特点因材施教。\n学的不仅仅是音乐，能够充分调动孩子的学习兴趣，让孩子畅游在音乐的海洋里。";

    private String caseEmptyError = "请填写教学案例";
    private String caseLengthError = "请填写完整的教学案例";
    private String caseExample = "2007年我教过一个萨克斯学生，之前这个学生学习过钢琴，但是音乐的节奏感非常不好，孩子非常没有自信，学习音乐的兴趣也不是很高，就连最简单的节奏都不能放到音乐里去使用，接下来的时间里每节课我都会在课堂上利用三分之一的时间专门训练孩子的节奏感，三个月之后孩子的节奏感好了，能够演奏大量的乐曲了，这时孩子也比以往自信了，对音乐的兴趣也大了很多，每次上课都非常积极。";

    /**
     * Active limits, copied in initViews from the per-section constants below. maxLength caps
     * typing through the text watcher, and both values bound the length check in submit.
     */
    private int minLength;
    private int maxLength;

    private int studyMinLength = 5;
    private int studyMaxLength = 1000;
    private int awardMinLength = 10;
    private int awardMaxLength = 1000;
    private int teachMinLength = 10;
    private int teachMaxLength = 1000;
    private int caseMinLength = 10;
    private int caseMaxLength = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_resume);

        initViews();
        initListeners();
    }

    private void initViews() {
        Intent intent = getIntent();
        experience = intent.getStringExtra("str_experice");
        requestType = intent.getIntExtra("requestCode", 0);
        contentEdit = (EditText) findViewById(R.id.et_content);
        titleView = (TextView) findViewById(R.id.tv_title_center);

        titleView.setText(R.string.str_resume_title);
        contentEdit.setText(experience);
        // Puts the cursor after the loaded text; when the extra is null the field is empty, so
        // position 0 is used instead of calling length() on null.
        contentEdit.setSelection(experience == null ? 0 : experience.length());

        // Each branch fills the same five fields, so the watcher and submit can read them without
        // checking requestType again.
        if (requestType == 202) {
            titleView.setText("填写学习经历");
            emptyError = studyEmptyError;
            lengthError = studyLengthError;
            hintText = studyExample;
            minLength = studyMinLength;
            maxLength = studyMaxLength;
        } else if (requestType == 203) {
            titleView.setText("填写演出／获奖经历");
            emptyError = awardEmptyError;
            lengthError = awardLengthError;
            hintText = awardExample;
            minLength = awardMinLength;
            maxLength = awardMaxLength;
        } else if (requestType == 204) {
            titleView.setText("填写教学特色");
            emptyError = teachEmptyError;
            lengthError = teachLengthError;
            hintText = teachExample;
            minLength = teachMinLength;
            maxLength = teachMaxLength;
        } else if (requestType == 205) {
            titleView.setText("填写教学案例");
            emptyError = caseEmptyError;
            lengthError = caseLengthError;
            hintText = caseExample;
            minLength = caseMinLength;
            maxLength = caseMaxLength;
        }
        contentEdit.setHint(hintText);
    }

    private void initListeners() {
        findViewById(R.id.iv_title_left).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts overlong input back to maxLength; for example, a paste that brings the
                // field to 1005 characters under a 1000 limit keeps the first 1000. setText fires
                // this callback again, but the text is then exactly maxLength long, so the check
                // fails and the re-entry stops.
                if (s != null && s.length() > maxLength) {
                    contentEdit.setText(s.subSequence(0, maxLength));
                    contentEdit.setSelection(maxLength);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                confirmDiscard();
                break;
            case R.id.btn_confirm:
                submit();
                break;
        }
    }

    /**
     * Replaces the default back behaviour so unsaved edits get the same prompt as the title-bar
     * arrow.
     */
    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    private void confirmDiscard() {
        String newResume = contentEdit.getText().toString();
        // Leaves at once when the field still equals experience. Otherwise it asks first: only
        // onConfirm finishes, and cancel keeps the page open with the edits intact.
        if (!newResume.equals(experience)) {
            UiHelper.getInstance().showConfirmDialog(
                    PersonResumeActivity.this,
                    "放弃修改",
                    "确定放弃对个人履历的修改吗？", new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PersonResumeActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            finish();
        }
    }

    /**
     * Sends the field's text to the server through the TeacherProfileRepository method that
     * matches requestType, after the checks below. The page closes only when that call reports
     * success.
     */
    private void submit() {
        // experience stays the saved text until the upload succeeds, so after a rejected or failed
        // submit confirmDiscard still prompts before the edits are dropped.
        final String newResume = contentEdit.getText().toString();

        //教学案例不做内容校验
        if (requestType != 205) {
            // Sections 202 to 204 must be non-empty and within their limits. For example, a
            // 4-character study entry is under studyMinLength 5 and gets studyLengthError. On
            // failure a toast is shown and the method returns before any request is sent.
            if (TextUtils.isEmpty(newResume)) {
                ToastUtil.show(this,emptyError );
                contentEdit.setFocusable(true);
                return;
            } else if (newResume.length() < minLength || newResume.length() > maxLength) {
                ToastUtil.show(this, lengthError);
                contentEdit.setFocusable(true);
                return;
            }
        }

        // One dialog per submit. Each callback below dismisses it, and onFinish dismisses it as
        // well.
        final LoadingDialog loadingDialog = new LoadingDialog(this);

        if (requestType == 202) {
            loadingDialog.setMessage("正在更新学习经历");
            TeacherProfileRepository repository = new TeacherProfileRepository();
            repository.setLearnDesc(newResume, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String body) {
                    loadingDialog.dismiss();
                    // Records the uploaded text before finishWithResult reads it back into the
                    // result Intent.
                    experience = newResume;
                    finishWithResult();
                }

                @Override
                public void onError(int code, String error) {
                    loadingDialog.dismiss();
                    UiHelper.getInstance().showToast(error);

                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });

        } else if (requestType == 203) {
            loadingDialog.setMessage("正在更新演出／获奖经历");
            TeacherProfileRepository repository = new TeacherProfileRepository();
            repository.setShowDesc(newResume, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String body) {
                    loadingDialog.dismiss();
                    experience = newResume;
                    finishWithResult();
                }

                @Override
                public void onError(int code, String error) {
                    loadingDialog.dismiss();
                    UiHelper.getInstance().showToast(error);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } else if (requestType == 204) {
            loadingDialog.setMessage("正在更新教学特色");
            TeacherProfileRepository repository = new TeacherProfileRepository();
            repository.setFeatureDesc(newResume, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String body) {
                    loadingDialog.dismiss();
                    experience = newResume;
                    finishWithResult();
                }

                @Override
                public void onError(int code, String error) {
                    loadingDialog.dismiss();
                    UiHelper.getInstance().showToast(error);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        } else if(requestType == 205){
            // Teaching cases skip the checks above, so this upload can carry empty text or any
            // length up to the watcher's cap of 1000.
            loadingDialog.setMessage("正在更新教学案例");
            TeacherProfileRepository repository = new TeacherProfileRepository();
            repository.setCaseDesc(newResume, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String body) {
                    loadingDialog.dismiss();
                    experience = newResume;
                    finishWithResult();
                }

                @Override
                public void onError(int code, String error) {
                    loadingDialog.dismiss();
                    UiHelper.getInstance().showToast(error);
                }

                @Override
                public void onFinish() {
                    loadingDialog.dismiss();
                }
            });
        }
        loadingDialog.show();
    }

    /**
     * Hands the saved text back, with RESULT_OK, under the same "str_experice" key the Intent
     * arrived with, so the caller can refresh its copy.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("str_experice",experience);
        setResult(RESULT_OK, intent);
        finish();
    }

}
