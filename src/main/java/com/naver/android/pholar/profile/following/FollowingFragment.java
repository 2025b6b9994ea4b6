/*
 * Hosts a two-page pager, with followed users on page 0 and followed albums on page 1, under a
 * header showing a count for each tab. memberNo and isMyProfile come from the arguments, and
 * memberNo falls back to the logged-in member when it is 0 or missing; the child fragments read
 * both through the getters. Children set albumPending and userPending to mark a tab for refresh,
 * and the pager refreshes that tab when it is next selected or when this fragment stops.
 * BaseFragment hooks are forwarded to the pager adapter: reload after the push animation, clear on
 * refresh, and visibility dispatch.
 */
package com.naver.android.pholar.profile.following;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.custom.PageTransformer;
import com.naver.android.pholar.custom.UnderlinePageIndicator;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;

import java.lang.reflect.Field;

public class FollowingFragment extends BaseFragment {
	
	private final String tag = "FollowingFragment";
	/**
	 * Public so the child fragments and the pager adapter can set and clear them directly.
	 */
	public boolean albumPending;
	public boolean userPending;
	
	private View rootView;

	private View albumTab;
	private TextView albumCountView;
	
	private View userTab;
	private TextView userCountView;

	private ViewPager viewPager;
	private FollowingPagerAdapter pagerAdapter;
	private long memberNo;
    private boolean isMyProfile;
	
	public FollowingFragment() {
		screenName = tag;
		enabled = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
        if (bundle != null) {
        	memberNo = bundle.getLong("memberNo");
            isMyProfile = bundle.getBoolean("isMyProfile");
        }
        
        // getLong returns 0 for a missing key, so both a missing argument and an explicit 0 mean
        // the logged-in member.
        if (memberNo == 0) {
        	memberNo = LoginSession.getInstance().getMemberNo();
        }
        
        // Built in onCreate so it exists before the view and before onVisibilityChanged can
        // forward to it.
        pagerAdapter = new FollowingPagerAdapter(this);
	}
	
	@Override
	public void onResumeHook() {
		// viewPager is assigned in onCreateView, so this requires the view to exist.
		pagerAdapter.notifyPageSelected(viewPager.getCurrentItem());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_following, parent, false);
	
        View mHead = rootView.findViewById(R.id.following_header);
        // Tapping the header runs the same page-selected notification as a resume.
        mHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onResumeHook();
            }
        });
        
		rootView.findViewById(R.id.following_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
		
		albumTab = rootView.findViewById(R.id.following_album_tab);
		albumCountView = (TextView) rootView.findViewById(R.id.following_album_count);
		userTab = rootView.findViewById(R.id.following_user_tab);
		userCountView = (TextView) rootView.findViewById(R.id.following_user_count);
		
		albumTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album tab maps to page 1 and the user tab to page 0, matching the positions
				// in the pager adapter's getItem.
				viewPager.setCurrentItem(1, true);
				StatLogger.logClick(NClicks.FOLLOWING_TAB_ALBUM);
			}
		});
		
		// The user tab starts selected because the pager opens on page 0.
		userTab.setSelected(true);
		userTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0, true);
				StatLogger.logClick(NClicks.FOLLOWING_TAB_USER);
			}
		});

		viewPager = (ViewPager) rootView.findViewById(R.id.following_viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		// With only two pages, a limit of 1 keeps both child fragments alive, so the adapter's
		// references to them stay filled.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageTransformer(false, new PageTransformer());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) { }
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageSelected(int position) {
				albumTab.setSelected(position == 1);
				userTab.setSelected(position == 0);
				
				// Only a tab marked pending is refreshed; for example, after a follow change in
				// the album list sets userPending, switching to page 0 runs the user fragment's
				// onRefresh2.
				if ((albumPending && position == 1) || (userPending && position == 0)) {
					pagerAdapter.onTabSelected(position);
				}
			}
		});
		
		UnderlinePageIndicator indicator = (UnderlinePageIndicator) rootView.findViewById(R.id.following_viewpager_indicator);
		indicator.setViewPager(viewPager);
		indicator.setFades(false);
		indicator.setBarWidth(DisplayUtil.dpToPx(60.0F));
        indicator.setSelectedColor(Color.parseColor("#5A56EC"));
        
		viewPager.setCurrentItem(0);
		
		return rootView;
	}

	@Override
	protected void onAnimationEnd2(boolean isPushed) {
        // Both children reload their first page once the push or pop animation ends.
        pagerAdapter.refreshAll();
	}
	
	@Override
	public void onRefresh2() {
		pagerAdapter.clearAll();
	}
	
	@Override
	public void onStop2() {
		super.onStop2();
		
		// Pending tabs are refreshed on stop even if they are not the selected page.
		if (albumPending) {
			pagerAdapter.onTabSelected(1);
		}
		
		if (userPending) {
			pagerAdapter.onTabSelected(0);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();

        // Clear the support library's child fragment manager so it is not reused after detach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Missing or inaccessible fields are rethrown unchecked, so detaching fails loudly
            // instead of continuing.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		if (pagerAdapter != null) {
			pagerAdapter.dispatchVisibility(isVisible);
		}
	}

    public void setAlbumCount(int count) {
    	// The count views are null until onCreateView, so counts reported earlier are dropped.
    	if (albumCountView != null) {
    		albumCountView.setText(PostTextUtils.abbreviateCount(count));
    	}
    }
    
    public void setUserCount(int count) {
    	if (userCountView != null) {
    		userCountView.setText(PostTextUtils.abbreviateCount(count));
    	}
    }
    
    public long getMemberNo() {
    	return memberNo;
    }
    
	/**
	 * @return if it's my feed, return true otherwise false
	 */
	public boolean isMyProfile() {
		return isMyProfile;
	}
}
