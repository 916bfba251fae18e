/*
 * Shows why the teacher's profile was rejected and links to three VerifyActivity steps: personal
 * info, education and classes, each opened with the flag true. The reason comes from the profile
 * held by TeacherContext. When any page started from here returns RESULT_OK, this screen passes
 * RESULT_OK on to its own caller and closes.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

/**
 * 审核未通过
 */
public class ReviewNotPassActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Request code that callers can pass to start and then match in their own onActivityResult.
     */
    public static final int REQUEST_CODE_NOT_PASS = 501;
    private TextView reasonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notpass);

        initViews();
        initListeners();
    }

    private void initViews() {
        reasonView = (TextView) findViewById(R.id.tv_reason);
        reasonView.setText(TeacherContext.getInstance().getTeacherProfile().reason);
        ((TextView) findViewById(R.id.tv_title_center)).setText("完善资料");
    }

    private void initListeners() {
        findViewById(R.id.tv_person).setOnClickListener(this);
        findViewById(R.id.tv_class).setOnClickListener(this);
        findViewById(R.id.tv_edu).setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tv_person:
                VerifyActivity.startVerifyPage(this, VerifyActivity.STEP_PEOPLE_INFO,true);
                break;
            case R.id.tv_edu:
                VerifyActivity.startVerifyPage(this, VerifyActivity.STEP_EDU_BACKGROUND,true);
                break;
            case R.id.tv_class:
                VerifyActivity.startVerifyPage(this, VerifyActivity.STEP_ADD_CLASS,true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled step, keeps this screen open; requestCode is not
        // checked.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            ReviewNotPassActivity.this.finish();
        }

    }

    /**
     * Opened for result so that the caller receives RESULT_OK once a step started from here
     * reports it.
     */
    public static void start(Activity from,int requestCode){
        Intent intent = new Intent(from,ReviewNotPassActivity.class);
        from.startActivityForResult(intent,requestCode);
    }
}
