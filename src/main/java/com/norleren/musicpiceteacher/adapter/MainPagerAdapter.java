/*
 * Supplies the four pages of the main pager in a fixed order: home, messages, orders and the
 * personal page. FragmentPagerAdapter calls getItem only for a position it holds no fragment for,
 * and each such call builds a new instance.
 */
package com.norleren.musicpiceteacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norleren.musicpiceteacher.fragment.HomeFragment;
import com.norleren.musicpiceteacher.fragment.MessageFragment;
import com.norleren.musicpiceteacher.fragment.MineFragment;
import com.norleren.musicpiceteacher.fragment.OrderTabFragment;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Holds the home page that getItem created most recently; it stays null until position 0 is
     * first built.
     */
    public Fragment firstFragment;
    
    public Fragment lastFragment;

    public MainPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        // A position outside 0 to 3 returns null; getCount keeps the pager from asking for one.
        Fragment fragment = null;

        switch (position)
        {
        case 0:
            firstFragment = HomeFragment.newInstance();
            fragment = firstFragment;
            break;

        case 1:
            fragment = MessageFragment.newInstance();
            break;

        case 2:
            fragment = OrderTabFragment.newInstance();
            break;

        case 3:
            lastFragment = MineFragment.newInstance();
            fragment = lastFragment;
            break;

        default:
            break;
        }

        return fragment;
    }

    @Override
    public int getCount()
    {
        return 4;
    }
}
