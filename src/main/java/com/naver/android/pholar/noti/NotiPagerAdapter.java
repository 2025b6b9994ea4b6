/*
 * Supplies NotiFragment's two list pages, MY at position 0 and FOLLOW at position 1, on the
 * fragment's child fragment manager. It keeps references to both pages so the parent can refresh
 * them, scroll them or report visibility. Pages are built in getItem. instantiateItem also records
 * pages restored from saved state and attaches NotiFragment as their listener. Every forwarding
 * method skips a page that has not been instantiated yet.
 */
package com.naver.android.pholar.noti;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.naver.android.pholar.noti.adapter.NotiListFragment;

public class NotiPagerAdapter extends FragmentStatePagerAdapter {

    private NotiFragment fragment;
    private NotiListFragment myFragment = null;
    private NotiListFragment followFragment = null;

    public NotiPagerAdapter(NotiFragment fragment) {
        // The child fragment manager ties the pages to NotiFragment's lifecycle rather than to the
        // activity's.
        super(fragment.getChildFragmentManager());
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NotiListFragment page = (NotiListFragment) super.instantiateItem(container, position);
        page.setListener(fragment);
        // Any position other than 0 counts as FOLLOW; getCount limits positions to 0 and 1.
        if (position == 0) {
            myFragment = page;
        } else {
            followFragment = page;
        }
        return page;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Each call builds a new page and replaces the field. Pages the manager restores from
            // saved state do not pass through here; instantiateItem picks those up and sets the
            // fields.
            myFragment = new NotiListFragment();
            myFragment.setListener(fragment);
            myFragment.setTab("MY");
            return myFragment;
        } else {
            followFragment = new NotiListFragment();
            followFragment.setListener(fragment);
            followFragment.setTab("FOLLOW");
            return followFragment;
        }
    }

    /**
     * Forwards to both pages whether or not they are currently shown.
     */
    public void setFeedVisible(boolean visible) {
        if (myFragment != null) {
            myFragment.onVisibilityChanged(visible);
        }

        if (followFragment != null) {
            followFragment.onVisibilityChanged(visible);
        }
    }

    public void refreshAll() {
        if (myFragment != null) {
            myFragment.onRefresh2();
        }

        if (followFragment != null) {
            followFragment.onRefresh2();
        }
    }

    public void refreshTab(int position) {
        // Positions other than 0 and 1 do nothing, here and in scrollTabToTop.
        switch (position) {
            case 0:
                if (myFragment != null) {
                    myFragment.onRefresh2();
                }
                break;
            case 1:
                if (followFragment != null) {
                    followFragment.onRefresh2();
                }
                break;
        }
    }

    public void scrollTabToTop(int position) {
        switch (position) {
            case 0:
                if (myFragment != null) {
                    myFragment.onResumeHook();
                }
                break;
            case 1:
                if (followFragment != null) {
                    followFragment.onResumeHook();
                }
                break;
        }
    }

}
