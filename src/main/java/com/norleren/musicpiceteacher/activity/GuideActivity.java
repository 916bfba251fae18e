/*
 * Shows three inflated guide pages in a ViewPager, with a row of dot indicators and a button that
 * leads to LoginActivity. The pages list is filled once and served by GuidePagerAdapter. Each page
 * selection calls updatePoints, which rebuilds the dots and shows the button only on the last
 * page, fading it in or out.
 */
package com.norleren.musicpiceteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norleren.musicpiceteacher.R;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private LinearLayout pointsLayout;
    /**
     * Built once in initPages; the adapter and updatePoints both take their size from it.
     */
    private ArrayList<View> pages = new ArrayList<View>();
    private ImageView pointView;
    private Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointsLayout = (LinearLayout) findViewById(R.id.viewpager_number);
        enterButton = (Button) findViewById(R.id.btn_go);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入登录页
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // Finishing here removes the guide from the back stack, so back from the login
                // screen does not return to it.
                finish();
            }
        });
        initPages();
    }

    private void initPages() {
        View guideViewOne = View.inflate(this, R.layout.layout_guideview_one, null);
        View guideViewTwo = View.inflate(this, R.layout.layout_guideview_two, null);
        View guideViewThree = View.inflate(this, R.layout.layout_guideview_three, null);

        pages.add(guideViewOne);
        pages.add(guideViewTwo);
        pages.add(guideViewThree);

        viewPager.setAdapter(new GuidePagerAdapter());

        // The page listener is attached after this call, so the first page's dots and button state
        // are set here.
        updatePoints(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void updatePoints(int position) {
        // All dots are removed and recreated on every call, one per page, each with its index as
        // its id.
        pointsLayout.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            pointView = new ImageView(getApplicationContext());
            pointView.setImageResource(R.drawable.banner_point_select);
            pointView.setId(i);

            // The current page's dot uses banner_point_normal and every other dot uses
            // banner_point_select; on page 1 of 3, for example, only the middle dot differs.
            if (pointView.getId() == position) {
                pointView.setImageResource(R.drawable.banner_point_normal);
            }
            // Padding is in raw pixels, not dp.
            pointView.setPadding(6, 6, 6, 6);
            pointsLayout.addView(pointView);
        }

        // With three pages, only position 2 shows the button.
        if (position == pages.size() - 1) {
            showEnterButton();
        } else {
            hideEnterButton();
        }
    }

    private void showEnterButton() {
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
        animation.setDuration(800);
        enterButton.startAnimation(animation);
        enterButton.setVisibility(View.VISIBLE);
    }

    private void hideEnterButton() {
        // Animates only when the button is visible, so repeated calls on earlier pages do nothing.
        if (enterButton.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0.1f);
            animation.setDuration(100);
            enterButton.startAnimation(animation);
            enterButton.setVisibility(View.GONE);
        }
    }

    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key, which is why isViewFromObject compares by
            // identity.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

    }

}
