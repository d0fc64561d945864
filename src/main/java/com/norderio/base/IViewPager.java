/*
 * Page stack operations a pager offers: adding fragment pages by class, removing the top page, and
 * handling back.
 */
package com.norderio.base;

import android.support.v4.app.Fragment;

public interface IViewPager<F extends Fragment> {
    boolean removeLast();

    int getItemPosition(Object object);

    int getItemCount();

    F getFragmentFromPosition(int position);

    boolean onBackPressed();

    void addFragment(Class<? extends F> fragmentClazz, NorderioBundle arg);
}
