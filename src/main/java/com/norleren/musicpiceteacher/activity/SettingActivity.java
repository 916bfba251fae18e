/*
 * Settings screen that shows the app version and turns each row tap into a password change, an
 * update check, the about page, a hotline dial or a logout. loadData takes the hotline from the
 * umeng online config, falling back to the default, and builds dialIntent before the listeners are
 * bound. Logout asks for confirmation, clears the session through TeacherContext, opens
 * LoginActivity and finishes this screen and MainActivity.instance when it is set. checkUpdate
 * turns off umeng's automatic popup and handles the result in its own listener.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.api2.ApiUrls;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackActivity;
import com.norleren.musicpiceteacher.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 设置
 */
public class SettingActivity extends SwipeBackActivity implements View.OnClickListener {

	private TextView versionText, titleText;
	/**
	 * Holds this so the anonymous update listener can pass the activity to umeng and the toasts.
	 */
	private Activity activity;
	/**
	 * Default hotline, overwritten in loadData by the umeng online value "customer_hotline" when
	 * that is set.
	 */
	private String hotline="4000000000";
	/**
	 * Built once in loadData; ACTION_DIAL opens the dialer with the number filled in but does not
	 * place the call.
	 */
	private Intent dialIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		activity=this;
		initViews();
		// Must come before bindListeners so dialIntent exists before the service row can be
		// tapped.
		loadData();
		bindListeners();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_center);
		versionText = (TextView) findViewById(R.id.tv_version);
		titleText.setText(R.string.str_setting_title);
	}

	private void bindListeners() {
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		findViewById(R.id.rl_password).setOnClickListener(this);
		findViewById(R.id.rl_update).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_service).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
	}

	private void loadData(){
		// An empty online value keeps the default number.
		String onlineHotline=MobclickAgent.getConfigParams(this,"customer_hotline");
		if (!TextUtils.isEmpty(onlineHotline)) {
			hotline=onlineHotline;
		}
		// E.g. the default hotline gives the URI "tel:4000000000".
		dialIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline));
		dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The version name from CommonUtils is formatted into the str_version resource text.
		versionText.setText(String.format(getString(R.string.str_version), CommonUtils.getAppVersionName(this)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_title_left://手动返回
				finish();
				break;
			case R.id.rl_password://to update password
				RegisterActivity.start(SettingActivity.this,RegisterActivity.ACTION_CHANGE_PASSWORD);
				break;
			case R.id.rl_update://check update for app
				checkUpdate();
				break;
			case R.id.rl_about://to about page
				WebActivity.openPage(SettingActivity.this,ApiUrls.ABOUT_US_URL,"关于我们");
				break;
			case R.id.rl_service://拨打客服热线
				startActivity(dialIntent);
				break;
			case R.id.btn_logout://退出登录
				// Nothing happens until the user confirms; onCancel is left empty, so cancelling
				// just closes the dialog.
				UiHelper.getInstance().showConfirmDialog(this, "退出登录", "确定要退出登录吗？", new ConfirmDialog.ConfirmListener() {
					@Override
					public void onConfirm() {
						TeacherContext.getInstance().logout();
						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						// MainActivity keeps a static instance; the null check covers the case
						// where it has none.
						if (MainActivity.instance!=null){
							MainActivity.instance.finish();
						}
					}

					@Override
					public void onCancel() {

					}
				});
				break;

		}
	}
	//for app update
	private void checkUpdate() {
		// With the automatic popup off, the listener below alone decides whether to show the
		// dialog or a toast.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status 0 is an available update: a version the user chose to ignore shows the
				// same "already newest" toast as status 1. Any other status shows nothing.
				switch (updateStatus) {
					case 0: //has update
						boolean ignored = UmengUpdateAgent.isIgnore(activity, updateInfo);
						if (ignored) {
							ToastUtil.show(activity,R.string.str_isnew);
						} else {
							UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
						}
						break;
					case 1: //has no update
						ToastUtil.show(activity, R.string.str_isnew);
						break;

				}
			}
		});
		// The listener is registered first so it receives the result of this check.
		UmengUpdateAgent.update(activity);
	}


}
