/*
 * Supplies the two child fragments to the pager and keeps a reference to each, so the parent can
 * send refresh, reload, visibility and resume calls to both. Position 0 is the user list and any
 * other position is the album list. The references come from instantiateItem as well as getItem,
 * so a fragment the pager reuses is also recorded.
 */
package com.naver.android.pholar.profile.following;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * getItem builds a new fragment on each call. The fields hold the most recently instantiated ones and
 * stay null until then.
 */
public class FollowingPagerAdapter extends FragmentStatePagerAdapter {
		
	private FollowingUserFragment userFragment;
    private FollowingAlbumFragment albumFragment;
	private FollowingFragment parentFragment;
	
	public FollowingPagerAdapter(FollowingFragment parentFragment) {
		super(parentFragment.getChildFragmentManager());
		this.parentFragment = parentFragment;
	}
	
	@Override
	public int getCount() {
		// Fixed at two; the parent's offscreen limit of 1 relies on this count.
		return 2;
	}
	
	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			userFragment = new FollowingUserFragment();
			userFragment.setParentFragment(parentFragment);
			
			return userFragment;
		}
		
		albumFragment = new FollowingAlbumFragment();
		albumFragment.setParentFragment(parentFragment);
			
		return albumFragment;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class may return an existing fragment without calling getItem, so the reference
		// is updated here as well.
		Object item = super.instantiateItem(container, position);
		if (position == 0) {
			userFragment = (FollowingUserFragment) item;
		} else {
			albumFragment = (FollowingAlbumFragment) item;
		}
		return item;
	}
	
	public void dispatchVisibility(boolean isVisible) {
		if (albumFragment != null) {
			albumFragment.onVisibilityChanged(isVisible);
		}
		
		if (userFragment != null) {
			userFragment.onVisibilityChanged(isVisible);
		}
	}
	
	public void onTabSelected(int position) {
		if (parentFragment != null) {
			// A tab is refreshed and its pending flag cleared only when its fragment has been
			// instantiated; otherwise the flag stays set.
			if (position == 1 && albumFragment != null) {
				albumFragment.onRefresh2();
				parentFragment.albumPending = false;
			}

			if (position == 0 && userFragment != null) {
				userFragment.onRefresh2();
				parentFragment.userPending = false;
			}
		}
	}
	
	/**
	 * reload keeps the current rows until the first page answers, while clearAll empties the lists
	 * first.
	 */
	public void refreshAll() {
		if (albumFragment != null) {
			albumFragment.reload();
		}
		
		if (userFragment != null) {
			userFragment.reload();
		}
	}
	
	public void clearAll() {
		if (albumFragment != null) {
			albumFragment.onRefresh2();
		}
		
		if (userFragment != null) {
			userFragment.onRefresh2();
		}
	}
	
	public void notifyPageSelected(int position) {		
		// Page 0 sends the resume hook to both fragments, page 1 only to the album fragment, and
		// other positions to neither; cases 0 and 1 need the matching references to be non-null.
		switch (position) {
		case 0:
			userFragment.onResumeHook();
			albumFragment.onResumeHook();
			break;
			
		case 1:
			albumFragment.onResumeHook();
			break;

		default:
			break;
		}
	}
}
