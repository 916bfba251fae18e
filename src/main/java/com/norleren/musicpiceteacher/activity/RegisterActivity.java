/*
 * Runs one screen for three phone-based account flows: registration, password recovery and
 * password change, chosen by the "action" extra that start sets. applyAction adapts the titles and
 * hides the terms row for the two password flows, and onClick routes the submit button to
 * submitRegister or submitResetPassword to match. Requesting a code does three things: it starts a
 * 60-second background countdown that reports each second to countdownHandler on the main thread,
 * it registers an SMS receiver whose listener fills the code field, and it asks AuthFlow to send
 * the code. onDestroy unregisters the receiver and interrupts the countdown.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.api.ResponseCallback;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.api2.AuthFlow;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.receiver.SMSBroadcastReceiver;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.helper.ActivityUtils;
import com.norleren.musicpiceteacher.widget.LoadingDialog;

/**
 * 注册
 */
public class RegisterActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * 注册
     */
    public static final int ACTION_REGISTER = 0;
    /**
     * 找回密码
     */
    public static final int ACTION_FIND_PASSWORD = 1;
    /**
     * 修改密码
     */
    public static final int ACTION_CHANGE_PASSWORD = 2;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button sendCodeButton;
    private Button submitButton;
    private LinearLayout protocolLayout;
    private RadioButton agreeCheckBox;
    private TextView rightTitleView;
    private TextView centerTitleView;

    /**
     * Set once in applyAction; it defaults to ACTION_REGISTER when the extra is absent.
     */
    private int action;

    /**
     * The latest countdown worker. It is replaced on each code request and interrupted when
     * sending fails or the activity is destroyed.
     */
    private Thread countdownThread;

    /**
     * Created lazily on the first code request and kept until onDestroy, so repeated requests do
     * not register a second receiver.
     */
    SMSBroadcastReceiver smsReceiver;

    /**
     * Created with the no-argument constructor while the activity is built, so messages run on
     * that thread's looper and may touch the button. msg.what carries the seconds left: for
     * example, 59 shows "59S", and 0 restores the label and makes the button clickable again.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setClickable(true);
            } else {
                sendCodeButton.setText(msg.what + "S");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initViews();

        bindListeners();

        applyAction();
    }

    private void initEmpty() {

    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_c_password);
        rightTitleView = (TextView) findViewById(R.id.tv_title_right);
        centerTitleView = (TextView) findViewById(R.id.tv_title_center);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        submitButton = (Button) findViewById(R.id.btn_register);
        protocolLayout = (LinearLayout) findViewById(R.id.ll_protocol);
        agreeCheckBox = (RadioButton) findViewById(R.id.cbox_agree);

        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setText(getString(R.string.str_has_username));
        centerTitleView.setText(getString(R.string.str_register));

    }

    private void bindListeners() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        findViewById(R.id.tv_service).setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);
    }

    /**
     * 启动Activity后，用于处理注册、找回密码、修改密码逻辑
     */
    private void applyAction() {
        // Register mode keeps the layout set in initViews. Both password modes share one look and
        // drop the terms row, so the password path has no agreement check.
        action = getIntent().getIntExtra("action", ACTION_REGISTER);
        if (action == ACTION_FIND_PASSWORD) {
            centerTitleView.setText("找回密码");
            submitButton.setText("提交");
            protocolLayout.setVisibility(View.GONE);
            rightTitleView.setVisibility(View.GONE);
        } else if (action == ACTION_CHANGE_PASSWORD) {
            centerTitleView.setText("修改密码");
            submitButton.setText("提交");
            protocolLayout.setVisibility(View.GONE);
            rightTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_code:
                sendVerifyCode();
                break;
            case R.id.ll_protocol:
                // Tapping the row flips the radio button each time, so the agreement can be
                // cleared as well as set.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
                break;
            case R.id.tv_service:
                WebActivity.openPage(this, ApiUrls.SERVICE_TERMS_URL, "用户协议隐私条款");
                break;
            case R.id.btn_register:
                // Both password modes send the same reset request; any other action value goes to
                // registration.
                if (action == ACTION_FIND_PASSWORD || action == ACTION_CHANGE_PASSWORD) {
                    submitResetPassword();
                } else {
                    submitRegister();
                }
                break;
            case R.id.tv_title_right:
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    private void submitRegister() {
        ActivityUtils.hideSoftKeyboard(this);
        // Registration is refused before any network call until the terms box is checked.
        if (!agreeCheckBox.isChecked()) {
            UiHelper.getInstance()
                    .showToast("请勾选用户条款和隐私协议");
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在注册，请稍后");
        loadingDialog.show();
        
        // Arguments go in the order phone, password, confirmation, code. On success the body is
        // shown as a toast, the verification flow starts, and this page finishes.
        AuthFlow.forRegister(phoneEdit.getText().toString(),
                passwordEdit.getText().toString(),
                confirmPasswordEdit.getText().toString(),
                codeEdit.getText().toString())
                .submit(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        loadingDialog.dismiss();
                        UiHelper.getInstance().showToast(body);
                        VerifyActivity.startVerify(RegisterActivity.this);
                        RegisterActivity.this.finish();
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

    private void submitResetPassword() {
        // Unlike registration, this path shows no loading dialog. The page closes only on success,
        // and on error the fields stay filled for another try.
        AuthFlow.forResetPassword(
                phoneEdit.getText().toString(),
                passwordEdit.getText().toString(),
                confirmPasswordEdit.getText().toString(),
                codeEdit.getText().toString())
                .submit(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        UiHelper.getInstance().showToast(body);
                        RegisterActivity.this.finish();
                    }

                    @Override
                    public void onError(int code, String error) {
                        UiHelper.getInstance().showToast(error);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    private void sendVerifyCode() {
        if (smsReceiver == null) {
            registerSmsReceiver();
        }
        // Disabled before the thread starts, so further taps cannot start overlapping countdowns
        // until the handler receives 0.
        sendCodeButton.setClickable(false);
        sendCodeButton.setText("60S");
        countdownThread = new Thread() {
            @Override
            public void run() {
                // Decrements before each one-second sleep, so the messages are 59, 58 and so on
                // down to 0, one per second. The final 0 re-enables the button after 60 seconds in
                // all.
                for (int countdown = 60; countdown > 0; ) {
                    countdown--;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        // Restores the button on the main thread, after any seconds already queued.
                        countdownHandler.sendEmptyMessage(0);
                        return;
                    }
                    countdownHandler.sendEmptyMessage(countdown);
                }
            }
        };
        countdownThread.start();
        // The code request goes out right after the countdown starts, so the button is already
        // locked while the request is pending.
        AuthFlow.forSendCode(phoneEdit.getText().toString())
                .submit(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String body) {
                        UiHelper.getInstance().showToast(body);
                    }

                    @Override
                    public void onError(int code, String error) {
                        UiHelper.getInstance().showToast(error);
                        // Stops the countdown so the user can ask again right away; the stopped
                        // countdown unlocks the button after the seconds already queued.
                        if (countdownThread != null) {
                            sendCodeButton.setText("获取验证码");
                            countdownThread.interrupt();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            smsReceiver = new SMSBroadcastReceiver();
            smsReceiver.setSmsListener(smsListener);
            // Listens for the platform SMS_RECEIVED broadcast at the highest priority value. The
            // receiver is registered on this activity, so onDestroy must unregister it.
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(smsReceiver, filter);
        }
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Clearing smsReceiver lets the null checks in sendVerifyCode and registerSmsReceiver
            // see that nothing is registered.
            smsReceiver = null;
            smsListener = null;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();
        // Interrupting the worker makes it post 0 and exit instead of sleeping on after the
        // activity is gone.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * 验证码自动识别
     */
    SMSBroadcastReceiver.SmsListener smsListener = new SMSBroadcastReceiver.SmsListener() {

        // Writes the text the receiver passes straight into the code field, replacing anything
        // already typed.
        @Override
        public void onCodeReceived(String content) {
            codeEdit.setText(content);
        }
    };

    /**
     * 启动注册、找回密码、修改密码activity
     *
     * @param action 0 注册，1 找回，2 修改
     */
    public static void start(Activity from, int action) {
        // action should be ACTION_REGISTER, ACTION_FIND_PASSWORD or ACTION_CHANGE_PASSWORD;
        // applyAction and onClick treat any other value as registration.
        Intent intent = new Intent(from, RegisterActivity.class);
        intent.putExtra("action", action);
        from.startActivity(intent);
    }

}
