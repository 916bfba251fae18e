/*
 * Reports each resume and pause of a subclassing activity to Umeng analytics, after calling super.
 */
package com.norleren.musicpiceteacher.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
