/*
 * A full-screen text editor that returns whatever is in the box to its caller. start passes a
 * title, text, hint and length limit as extras. initData applies defaults for any that are missing
 * and fills the widgets, and a watcher keeps the text within the limit while updating the
 * remaining-count label. Every finish call, the back arrow included, returns the current text with
 * RESULT_OK.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;

/**
 * 文本编辑
 */
public class EditTextActivity extends SwipeBackActivity implements View.OnClickListener {
    private TextView titleView, limitView;
    private EditText contentEdit;
    private ImageView backButton;
    private String title, content, hint;
    /**
     * Limit taken from the "limt" extra, 150 when absent.
     */
    private int maxLength;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initViews();
        // Listeners go on before initData sets the text, so the watcher already trims passed-in
        // content that exceeds the limit.
        bindListeners();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_center);
        limitView = (TextView) findViewById(R.id.tv_limt);
        contentEdit = (EditText) findViewById(R.id.et_content);
        backButton = (ImageView) findViewById(R.id.iv_title_left);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Within the limit the label shows what remains, so a limit of 150 with 40
                // characters gives 110. Past it the text is cut to maxLength, and that setText
                // runs this watcher again, which then updates the label.
                if (editable.length() <= maxLength) {
                    limitView.setText("还可输入" + (maxLength - editable.length()) + "字");
                } else {
                    contentEdit.setText(editable.subSequence(0, maxLength));
                    contentEdit.setSelection(maxLength);
                    UiHelper.getInstance().showToast("已超出" + maxLength + "字限制");
                }
            }
        });
    }

    private void initData() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus and keyboard are requested 100 ms later rather than at once, through a Handler on
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentEdit.requestFocus();
                inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 100);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        title = title == null ? "编辑" : title;
        hint = intent.getStringExtra("hint");
        hint = hint == null ? "请输入" : hint;
        content = intent.getStringExtra("content");
        content = content == null ? "" : content;
        maxLength = intent.getIntExtra("limt", 150);

        // This can briefly be negative when the content is longer than the limit; the watcher
        // fired by setText below corrects it.
        limitView.setText("还可输入" + (maxLength - content.length()) + "字");
        titleView.setText(title);
        contentEdit.setHint(hint);
        contentEdit.setText(content);
        contentEdit.setSelection(content.length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                // The keyboard is hidden before leaving; hideKeyboard's return value is not used
                // here.
                hideKeyboard();
                finish();
                break;
        }
    }

    /**
     * 隐藏键盘，输入法对该输入框处于激活状态时返回 true
     */
    public boolean hideKeyboard() {
        if (inputMethodManager.isActive(contentEdit)) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Overriding finish leaves no cancel path: every exit sends the text back with RESULT_OK.
        Intent data = new Intent();
        data.putExtra("content", contentEdit.getText().toString());
        setResult(RESULT_OK, data);
        super.finish();
    }

    public static void start(Activity activity, String title, String content, String hint, int maxLength, int requestCode) {
        Intent intent = new Intent(activity, EditTextActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("hint", hint);
        intent.putExtra("limt", maxLength);
        activity.startActivityForResult(intent, requestCode);
    }

}
