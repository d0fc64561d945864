/*
 * Base page fragment whose navigation runs through the hosting activity's NorderioViewPager. The
 * startFragment methods push a page, finish pops it, and setResult stores a code and bundle that
 * the pager passes to the page below when this one is removed. The perform* overrides forward to
 * the superclass only when this page, or its NorderioFragment parent, is the pager's top page or
 * is no longer in the pager. onResume and onPause report page start and end to Umeng.
 */
package com.norderio.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.PageFragment;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class NorderioFragment extends PageFragment {

    private boolean mPaused;

    protected void setExtras(NorderioBundle extras) {
        this.mBundle = extras;
    }

    public final void startFragment(final Class<?> fragmentClazz,
                                    final NorderioBundle arg) {
        // Uses REQUEST_CODE_INVALIDATE, so the started page reports no result back.
        startFragmentForResult(fragmentClazz, arg, REQUEST_CODE_INVALIDATE);
    }

    public final void startFragment(final Class<?> fragmentClazz) {
        startFragment(fragmentClazz, null);
    }

    public final void startFragmentForResult(int requestCode, Class<?> fragmentClazz) {
        startFragmentForResult(fragmentClazz, null, requestCode);
    }

    /**
     * Only NorderioFragment subclasses are accepted; anything else throws before a page is added. A
     * request code of -1 means no result is passed back when the new page is removed.
     */
    public final void startFragmentForResult(Class<?> fragmentClazz,
                                             NorderioBundle arg, int requestCode) {

        if (!NorderioFragment.class.isAssignableFrom(fragmentClazz)) {
            throw new IllegalArgumentException(
                    "right now only support NorderioFragment");
        }
        // The cast holds because the check above rejects every other class.
        getViewPagerDelegator().getViewPager().addFragment(
                (Class<? extends NorderioFragment>) fragmentClazz, arg, requestCode);
    }

    public final void finish() {
        // Does nothing when this is the only page, because removeLast keeps at least one page.
        getViewPagerDelegator().getViewPager().removeLast();
    }

    public final void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public final void setResult(int resultCode, NorderioBundle data) {
        // Only stored here; the pager reads it through getResultCode and getResult after removing
        // this page.
        mResultCode = resultCode;
        mResutBundle = data;
    }


    public void onPageFramentResult(int requestCode, int resultCode,
                                    NorderioBundle data) {
    }

    public boolean onBackPressed() {
        return false;
    }

    private IViewPagerDelegator getViewPagerDelegator() {
        FragmentActivity activity = getActivity();
        if (activity instanceof IViewPagerDelegator)
            return (IViewPagerDelegator) activity;
        throw new RuntimeException(
                "getActivity() must implement IViewPagerDelegator");
    }

    public NorderioBundle getExtras() {
        return mBundle;
    }

    private NorderioBundle mBundle;
    /**
     * Stays -1 unless setResult is called, so a page that finishes without one reports
     * RESULT_CODE_INVALIDATE.
     */
    private int mResultCode = RESULT_CODE_INVALIDATE;
    private NorderioBundle mResutBundle;

    public static final int RESULT_CODE_INVALIDATE = -1;
    public static final int REQUEST_CODE_INVALIDATE = -1;
    /**
     * The pager sets this right after creating the page; -1 tells removeLast not to deliver a
     * result.
     */
    private int mRequestCode = REQUEST_CODE_INVALIDATE;

    NorderioBundle getResult() {
        return mResutBundle;
    }

    int getResultCode() {
        return mResultCode;
    }

    void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    int getRequestCode() {
        return mRequestCode;
    }

    /**
     * tracks the pause status exposed by {@link #isPaused()}
     */
    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    /**
     * tracks the pause status exposed by {@link #isPaused()}
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here keeps this page's toast from staying on screen after the page is left.
        cancelToast();
        mPaused = true;
        // The page name is the runtime class's simple name, the same one passed to onPageStart.
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());

    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void performStart() {
        // Start and resume are skipped for pages below the top, so only the visible page runs
        // them.
        if (isTopActiveOrRemoveFragment())
            super.performStart();
    }

    @Override
    protected void performResume() {
        if (isTopActiveOrRemoveFragment())
            super.performResume();
    }


    @Override
    protected void performPause() {
        if (isTopActiveOrRemoveFragment())
            super.performPause();
    }

    @Override
    protected void performStop() {
        if (isTopActiveOrRemoveFragment())
            super.performStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing maps to pause or resume, and both still pass through the top-page
        // check.
        if (hidden)
            performPause();
        else
            performResume();
    }

    /**
     * A child fragment is not in the pager's list itself, so it counts as top when its
     * NorderioFragment parent does.
     */
    boolean isTopActiveOrRemoveFragment() {

        NorderioViewPager holder = getViewPagerDelegator().getViewPager();
        boolean removeOrTop = holder.isTopActiveOrRemovedFragment(this);
        // removeOrTop is true for any fragment outside the list, so for a child fragment the
        // decision is taken from its parent instead.
        if (!holder.hasFragment(this)) {
            // sub fragment
            Fragment parent = getParentFragment();
            if (parent != null && parent instanceof NorderioFragment) {
                return holder
                        .isTopActiveOrRemovedFragment((NorderioFragment) parent);
            }
        }
        return removeOrTop;
    }

    public boolean isPaused() {
        return mPaused;
    }


    private Toast mToast;

    public void showToast(String msg, int duration) {
        // Replaces any toast this page is showing; nothing is shown while the fragment has no
        // activity.
        cancelToast();
        if (getActivity() != null) {
            mToast = Toast.makeText(getActivity(), msg, duration);
            mToast.show();
        }
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

}
