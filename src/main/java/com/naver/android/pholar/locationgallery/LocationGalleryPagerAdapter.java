/*
 * Supplies the two pages of the location gallery: position 0 is a LocationGalleryMapFragment and
 * position 1 a LocationGalleryPostingFragment, both set up from the location data given to the
 * constructor. It keeps a reference to the newest page of each kind that getItem built. The parent
 * fragment calls its helpers to switch page visibility, scroll the list and pass its own events on
 * to the pages; all but foldTab skip a page that is still null.
 */
package com.naver.android.pholar.locationgallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;

public class LocationGalleryPagerAdapter extends FragmentStatePagerAdapter
{
	private BaseActivity context;
	private LocationGalleryFragment fragment;

	private double latitude;
	private double longitude;
	private String locationCode;
	private boolean useNaverMap;

	/**
	 * Reassigned every time getItem builds a page, so they point at the newest instances and stay
	 * null until then.
	 */
	private LocationGalleryPostingFragment listFragment = null;
	private LocationGalleryMapFragment mapFragment = null;

	public LocationGalleryPagerAdapter(BaseActivity activity, LocationGalleryFragment parentFragment, FragmentManager fm,
									   String locationCode, double latitude, double longitude, boolean useNaverMap)
	{
		super(fm);

		this.context = activity;
		this.fragment = parentFragment;
		this.locationCode = locationCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.useNaverMap = useNaverMap;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Positions other than 0 and 1 return null; getCount keeps the pager to those two.
		Fragment fragment = null;
		switch (position) {
			case 0:
				mapFragment = new LocationGalleryMapFragment();
				mapFragment.setParentFragment(this.fragment);
				mapFragment.setLocation(latitude, longitude);
				// Set straight on the fields; the map fragment saves them itself to survive
				// recreation.
				mapFragment.useNaverMap = useNaverMap;
				mapFragment.placeId = locationCode;

				fragment = mapFragment;
				break;
			case 1:
				listFragment = new LocationGalleryPostingFragment();
				listFragment.setCallback(this.fragment);
				listFragment.setLocationKey(locationCode);

				fragment = listFragment;
				break;

			default:
				break;
		}

		return fragment;
	}
	
	@Override
	public int getCount()
	{
		return 2;
	}

	public void setListVisible(boolean visible)
    {
		if (listFragment != null) {
            if (visible) {
                // Assumes the page's view exists once the fragment reference is set; the fade
                // starts before the visibility change so it plays on the view.
                listFragment.getView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.tab_fade_in_200));
                listFragment.getView().setVisibility(View.VISIBLE);
            }
            else {
                listFragment.getView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.tab_fade_out_200));
                listFragment.getView().setVisibility(View.GONE);
            }
        }
    }

	public void setMapVisible(boolean visible)
    {
		if (mapFragment != null) {
            if (visible) {
				mapFragment.getView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.tab_fade_in_200));
				mapFragment.getView().setVisibility(View.VISIBLE);
            }
            else {
				mapFragment.getView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.tab_fade_out_200));
				mapFragment.getView().setVisibility(View.GONE);
            }
        }
    }

	/**
	 * i is the grid position passed to setSelection; 0 shows the first post.
	 */
	public void scrollListTo(int i) {
		if (listFragment != null) {
			listFragment.getGridView().setSelection(i);
		}
	}


	/**
	 * Each of these three forwards to both existing pages under another name: onPause to onRetry,
	 * onResume to onSearch and onStop to onScrollToTop.
	 */
	public void onPause() {
		if (listFragment != null) {
			listFragment.onRetry();
		}
		if (mapFragment != null) {
			mapFragment.onRetry();
		}
	}

	public void onResume() {
		if (listFragment != null) {
			listFragment.onSearch();
		}
		if (mapFragment != null) {
			mapFragment.onSearch();
		}
	}

	public void onStop() {
		if (listFragment != null) {
			listFragment.onScrollToTop();
		}
		if (mapFragment != null) {
			mapFragment.onScrollToTop();
		}
	}

	/**
	 * Unlike the other helpers there is no null check, so the page at position must already have
	 * been built.
	 */
	public void foldTab(int position) {
		switch (position) {
			case 0:
				//map fragment
				mapFragment.onResumeHook();
				break;
			case 1:
				listFragment.onResumeHook();
				break;
			default:
				break;
		}
	}

	/**
	 * Passes the parent's visibility to both pages that exist.
	 */
	public void setUserVisible(boolean visible) {
		if (listFragment != null) {
			listFragment.onVisibilityChanged(visible);
		}
		if (mapFragment != null) {
			mapFragment.onVisibilityChanged(visible);
		}
	}
}
