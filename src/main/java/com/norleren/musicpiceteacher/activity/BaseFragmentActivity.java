/*
 * Base fragment activity that adds swipe-back support and Umeng analytics. A SwipeBackHelper is
 * created in onCreate and finished in onPostCreate. findViewById falls back to the helper, and the
 * enable flag and the swipe-to-finish both work through the helper's SwipeBackLayout.
 */
package com.norleren.musicpiceteacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norleren.musicpiceteacher.swipelayout.SwipeBackHelper;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackInterface;
import com.norleren.musicpiceteacher.swipelayout.SwipeBackLayout;
import com.norleren.musicpiceteacher.swipelayout.SwipeUtils;
import com.norleren.musicpiceteacher.view.WindowHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements SwipeBackInterface {
    private SwipeBackHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate; getSwipeBackLayout and the swipe methods rely on this
        // having run.
        swipeHelper = new SwipeBackHelper(this);
        swipeHelper.onActivityCreate();
        WindowHelper.init(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Before onCreate, swipeHelper is null, so a failed lookup at that point returns null
        // instead of asking the helper.
        if (v == null && swipeHelper != null) {
            return swipeHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void finishWithSwipe() {
        // SwipeUtils prepares the activity first, then the layout scrolls away to finish it.
        SwipeUtils.prepareForFinish(this);
        getSwipeBackLayout().scrollToFinish();
    }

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
