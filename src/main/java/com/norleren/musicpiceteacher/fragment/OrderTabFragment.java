/*
 * Hosts the order pages in a ViewPager with a tab indicator above it, under a fixed screen title.
 * The pager adapter and tab titles are made in onAttach, before onCreateView binds them to the
 * views, and scroll offsets are forwarded to the indicator so it follows the swipe.
 */
package com.norleren.musicpiceteacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norleren.musicpiceteacher.R;
import com.norleren.musicpiceteacher.adapter.OrderPagerAdapter;
import com.norleren.musicpiceteacher.view.SimpleViewPagerIndicator;

public class OrderTabFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private TextView titleView;
    private String[] titles;
    private SimpleViewPagerIndicator indicator;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built with the child fragment manager so the page fragments are nested under this
        // fragment and not under the activity.
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager());
        titles = this.getResources().getStringArray(R.array.order_titles);
    }

    public static Fragment newInstance() {
        return new OrderTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        this.viewPager = (ViewPager) view.findViewById(R.id.vp_orders);
        this.titleView = (TextView) view.findViewById(R.id.tv_title_center);
        this.indicator = (SimpleViewPagerIndicator) view.findViewById(R.id.spi_indicator);
        this.viewPager.setOnPageChangeListener(this);
        this.viewPager.setAdapter(pagerAdapter);
        // Titles come from the order_titles array read in onAttach.
        this.indicator.setTitles(titles);
        this.indicator.setViewpager(viewPager);
        this.viewPager.setCurrentItem(0);

        titleView.setText(R.string.str_order_title);
    }

    /**
     * Required by OnPageChangeListener; the indicator is driven from onPageScrolled, so selection
     * needs no handling.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the page index and the fractional offset so the indicator moves in step with a
        // partial swipe.
        this.indicator.updateScroll(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
