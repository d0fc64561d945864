/*
 * Keeps the page stack as an ordered fragment list, and NorderioPageAdapter reads its count, items
 * and positions from this list. Adding a page pauses the current top, creates the new page by
 * reflection, appends it and moves to it. removeLast pops the top, refreshes the adapter and
 * passes the popped page's result to the new top. NorderioFragment's lifecycle checks treat the
 * last entry as the active page.
 */
package com.norderio.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public final class NorderioViewPager extends HackyViewPager implements IViewPager<NorderioFragment> {

    private final List<NorderioFragment> fragments = new ArrayList<NorderioFragment>();

    public NorderioViewPager(Context context) {
        super(context);
    }

    public NorderioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NorderioFragment getFragmentFromPosition(int position) {
        // A position at or past the end gives null.
        return position < fragments.size() ? fragments.get(position) : null;
    }

    public int getItemCount() {
        return fragments.size();
    }

    public void addFragment(
            Class<? extends NorderioFragment> fragmentClazz,
            NorderioBundle arg) {
        addFragment(fragmentClazz, arg, NorderioFragment.REQUEST_CODE_INVALIDATE);
    }

    public void addFragment(Class<? extends NorderioFragment> fragmentClazz, NorderioBundle arg, int requestCode) {
        if (fragments.size() >= 1) {

            NorderioFragment curFragment = fragments.get(fragments.size() - 1);
            if (curFragment != null) {
                // Pauses the old top only while it is running, so a page that is already paused is
                // not paused twice.
                if (curFragment.isResumed()
                        && !curFragment.isPaused())
                    curFragment.performPause();
            }
        }
        initialFragment(fragmentClazz, arg, requestCode);
    }

    public boolean removeLast() {

        // The first page is never removed: with one page this returns false, and onBackPressed
        // returns that false.
        if (fragments.size() > 1) {
            NorderioFragment removeFragment = fragments.remove(fragments.size() - 1);
            NorderioFragment topFramgent = fragments.get(fragments.size() - 1);
            // The adapter is refreshed before the result callback, so the new top already sees the
            // shorter list.
            notifyDataSetChanged();

            int requestCode = removeFragment.getRequestCode();
            if (requestCode != NorderioFragment.REQUEST_CODE_INVALIDATE) {
                topFramgent.onPageFramentResult(requestCode,
                        removeFragment.getResultCode(),
                        removeFragment.getResult());
            }

            return true;
        }

        return false;
    }

    public boolean onBackPressed() {
        NorderioFragment curFragment = getLastFragment();
        // The top page first gets the chance to consume back; it is popped only when it does not.
        if (curFragment != null && curFragment.onBackPressed()) return true;
        return removeLast();
    }

    public void onAcivityResult(int reuqestCode, int resultCode, Intent data) {
        // Forwarded only to the top page.
        getLastFragment().onActivityResult(reuqestCode, resultCode, data);
    }

    public int getItemPosition(Object obj) {
        for (int i = 0; i < fragments.size(); i++) {
            Object fObj = fragments.get(i);
            // The object is taken as a BaseViewPager.ItemInfo holding the fragment and its last
            // known position. With pages [A, B], an item for B at position 1 gives
            // POSITION_UNCHANGED, a B item recorded at 0 gives 1, and a removed page gives
            // POSITION_NONE.
            if (fObj == ((BaseViewPager.ItemInfo) obj).object) {
                if (i == ((BaseViewPager.ItemInfo) obj).position) {
                    return PagerAdapter.POSITION_UNCHANGED;
                } else {
                    return i;
                }
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * The class needs an accessible no-argument constructor. If it cannot be created, nothing is
     * added and an IllegalArgumentException is thrown.
     */
    private NorderioFragment initialFragment(
            Class<? extends NorderioFragment> fragmentClazz, NorderioBundle arg,
            int reuqestCode) {
        NorderioFragment newFragment = null;
        try {
            newFragment = fragmentClazz.newInstance();
            newFragment.setExtras(arg);
            newFragment.setRequestCode(reuqestCode);
            fragments.add(newFragment);
            notifyDataSetChanged();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }

        setCurrentItem(fragments.size(), false);
        return newFragment;
    }

    public boolean isTopActiveOrRemovedFragment(NorderioFragment fragment) {
        // A fragment outside the list also counts, so a removed page can still finish its
        // lifecycle calls.
        return getLastFragment() == fragment || !hasFragment(fragment);
    }

    public boolean hasFragment(NorderioFragment fragment) {
        return fragments.contains(fragment);
    }

    public NorderioFragment getLastFragment() {
        return fragments.size() == 0 ? null : fragments.get(fragments.size() - 1);
    }

    private void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
    }

}
