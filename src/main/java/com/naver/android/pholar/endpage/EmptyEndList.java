/*
 * Pager adapter over a fixed list of End items: shouldLoadMore always answers false and loadMore
 * does nothing, so only the list passed in is ever shown.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.model.End;

import java.util.ArrayList;

public class EmptyEndList extends EndPagerAdapter {
    public EmptyEndList(BaseActivity activity, FragmentManager fm, ArrayList<End> ends) {
        super(activity, fm, ends);
        this.activity = activity;
    }

    @Override
    protected boolean shouldLoadMore(int position) {
        return false;
    }

    @Override
    protected void loadMore() {
    }
}
