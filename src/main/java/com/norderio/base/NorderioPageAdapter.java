package com.norderio.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Count, items and positions all come from the pager's fragment list, so pages must only change
 * through NorderioViewPager.
 */
public class NorderioPageAdapter extends NorderioBasePageAdapter {

    private NorderioViewPager mViewPager;

    public NorderioPageAdapter(FragmentManager fm, NorderioViewPager viewPager) {
        super(fm);
        mViewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        return mViewPager.getFragmentFromPosition(position);
    }

    @Override
    public int getCount() {
        return mViewPager.getItemCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return mViewPager.getItemPosition(object);
    }
}
