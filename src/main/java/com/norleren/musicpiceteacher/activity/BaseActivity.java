package com.norleren.musicpiceteacher.activity;

import android.app.Activity;

import com.umeng.a.c;

/**
 * Reports resume and pause of every subclass through the analytics calls.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        c.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c.a(this);
    }
}
