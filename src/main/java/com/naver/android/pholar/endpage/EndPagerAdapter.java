/*
 * Supplies a view pager with one EndFragment per End in a shared list, and asks the subclass to
 * fetch more Ends when shouldLoadMore approves a page being built. Each fragment receives its End,
 * its position and the pager's starting position as arguments, plus the owning
 * EndViewPagerFragment. Live fragments are tracked by position between instantiateItem and
 * destroyItem, so getFragment can reach them. setPagerFragment must be called before the pager
 * builds or updates pages, because getItem and finishUpdate both use the pager fragment.
 */
package com.naver.android.pholar.endpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.Post;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

public abstract class EndPagerAdapter extends EndFragmentPagerAdapter {
    private final String simpleName = EndPagerAdapter.class.getSimpleName();
    /**
     * Holds only positions that are currently instantiated; getFragment returns null for any other
     * position.
     */
    private SparseArray<EndFragment> fragments2 = new SparseArray<>();
    protected BaseActivity activity;
    /**
     * A null list counts as zero pages in getCount and makes getEnd return null.
     */
    protected ArrayList<End> ends;
    private int startingPosition;
    private EndViewPagerFragment pagerFragment;

    public EndPagerAdapter(BaseActivity activity, FragmentManager fm, ArrayList<End> ends) {
        super(fm);
        this.activity = activity;
        this.ends = ends;
    }

    public void setPagerFragment(EndViewPagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    /**
     * Consulted in getItem for every page built; a true result runs loadMore before the fragment
     * is returned.
     */
    protected abstract boolean shouldLoadMore(int position);

    protected abstract void loadMore();

    /** The post of one entry of a page, or null when it cannot be read, so the page goes on without it. */
    protected Post readPost(JSONObject entry) {
        try {
            return activity.getObjectMapper().readValue(entry.toString(), Post.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        final EndFragment f = new EndFragment();
        final End end = ends.get(position);
        Bundle b = new Bundle();
        // The starting position is copied when the fragment is made, so a later
        // setStartingPosition affects only pages built afterwards.
        b.putInt("startingPosition", startingPosition);
        b.putInt("position", position);
        b.putSerializable("endArg", end);

        if (shouldLoadMore(position)) {
            loadMore();
        }
        f.setViewPagerFragment(pagerFragment);
        f.setArguments(b);
        return f;
    }

    @Override
    public int getCount() {
        if (ends == null) {
            return 0;
        }
        return ends.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateFragment(container, position);
    }

    public EndFragment instantiateFragment(ViewGroup container, int position) {
        // The cast relies on every page being an EndFragment, which getItem guarantees.
        EndFragment fragment = (EndFragment) super.instantiateItem(container, position);
        fragments2.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments2.remove(position);
        super.destroyItem(container, position, object);
    }

    public EndFragment getFragment(int position) {
        return fragments2.get(position);
    }

    public void setStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
    }

    public End getEnd(int position) {
        // Returns null for a null list or any position at or past its end; a negative position
        // still throws from ArrayList.get.
        return ends != null && (position < ends.size()) ? ends.get(position) : null;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // When the hosting activity is gone or finishing, the superclass update step is skipped.
        if (pagerFragment.getActivity() != null && !pagerFragment.getActivity().isFinishing()) {
            super.finishUpdate(container);
        }
    }
}
