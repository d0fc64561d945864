package com.norderio.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pager without swiping or scrolling. The adapter's pages are stacked in this frame and the
 * adapter is told which one is current through {@link PagerAdapter#setPrimaryItem}; pages change
 * only when the adapter's data set does.
 */
public class BaseViewPager extends FrameLayout {

    /**
     * A page the adapter has instantiated: the object instantiateItem returned and its position.
     * This, not the object, is what the pager passes to the adapter's getItemPosition.
     */
    static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private PagerAdapter mAdapter;
    private int mCurItem;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Makes the item current, clamped to the pages as a ViewPager does. There is no scrolling, so
     * smoothScroll is ignored.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        mCurItem = item;
        populate();
    }

    /**
     * Brings the pages in line with the adapter in one update: pages reported as POSITION_NONE are
     * destroyed, moved pages take their new position, new positions are instantiated, and then the
     * current item, clamped to the pages, becomes the primary item.
     */
    private void populate() {
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int position = mAdapter.getItemPosition(ii);
            if (position == PagerAdapter.POSITION_NONE) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else if (position != PagerAdapter.POSITION_UNCHANGED) {
                ii.position = position;
            }
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (infoForPosition(i) == null) {
                ItemInfo ii = new ItemInfo();
                ii.object = mAdapter.instantiateItem(this, i);
                ii.position = i;
                mItems.add(ii);
            }
        }
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        ItemInfo current = infoForPosition(mCurItem);
        if (current != null) {
            mAdapter.setPrimaryItem(this, mCurItem, current.object);
        }
        mAdapter.finishUpdate(this);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }
}
