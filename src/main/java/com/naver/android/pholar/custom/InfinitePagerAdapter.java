/*
 * Wraps another PagerAdapter so a ViewPager can scroll without end. It reports a huge page count
 * and maps page positions back into the wrapped adapter's range with modulo. The remaining calls,
 * including state saving and data set observers, pass straight through to the wrapped adapter.
 */
package com.naver.android.pholar.custom;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * PagerAdapter 를 wrapping 해서 InfinitePageAdapter 로 만들어 준다. 
 */
public class InfinitePagerAdapter extends PagerAdapter {

	private PagerAdapter wrappedAdapter;
	
	public InfinitePagerAdapter(PagerAdapter wrappedAdapter) {
		this.wrappedAdapter = wrappedAdapter;
	}
	
	@Override
	public int getCount() {
		// An empty wrapped adapter reports 0 pages, so the pager has no positions to reduce modulo
		// zero.
		if (getRealCount() == 0) {
			return 0;
		}
		// Integer.MAX_VALUE pages make the end practically unreachable while keeping positions
		// non-negative.
		return Integer.MAX_VALUE;
	}
	
	
	/**
	 * 이것으로 real count 를 가져와야 한다. 
	 */
	public int getRealCount() {
		// Callers that need the number of distinct pages must use this, not getCount.
		return wrappedAdapter.getCount();
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 real pages, position 7 maps to page 1 and position 9 to page 0.
		int virtualPosition = position % getRealCount();
		return wrappedAdapter.instantiateItem(container, virtualPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int virtualPosition = position % getRealCount();
		wrappedAdapter.destroyItem(container, virtualPosition, object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		wrappedAdapter.finishUpdate(container);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return wrappedAdapter.isViewFromObject(arg0, arg1);
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		wrappedAdapter.restoreState(parcelable, classLoader);
	}

	@Override
	public Parcelable saveState() {
		return wrappedAdapter.saveState();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		wrappedAdapter.startUpdate(container);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		int virtualPosition = position % getRealCount();
		return wrappedAdapter.getPageTitle(virtualPosition);
	}

	@Override
	public float getPageWidth(int position) {
		return wrappedAdapter.getPageWidth(position);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		wrappedAdapter.setPrimaryItem(container, position, object);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrappedAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers register on the wrapped adapter, so its notifyDataSetChanged reaches the pager
		// directly.
		wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		wrappedAdapter.notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		return wrappedAdapter.getItemPosition(object);
	}


}
