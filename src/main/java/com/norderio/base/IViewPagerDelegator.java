package com.norderio.base;

/**
 * 委托活动行为
 *
 */


public interface IViewPagerDelegator {

    /**
     * Activities hosting a NorderioFragment must implement this, otherwise every navigation call
     * throws.
     */
    public NorderioViewPager getViewPager();

}
