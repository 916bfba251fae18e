/*
 * Signs a teacher in with phone and password, then routes to the home screen or the verification
 * screen. Login runs as two chained requests: AuthFlow.forLogin submits the credentials, and on
 * success fetchUserInfo issues LoginRequest.login, with one loading dialog kept open across both.
 * A session found in onStart and a fresh login route the same way: the verify status from
 * UserPrefs opens MainActivity for -1 and VerifyActivity for any other value, and this screen
 * finishes. In onStart the pass extra can keep the user here instead.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.model.TextFields;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.api2.LoginRequest;
import com.norleren.musicpiceteacher.util.UserPrefs;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private Button registerButton;
    private TextView findPasswordText;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        TeacherContext context = TeacherContext.getInstance();
        TextFields profile = context.account;
        if (TeacherContext.getInstance().isLoggedIn()) {
            int verifyStatus = UserPrefs.getInstance().getVerifyStatus();

            // This is the same verify-status rule used after a fresh login. A caller can set the
            // boolean extra pass to true to keep a signed-in user whose status is not -1 on this
            // screen; the phone field is then prefilled instead of redirecting.
            if (verifyStatus == -1) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen, so pressing back on the destination does not
                // return here.
                finish();
            } else if (!getIntent().getBooleanExtra("pass", false)) {
                VerifyActivity.startVerify(this);
                finish();
            } else if (profile.phone != null) {
                phoneEdit.setText(profile.phone);
            }
        } else {
            if (profile.phone != null) {
                phoneEdit.setText(profile.phone);
            }
        }
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        registerButton = (Button) findViewById(R.id.btn_register);
        findPasswordText = (TextView) findViewById(R.id.tv_find_password);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPasswordText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
            case R.id.btn_register:
                RegisterActivity.start(this, RegisterActivity.ACTION_REGISTER);
                break;
            case R.id.tv_find_password:
                RegisterActivity.start(this, RegisterActivity.ACTION_FIND_PASSWORD);
                break;
        }
    }

    private void doLogin() {
        // The dialog is created once and reused for later attempts; only its message changes.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage("登录中，请稍后");
        loadingDialog.show();

        AuthFlow.forLogin(
                phoneEdit.getText().toString(),
                passwordEdit.getText().toString()
        ).submit(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String accessToken) {
                // The dialog stays visible here; the user-info step's callbacks dismiss it.
                fetchUserInfo();
            }

            @Override
            public void onError(int errorCode, String message) {
                loadingDialog.setMessage(message);
                loadingDialog.dismiss();
                UiHelper.getInstance().showToast(message);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Second step of login, run only after the credentials were accepted. Analytics events record
     * its outcome, and on success the verify status read after this request picks MainActivity for
     * -1 or VerifyActivity for any other value.
     */
    private void fetchUserInfo() {
        LoginRequest request = new LoginRequest();
        request.login(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String responseData) {
                loadingDialog.dismiss();
                MobclickAgent.onEvent(LoginActivity.this, "login_success");
                Intent intent;
                int verifyStatus = UserPrefs.getInstance().getVerifyStatus();
                if (verifyStatus == -1) {
                    intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    VerifyActivity.startVerify(LoginActivity.this);
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MobclickAgent.onEvent(LoginActivity.this, "login_failed");
                loadingDialog.dismiss();
                UiHelper.getInstance().showToast(message);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
