/*
 * Test screen that lists the launching Intent's extras as key: value lines, then appends a demo
 * message in which markers of the form @name@@digits become tappable links that show their number
 * in a toast.
 */
package com.norleren.musicpiceteacher.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.util.DateUtils;
import com.norleren.musicpiceteacher.util.UiHelper;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息显示测试界面，显示启动参数并演示消息中的可点击链接
 */
public class MessageTestActivity extends BaseFragmentActivity {

	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_message);
		contentText = (TextView) findViewById(R.id.textView1);
		showExtras();
		showLinks();
	}

	private void showExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				String val = bundle.getString(key);
				contentText.append(key);
				contentText.append(": " + val + '\n');
			}
		}
	}

	private void showLinks() {
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();

		String text = "新订单消息，快去查看吧 @订单详情@@1" + "新订单消息，快去查看吧 @第二个订单详情@@2dddddddd";
		// The lazy \S+? stops at the first @@ followed by digits, and \d+ takes only the digits.
		// Example: the first match is @订单详情@@1, and split gives @订单详情 and 1.
		Pattern pattern = Pattern.compile("@\\S+?@@\\d+");
		Matcher matcher = pattern.matcher(text);
		int start = 0;
		while (matcher.find()) {
			String group = matcher.group();

			String[] parts = group.split("@@");
			String name = parts[0];

			final int id = DateUtils.toInt(parts[1]);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					UiHelper.getInstance().showToast("id:" + id);
				}
			};

			int index = matcher.start();
			int length = name.length();
			// The plain text since the previous match is copied, then the name without its leading
			// @. The span starts length - 1 characters before the end, so it covers exactly the
			// appended name. Example: @订单详情 has length 5, four characters are appended, and the
			// span covers those four.
			spannableBuilder.append(text, start, index);
			spannableBuilder.append(name.substring(1));
			spannableBuilder.setSpan(clickableSpan, spannableBuilder.length() - length + 1,
					spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = matcher.end();
		}

		contentText.append(spannableBuilder);
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
