/*
 * Shows the launch screen, fades it in, then opens either the first-use guide or the login screen.
 * onCreate sets up the window, logs device details from collectDeviceInfo, asks TeacherContext to
 * refresh the profile, and starts the animation; enterNextScreen runs only when the animation
 * ends.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.TeacherContext;
import com.norleren.musicpiceteacher.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 启动页
 *
 */
public class WelcomeActivity extends BaseActivity {

    private View splashView;

    /** 启动图动画时长 */
    private int splashDurationMs = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated first so the same view can be animated later.
        splashView = LayoutInflater.from(this).inflate(R.layout.activity_welcome, null);

		MobclickAgent.updateOnlineConfig(this);
        setContentView(splashView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // String.valueOf turns a null result into "null" in the log.
        Log.i("LOH", String.valueOf(collectDeviceInfo(this)));
        TeacherContext.getInstance().refreshProfile();
        startSplashAnimation();
    }

    /**
     * 启动页动画
     */
    private void startSplashAnimation() {
        // The view fades from 30% to full opacity over splashDurationMs.
        AlphaAnimation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(splashDurationMs);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the animation to finish, so the splash lasts at least 1500
                // ms.
                enterNextScreen();
            }
        });
        splashView.startAnimation(fadeIn);
    }

    /**
     * 进入下一个界面
     */
    private void enterNextScreen() {
        // The guide is started when startGuideIfFirstUse returns true; otherwise login opens, and
        // either way this screen closes.
        if(!UiHelper.getInstance().startGuideIfFirstUse(this)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }

    public String collectDeviceInfo(Context context) {
        try {
            JSONObject info = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String wifiMac = wm.getConnectionInfo().getMacAddress();
            info.put("mac", wifiMac);
            // The id falls back from the telephony id to the Wi-Fi MAC and then to ANDROID_ID,
            // each used only when the one before is empty.
            String finalDeviceId = !TextUtils.isEmpty(deviceId) ? deviceId : wifiMac;
            if (TextUtils.isEmpty(finalDeviceId)) {
                finalDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            info.put("device_id", finalDeviceId);
            return info.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
