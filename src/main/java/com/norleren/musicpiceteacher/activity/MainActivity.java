/*
 * Hosts the four-page home screen: a ViewPager fed by MainPagerAdapter and a bottom bar of four
 * tabs, each a text label plus a normal icon and a pressed icon whose alphas are swapped.
 * normalIcons, pressIcons and tabTexts hold these views in page order, so index i in each list
 * belongs to page i. Tapping a tab jumps the pager. While the pager is dragged, the current and
 * next tabs are cross-faded, and when a page is selected selectTab sets the final state. It also
 * starts an update check, forwards activity results to the first and last pages, and finishes on a
 * second back press within one second.
 */
package com.norleren.musicpiceteacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.MainPagerAdapter;
import com.norleren.musicpiceteacher.util.CommonUtils;
import com.norleren.musicpiceteacher.tools.ToastUtil;
import com.norleren.musicpiceteacher.view.ParentViewPager;
import com.norleren.musicpiceteacher.view.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Set in onCreate and used by the update callbacks, which reach the activity from anonymous
     * classes through this field.
     */
    public static MainActivity instance;

    private ParentViewPager viewPager;
    private TabClickListener tabClickListener;
    private MainPagerAdapter pagerAdapter;

    private TextView mainTabText;
    private TextView orderTabText;
    private TextView messageTabText;
    private TextView mineTabText;
    private ImageView mainNormalIcon;
    private ImageView mainPressIcon;
    private ImageView messageNormalIcon;
    private ImageView messagePressIcon;
    private ImageView orderNormalIcon;
    private ImageView orderPressIcon;
    private ImageView mineNormalIcon;
    private ImageView minePressIcon;
    private List<ImageView> normalIcons;
    private List<ImageView> pressIcons;
    private List<TextView> tabTexts;

    /**
     * Created on the main thread along with the activity, so work posted to it runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Zero until the first back press, so that press always shows the exit hint.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.initActivity(this);
        setContentView(R.layout.activity_main);
        instance = this;
        initAdapter();
        initTabs();
        initViewPager();
        initListeners();
        checkForUpdate();
    }

    // 初始化适配器
    private void initAdapter() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        normalIcons = new ArrayList<ImageView>();
        pressIcons = new ArrayList<ImageView>();
        tabTexts = new ArrayList<TextView>();
    }

    // 初始化导航菜单选项
    private void initTabs() {
        mainNormalIcon = (ImageView) findViewById(R.id.iv_main_normal);
        mainPressIcon = (ImageView) findViewById(R.id.iv_main_press);
        messageNormalIcon = (ImageView) findViewById(R.id.iv_message_normal);
        messagePressIcon = (ImageView) findViewById(R.id.iv_message_press);
        orderNormalIcon = (ImageView) findViewById(R.id.iv_order_normal);
        orderPressIcon = (ImageView) findViewById(R.id.iv_order_press);
        mineNormalIcon = (ImageView) findViewById(R.id.iv_mine_normal);
        minePressIcon = (ImageView) findViewById(R.id.iv_mine_press);
        // The order main, message, order, mine must match the page indexes 0 to 3 used by
        // TabClickListener and showOrderPage.
        normalIcons.add(mainNormalIcon);
        normalIcons.add(messageNormalIcon);
        normalIcons.add(orderNormalIcon);
        normalIcons.add(mineNormalIcon);
        pressIcons.add(mainPressIcon);
        pressIcons.add(messagePressIcon);
        pressIcons.add(orderPressIcon);
        pressIcons.add(minePressIcon);

        mainTabText = (TextView) findViewById(R.id.tv_menu_main);
        messageTabText = (TextView) findViewById(R.id.tv_menu_message);
        orderTabText = (TextView) findViewById(R.id.tv_menu_order);
        mineTabText = (TextView) findViewById(R.id.tv_menu_mine);
        tabTexts.add(mainTabText);
        tabTexts.add(messageTabText);
        tabTexts.add(orderTabText);
        tabTexts.add(mineTabText);
    }

    // 初始化页卡内容区
    private void initViewPager() {
        viewPager = (ParentViewPager) findViewById(R.id.vp_pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    // 初始化监听器
    private void initListeners() {
        tabClickListener = new TabClickListener();
        findViewById(R.id.ll_menu_main).setOnClickListener(tabClickListener);
        findViewById(R.id.ll_menu_message).setOnClickListener(tabClickListener);
        findViewById(R.id.ll_menu_order).setOnClickListener(tabClickListener);
        findViewById(R.id.ll_menu_mine).setOnClickListener(tabClickListener);
        viewPager.setOnPageChangeListener(this);
    }

    /** 检查版本更新 */
    private void checkForUpdate() {
        // The check runs one second after the home screen is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UmengUpdateAgent.forceUpdate(instance);
            }
        }, 1000);

        // Registered right away, before the delayed check runs, so the listener is in place when
        // the update dialog appears.
        UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
            @Override
            public void onClick(int updateStatus) {
                switch (updateStatus) {
                    case 5:
                        break;
                    default:
                        // 除状态 5 外均关闭主页面
                        instance.finish();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Dragging blends the tab bar continuously; onPageSelected then snaps it to the final tab.
        updateTabColors(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @SuppressLint("NewApi")
    private void updateTabColors(int position, float positionOffset) {
        // 最后一页之后没有下一个选项卡，跳过
        if (position == 3) {
            return;
        }

        // position is the page on the left of the drag, and positionOffset runs from 0 to 1 toward
        // the next page. Example: at offset 0.25 the current tab's normal icon gets alpha 0.25 and
        // its pressed icon 0.75, while the next tab's normal icon gets 0.75 and its pressed icon
        // 0.25. The colors come from CommonUtils.interpolateColor, with the two colors swapped
        // between the two tabs.
        int currentTabColor = (Integer) CommonUtils.interpolateColor(positionOffset,
                Color.parseColor("#19DDB4"),
                Color.parseColor("#6400C8"));
        int nextTabColor = (Integer) CommonUtils.interpolateColor(positionOffset,
                Color.parseColor("#6400C8"),
                Color.parseColor("#19DDB4"));
        tabTexts.get(position).setTextColor(currentTabColor);
        normalIcons.get(position).setAlpha(positionOffset);
        pressIcons.get(position).setAlpha(1 - positionOffset);
        tabTexts.get(position + 1).setTextColor(nextTabColor);
        normalIcons.get(position + 1).setAlpha(1 - positionOffset);
        pressIcons.get(position + 1).setAlpha(positionOffset);
    }

    @SuppressLint("NewApi")
    public void selectTab(final int position) {
        // Posting defers the update until after the current message, so callers from anywhere get
        // it on the UI thread. Each of the four tabs is first reset to the normal look, and then
        // only the selected one is highlighted, so no earlier highlight remains.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int normalColor = Color.parseColor("#6400C8");
                for (int i = 0; i < 4; i++) {
                    normalIcons.get(i).setAlpha(1.0f);
                    pressIcons.get(i).setAlpha(0.0f);
                    tabTexts.get(i).setTextColor(normalColor);
                }
                // 当前选中高亮显示
                tabTexts.get(position).setTextColor(Color.parseColor("#19DDB4"));
                pressIcons.get(position).setAlpha(1.0f);
                normalIcons.get(position).setAlpha(0.0f);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go on to the first and the last page, as long as the adapter has created them.
        if (pagerAdapter.firstFragment != null) {
            pagerAdapter.firstFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (pagerAdapter.lastFragment != null) {
            pagerAdapter.lastFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 显示订单页
     */
    public void showOrderPage() {
        // Index 2 is the order page; false jumps there without the scroll animation, and when the
        // page changes the page-change listener highlights the tab.
        handler.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(2, false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 ms shows the hint and records the time, and a second press at
            // 700 ms finishes the activity; a second press at 1500 ms would instead show the hint
            // again. Returning true consumes the key so the default back handling does not run.
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 1000) {
                ToastUtil.show(this, R.string.str_exit_tips);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each tab jumps directly to its page without animation; the resulting onPageSelected
            // call updates the tab colors and icons.
            switch (v.getId()) {
                case R.id.ll_menu_main:
                    viewPager.setCurrentItem(0, false);
                    break;
                case R.id.ll_menu_message:
                    viewPager.setCurrentItem(1, false);
                    break;
                case R.id.ll_menu_order:
                    viewPager.setCurrentItem(2, false);
                    break;
                case R.id.ll_menu_mine:
                    viewPager.setCurrentItem(3, false);
                    break;

                default:
                    break;
            }
        }
    }
}
