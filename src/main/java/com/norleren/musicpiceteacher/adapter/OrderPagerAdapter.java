/*
 * Supplies the four pages of the order screen, creating a fragment for each position from 0 to 3
 * through that fragment's newInstance factory. FragmentPagerAdapter keeps the fragments it has
 * created, so getItem runs only when a page is first needed.
 */
package com.norleren.musicpiceteacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norleren.musicpiceteacher.fragment.OrderListFragment;
import com.norleren.musicpiceteacher.fragment.OrderStatus0Fragment;
import com.norleren.musicpiceteacher.fragment.OrderStatus2Fragment;
import com.norleren.musicpiceteacher.fragment.RefundOrdersFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter{

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 return null; getCount keeps the pager from asking for them.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = OrderListFragment.newInstance();
                break;
            case 1:
                fragment = OrderStatus0Fragment.newInstance();
                break;
            case 2:
                fragment = OrderStatus2Fragment.newInstance();
                break;
            case 3:
                fragment = RefundOrdersFragment.newInstance();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
