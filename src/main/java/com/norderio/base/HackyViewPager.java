/*
 * Adds nothing to BaseViewPager; each constructor hands its arguments straight to the matching
 * superclass constructor.
 */
package com.norderio.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager that NorderioViewPager builds on.
 */
public class HackyViewPager extends BaseViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
