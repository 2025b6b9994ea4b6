/*
 * Shows a fixed list of End items: shouldLoadMore is always false, so the list passed in is all
 * this adapter ever holds.
 */
package com.naver.android.pholar.endpage;

import android.support.v4.app.FragmentManager;

import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.BaseActivity;

import java.util.ArrayList;

public class SingleEndPage extends EndPagerAdapter {

	public SingleEndPage(BaseActivity activity, FragmentManager fm, ArrayList<End> ends) {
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
