/*
 * Collects feedback text and optional category tags and posts them to the feedback endpoint.
 * initViews puts the five radio buttons into a list in layout order and stores the user id in a
 * parameter map. Tapping a row toggles its button. submit adds the msg entry to that same map and
 * posts it through the ApiClient instance. Results are reported as toasts, except that a non-zero
 * response code leaves the screen open with no message.
 */
package com.norleren.musicpiceteacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api.ApiClient;
import com.norleren.musicpiceteacher.api2.ApiResponse;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Posts the trimmed feedback text, after the checked options, with the current user id. The screen
 * closes only when the server answers with code 0.
 */
public class FeedBackActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText contentEdit;
    /**
     * Indexes 0 to 4 match the ll_feed0 to ll_feed4 rows handled in onClick.
     */
    private List<RadioButton> feedButtons;
    /**
     * Holds user_id from creation; msg is overwritten on each submit, so a resubmit replaces the
     * earlier text.
     */
    private Map<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        bindListeners();
    }

    private void initViews() {
        params = new HashMap<>();
        feedButtons = new ArrayList<>();
        titleView = (TextView) findViewById(R.id.tv_title_center);
        contentEdit = (EditText) findViewById(R.id.et_content);
        feedButtons.add((RadioButton) findViewById(R.id.rb_feed0));
        feedButtons.add((RadioButton) findViewById(R.id.rb_feed1));
        feedButtons.add((RadioButton) findViewById(R.id.rb_feed2));
        feedButtons.add((RadioButton) findViewById(R.id.rb_feed3));
        feedButtons.add((RadioButton) findViewById(R.id.rb_feed4));

        titleView.setText(R.string.str_feedback_title);
        // Read once here, so the posted user id is the one current when the screen opened.
        params.put("user_id", TeacherContext.getInstance().account.userId);
    }

    private void bindListeners() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.iv_title_left).setOnClickListener(this);

        // The rows, not only the buttons, take the clicks; each row maps to an index for
        // toggleOption.
        findViewById(R.id.ll_feed0).setOnClickListener(this);
        findViewById(R.id.ll_feed1).setOnClickListener(this);
        findViewById(R.id.ll_feed2).setOnClickListener(this);
        findViewById(R.id.ll_feed3).setOnClickListener(this);
        findViewById(R.id.ll_feed4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_feed0:
                toggleOption(0);
                break;

            case R.id.ll_feed1:
                toggleOption(1);
                break;

            case R.id.ll_feed2:
                toggleOption(2);
                break;

            case R.id.ll_feed3:
                toggleOption(3);
                break;

            case R.id.ll_feed4:
                toggleOption(4);
                break;

            case R.id.btn_submit:
                submit();
                break;

            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    /**
     * Flips the tapped option's checked state. It does not clear the other options.
     */
    private void toggleOption(int position) {
        RadioButton button = feedButtons.get(position);
        button.setChecked(!button.isChecked());
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(FeedBackActivity.this, "请填写您需要反馈的内容!!");
            // Makes the box focusable but does not move focus to it.
            contentEdit.setFocusable(true);
            return;
        }
        // Each checked option goes ahead of the text in brackets, e.g. "[程序错误]...".
        String options = "";
        // Tags follow list order, not the order in which they were tapped.
        for (RadioButton button : feedButtons) {
            if (button.isChecked()) {
                options += "[" + button.getText() + "]";
            }
        }
        params.put("msg", options + content);
        // The post is asynchronous; the handler callbacks show toasts and finish the screen.
        ApiClient.getInstance().getClient().post(ApiUrls.FEEDBACKS_URL, new RequestParams(params), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int httpErrorCode, Header[] headers, byte[] response, Throwable throwable) {
                // Reached for HTTP failures and for the empty-body case below; the screen stays
                // open.
                ToastUtil.showToast(FeedBackActivity.this, "对不起提交反馈失败，请稍后再试!");
            }

            @Override
            public void onSuccess(int httpCode, Header[] headers, byte[] response) {
                // An empty body is routed to the failure callback, which shows the failure toast.
                if (TextUtils.isEmpty(new String(response))) {
                    onFailure(httpCode, headers, response, null);
                    return;
                }
                ApiResponse result = ApiResponse.parse(new String(response));
                // Only code 0 finishes the screen; any other code shows no toast, and the text
                // stays for another try.
                if (result.code == 0) {
                    ToastUtil.showToast(FeedBackActivity.this, "非常感谢您提的宝贵意见，我们尽快处理您的问题");
                    FeedBackActivity.this.finish();
                }
            }
        });
    }

}
