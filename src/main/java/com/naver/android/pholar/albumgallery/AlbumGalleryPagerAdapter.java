/*
 * Supplies the two pages of the album gallery pager: position 0 is an AlbumGalleryListFragment and
 * position 1 an AlbumGalleryGridFragment. Both are wired to the parent AlbumGalleryFragment and
 * the same member and album. The adapter keeps a reference to the latest fragment built for each
 * page. Its public helpers act on those references and do nothing for a page not yet built.
 */
package com.naver.android.pholar.albumgallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.grid.AlbumGalleryGridFragment;
import com.naver.android.pholar.albumgallery.list.AlbumGalleryListFragment;

public class AlbumGalleryPagerAdapter extends FragmentStatePagerAdapter {

	private BaseActivity activity;
	private AlbumGalleryFragment parentFragment;
	private long memberNo;
	private long albumNo;
	private int orderType;
	
	/**
	 * Hold whichever fragment getItem most recently created for each position, and stay null until
	 * then.
	 */
	private AlbumGalleryListFragment orderTab = null;
	private AlbumGalleryGridFragment albumTab= null;
	
	public AlbumGalleryPagerAdapter(BaseActivity activity, AlbumGalleryFragment parentFragment, FragmentManager fm, long memberNo, long albumNo, int orderType) {
		super(fm);
		
		this.activity = activity;
		this.parentFragment = parentFragment;
		
		this.memberNo = memberNo;
		this.albumNo = albumNo;
		this.orderType = orderType;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0: {
	        orderTab = new AlbumGalleryListFragment();
	        orderTab.setCallback(parentFragment);
			orderTab.setMemberNo(memberNo);
			orderTab.setAlbumNo(albumNo);
			// The order type is passed on as the list tab's restore position.
			orderTab.setRestorePosition(orderType);
			return orderTab;
		}
		case 1: {
			albumTab = new AlbumGalleryGridFragment();
			albumTab.setGalleryListener(parentFragment);
			albumTab.setOwnerMemberNo(memberNo);
			albumTab.setAlbumNo(albumNo);
			return albumTab;
		}
		default:
			return null;
		}
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	/**
	 * Starts a fade animation loaded from the anim resource and then sets the visibility directly,
	 * so the final state does not wait on the animation. The tab's view must already exist,
	 * because getView is used without a check.
	 */
	public void setOrderTabVisible(boolean visible, boolean animate) {
		if(orderTab != null) {
			if(visible) {
				if(animate) {
					orderTab.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_in_200));
				}
				orderTab.getView().setVisibility(View.VISIBLE);
			} else {
				if(animate) {
					orderTab.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_out_200));
				}
				orderTab.getView().setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Same fade-then-set pattern as setOrderTabVisible, applied to the grid tab.
	 */
	public void setAlbumTabVisible(boolean visible, boolean animate) {
		if(albumTab != null) {
			if(visible) {
				if(animate) {
					albumTab.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_in_200));
				}
				albumTab.getView().setVisibility(View.VISIBLE);
			} else {
				if(animate) {
					albumTab.getView().startAnimation(AnimationUtils.loadAnimation(activity, R.anim.tab_fade_out_200));
				}
				albumTab.getView().setVisibility(View.GONE);
			}
		}
	}
	
	public void refreshTabs() {
		if(orderTab != null) {
			orderTab.onRefresh2();
		}
		if(albumTab != null) {
			albumTab.onRefresh2();
		}
	}
	
	public void pauseTabs() {
		if(orderTab != null) {
			orderTab.reload();
		}
		if(albumTab != null) {
			albumTab.reloadPosts();
		}
	}
	
	public void destroyTabs() {
		if(orderTab != null) {
			orderTab.onResumeHook();
		}
		if(albumTab != null) {
			albumTab.onResumeHook();
		}
	}
	
}
