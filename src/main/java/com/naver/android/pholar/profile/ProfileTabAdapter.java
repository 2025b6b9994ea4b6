/*
 * Supplies two profile pages to a ViewPager: position 0 is an AlbumFragment and position 1 a
 * ProfilePostFragment, and both get the same callback and user id. It keeps a reference to the
 * latest instance of each page, taken both when getItem creates one and when instantiateItem
 * returns one. The remaining methods forward visibility, selection and reload calls to whichever
 * pages currently exist. Most of these methods skip a page that has not been created yet.
 */
package com.naver.android.pholar.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.profile.album.AlbumFragment;
import com.naver.android.pholar.profile.post.ProfilePostFragment;

public class ProfileTabAdapter extends FragmentStatePagerAdapter {
	private BaseActivity activity;
	private ProfilePostFragment mediaTab = null;
	private AlbumFragment feedTab = null;
	private long userId;
	/**
	 * Read only when getItem builds a page, so enableForceRefresh affects pages created after it
	 * is called, not pages already held or restored from saved state.
	 */
	private boolean forceRefresh;
	private ProfileFragment callback;

	/**
	 * 피드 어댑터
	 */
	public ProfileTabAdapter(BaseActivity activity, ProfileFragment callback, FragmentManager manager, long userId) {
		super(manager);

		this.activity = activity;
		this.callback = callback;
		this.userId = userId;
	}

	/**
	 * 탭 획득
	 */
	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0: {
			// FragmentStatePagerAdapter calls getItem again after a page's fragment is destroyed,
			// so these fields track the latest instance. Fragments restored from saved state
			// bypass getItem and are recorded in instantiateItem instead.
			feedTab = new AlbumFragment();
			feedTab.setCallback(callback);
			feedTab.setMemberNo(userId);
			feedTab.setShouldLoad(forceRefresh);
			return feedTab;
		}

		case 1: {
			mediaTab = new ProfilePostFragment();
			mediaTab.setProfileHost(callback);
			mediaTab.setMemberNo(userId);
			mediaTab.setAutoLoad(forceRefresh);
			return mediaTab;
		}

		// Unreached while getCount returns 2, since the pager asks only for positions 0 and 1.
		default:
			return null;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		// Positions match getItem, so these casts hold: 0 is always an AlbumFragment and 1 a
		// ProfilePostFragment.
		if (position == 0)
			feedTab = (AlbumFragment) item;
		else if (position == 1)
			mediaTab = (ProfilePostFragment) item;
		return item;
	}

	/**
	 * 미디어 탭 표시
	 */
	public void setMediaTabVisible(boolean visible, boolean animation) {
		// Does nothing until the page exists and has a view; getView is null before the fragment's
		// view is created or after it is destroyed.
		if (mediaTab == null || mediaTab.getView() == null)
			return;

		if (visible) {
			/**
			 * 애니메이션
			 */
			if (animation) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.tab_fade_in_200);
				mediaTab.getView().startAnimation(anim);
			}

			mediaTab.getView().setVisibility(View.VISIBLE);
		} else {
			/**
			 * 애니메이션
			 */
			if (animation) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.tab_fade_out_200);
				mediaTab.getView().startAnimation(anim);
			}

			mediaTab.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * 피드 탭 표시
	 */
	public void setFeedTabVisible(boolean visible, boolean animation) {
		// Same guard as the media page, applied to the album page.
		if (feedTab == null || feedTab.getView() == null)
			return;

		if (visible) {
			/**
			 * 애니메이션
			 */
			if (animation) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.tab_fade_in_200);
				feedTab.getView().startAnimation(anim);
			}

			feedTab.getView().setVisibility(View.VISIBLE);
		} else {
			/**
			 * 애니메이션
			 */
			if (animation) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.tab_fade_out_200);
				feedTab.getView().startAnimation(anim);
			}

			feedTab.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * 미디어 탭 특정 아이템 선택
	 */
	public void selectMediaItem(int position) {
		if (mediaTab != null)
			mediaTab.getGridView().setSelection(position);
	}

	/**
	 * 피드 탭 특정 피드 선택
	 */
	public void selectFeedItem(int position) {
		if (feedTab != null)
			feedTab.getListView().setSelection(position);
	}

	/**
	 * 탭들을 다시 시작
	 */
	public void resumeTabs() {
		// Calls onRetry on each page that exists, the post page first.
		if (mediaTab != null)
			mediaTab.onRetry();
		if (feedTab != null)
			feedTab.onRetry();
	}

	/**
	 * 탭들을 일시 정지
	 */
	public void pauseTabs() {
		if (mediaTab != null)
			mediaTab.onSearch();
		if (feedTab != null)
			feedTab.onSearch();
	}

	/**
	 * 탭들을 다시 로딩
	 */
	public void reloadTabs() {
		if (mediaTab != null)
			mediaTab.onScrollToTop();
		if (feedTab != null)
			feedTab.onScrollToTop();
	}

	/**
	 * 탭들을 숨김
	 */
	public void hideTabs() {
		if (mediaTab != null)
			mediaTab.loadFirstPage();
		if (feedTab != null)
			feedTab.reloadAlbums();
	}

	/**
	 * 탭들을 해제
	 */
	public void releaseTabs() {
		if (mediaTab != null)
			mediaTab.onRefresh2();
		if (feedTab != null)
			feedTab.onRefresh2();
	}

	/**
	 * 특정 탭 새로고침
	 */
	public void refreshTab(int tabIndex) {
		// Index 0 is the album page and 1 the post page, as in getItem; other indices do nothing.
		switch (tabIndex) {
		case 0:
			feedTab.onResumeHook();
			break;
		case 1:
			mediaTab.onResumeHook();
			break;
	}
	}

	/**
	 * 프로그레스바 표시 설정
	 */
	public void setLoading(boolean loading) {
		if (mediaTab != null)
			mediaTab.onVisibilityChanged(loading);
		if (feedTab != null)
			feedTab.onVisibilityChanged(loading);
	}

	/**
	 * 강제 새로고침 사용
	 */
	public void enableForceRefresh() {
		// One-way: nothing in this class sets forceRefresh back to false.
		forceRefresh = true;
	}

	/**
	 * 피드 로딩
	 */
	public void setFeedLoading(boolean loading) {
		if (feedTab != null)
			feedTab.setAllFollowState(loading);
	}

	/**
	 * 탭 개수
	 */
	@Override
	public int getCount() {
		// Fixed page count; getItem and instantiateItem handle exactly positions 0 and 1.
		return 2;
	}
}
