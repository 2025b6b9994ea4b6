/*
 * Shows the albums a member follows as a paged list inside the parent FollowingFragment's pager,
 * with an empty-state panel and a footer spinner. onCreate copies the member number and profile
 * flag from the parent, so setParentFragment must run first, then builds the adapter and the
 * loader around one albums list. Scrolling to the end asks the loader for the next page, and the
 * loader answers through onPageLoaded or showEmptyView, which reopen or keep closed the isLoading
 * gate and push the total to the parent's tab label. Event-bus maps with "ecfa" or "ecaa" patch
 * one row's follow or alarm flag in place, or reload from the first page when the album is not in
 * the list.
 */
package com.naver.android.pholar.profile.following;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.recommend.RecommendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FollowingAlbumFragment extends BaseFragment {
	
	private final String tag = "FollowingUserFragment";
	
    /** 데이터 로딩 여부 */
    boolean isLoading = true;
    
    private RelativeLayout rootView;
    private RelativeLayout noDataView;
    
    private ListView listView;
    /**
     * Passed to the adapter constructor and searched by indexOfAlbum; onRefresh2 clears it
     * together with the adapter.
     */
    private ArrayList<Album> albums;
    private FollowingAlbumAdapter albumAdapter;
    private FollowingAlbumLoader loader;
    private long memberNo = 0;
    
    private View footerProgress;
    private ImageView footerSymbol;
    
	private FollowingFragment parentFragment;
	
	/**
	 * Last total reported by the loader, then moved by one on each updateFollowingCount call.
	 */
	private int followingCount;
    
    private boolean isMyProfile = false;
    
	public FollowingAlbumFragment() {
		screenName = tag;
		enabled = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// parentFragment must already be set; if it is null, this line throws
    	// NullPointerException.
    	memberNo = parentFragment.getMemberNo();
    	isMyProfile = parentFragment.isMyProfile();
    	
        albums = new ArrayList<Album>();
        albumAdapter = new FollowingAlbumAdapter(activity, albums, this);
        // The adapter is built first because the loader receives it and adds each parsed album to
        // it.
        loader = new FollowingAlbumLoader(activity, albumAdapter, this, memberNo);

        // Registration lasts until onDestroy, so onEvent can arrive at any time in between.
        app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		rootView =  (RelativeLayout) inflater.inflate(R.layout.fragment_following_list, parent, false);
		
        noDataView = (RelativeLayout) rootView.findViewById(R.id.ffl_nodata);
        
        listView = (ListView) rootView.findViewById(R.id.ffl_listview);
        listView.setDividerHeight(0);
        
        View footerView = inflater.inflate(R.layout.fragment_common_footer, parent, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable (isSelectable false) and is added before setAdapter, which
        // older ListView versions require for footers.
        listView.addFooterView(footerView, null, false);
        
        footerProgress = footerView.findViewById(R.id.fcf_progressbar);
        footerSymbol = (ImageView) footerView.findViewById(R.id.fcf_symbol);
        
        listView.setAdapter(albumAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // Fires once the last visible row reaches the end: with totalCount 20 (footer
                // included) and visibleCount 6, firstVisible 14 gives 14 >= 14. totalCount > 0
                // excludes the empty list, where 0 >= 0 would hold. isLoading is set before the
                // request so later onScroll calls do not request the same page again.
                if (!isLoading && firstVisible >= totalCount - visibleCount && totalCount > 0) {
                	isLoading = true;

                	startFooterProgress();
                	loader.loadPage(false);
                }
            }
        });

        // The spinner runs from the start, while the first page is still pending.
        showFooterProgress();
        
        return rootView;
	}
	
    public void reload() {
    	// Restarts from the first page; its answer replaces the current rows.
    	loader.loadPage(true);
    }

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		// Only the spinner is hidden; a request already sent still completes and calls
		// onPageLoaded.
		if (! isVisible) {
			hideFooterProgress();
		}
	}
	
	public void showEmptyView() {
		// Called by the loader when the first page reports a total of zero, so the tab label reads
		// 0.
		parentFragment.setAlbumCount(0);
		
		TextView textView = (TextView) rootView.findViewById(R.id.ffl_nodata_text);
		if (isMyProfile) {
			textView.setText(activity.getString(R.string.following_album_my_nodata));
			
			TextView btnRecommend = (TextView) rootView.findViewById(R.id.ffl_nodata_recommend);
			btnRecommend.setText(activity.getString(R.string.following_album_recommend));
			btnRecommend.setVisibility(View.VISIBLE);
			
			btnRecommend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Inside RecommendActivity the tab is switched in place; elsewhere
					// RecommendActivity is started with SINGLE_TOP and REORDER_TO_FRONT so a
					// running instance is brought forward, with "from" set to "album" only when
					// app.fromAlbum is non-null.
					if (activity instanceof RecommendActivity) {
						activity.reselectTab(false, 0,true, 0, true);
					} else {
						if (app.fromAlbum == null) {
							Intent intent = new Intent(activity, RecommendActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, RecommendActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("from", "album");
							activity.startActivity(intent);
						}
					}
				}
			});
		}else{
			textView.setText(activity.getString(R.string.following_album_nodata));
		}
	
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200);
		noDataView.startAnimation(anim);
		noDataView.setVisibility(View.VISIBLE);
	}
	
	public void onPageLoaded(boolean isLast, int followingCount) {
		this.followingCount = followingCount;
		parentFragment.setAlbumCount(this.followingCount);
		
		// After a reload that brings rows back, the empty panel is hidden again; a total of 0
		// leaves it as it is.
		if (this.followingCount > 0 && noDataView.getVisibility() == View.VISIBLE) {
			noDataView.setVisibility(View.GONE);
		}
		
		// On the last page the gate stays closed and the footer symbol replaces the spinner;
		// otherwise the gate reopens for the next scroll.
		if (isLast) {
			isLoading = true;
			
			hideFooterProgress();
			footerSymbol.setVisibility(View.VISIBLE);
		} else {
			isLoading = false;

			hideFooterProgress();
		}
	}

	public void setParentFragment(FollowingFragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	/**
	 * @return if it's my feed, return true otherwise false
	 */
	public boolean isMyProfile() {
		return isMyProfile;
	}
	
	/**
	 * Starts the animation even when the spinner was already visible. The background must be an
	 * AnimationDrawable, or the cast throws ClassCastException.
	 */
	private void showFooterProgress() {
		if (footerProgress == null) return;

		if (footerProgress.getVisibility() == View.GONE) {
			footerProgress.setVisibility(View.VISIBLE);
		}

		((AnimationDrawable) footerProgress.getBackground()).start();
	}
	
	/**
	 * Unlike showFooterProgress, the animation is started only when the spinner changes from
	 * hidden to visible.
	 */
	private void startFooterProgress() {
		if (footerProgress == null) return;
		
        if (footerProgress.getVisibility() != View.VISIBLE) {
            footerProgress.setVisibility(View.VISIBLE);
            ((AnimationDrawable) footerProgress.getBackground()).start();
        }
	}
	
	public void hideFooterProgress() {
		if (footerProgress == null) return;
		
        // Stop and hide happen only once; a second call on a hidden spinner does nothing.
        if (footerProgress.getVisibility() != View.GONE) {
        	((AnimationDrawable) footerProgress.getBackground()).stop();
            footerProgress.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The parent checks this flag in onPageSelected and onStop2 to decide whether to refresh the
	 * album tab.
	 */
	private void setAlbumPending(boolean isPending) {
		if (parentFragment != null) {
			parentFragment.albumPending = isPending;
		}
	}
	
	private void setUserPending(boolean isPending) {
		if (parentFragment != null) {
			parentFragment.userPending = isPending;
		}
	}
	
	/**
	 * true adds one and false removes one, then the parent label is rewritten; for example a total
	 * of 5 followed by a follow shows 6.
	 */
	public void updateFollowingCount(boolean isManage) {
		if (isManage) {
			followingCount ++;
		} else {
			followingCount --;
		}
		
		parentFragment.setAlbumCount(followingCount);
	}

	@Override
	public void onEvent(Map<String, Object> data) {
		// A follow change marks the user tab as pending, so that list reloads when it is next
		// selected or when the parent stops. Each key must hold the boxed type cast here, or the
		// cast or unboxing throws.
		if ("ecfa".equals(data.get("event"))) {
			setUserPending(true);
			
			long memberNo = (Long) data.get("memberNo");
			long albumNo = (Long) data.get("albumNo");
			boolean isManage = (Boolean) data.get("isFollow");

			updateFollowing(memberNo, albumNo, isManage);
		} else if ("ecaa".equals(data.get("event"))) {
			boolean isAlarm = (Boolean) data.get("status");
			long memberNo = (Long) data.get("memberNo");
			long albumNo = (Long) data.get("albumNo");
			
			updateAlarm(memberNo, albumNo, isAlarm);
		}
	}
	
	public void updateAlarm(long memberNo, long albumNo, boolean isAlarm) {
		// A matching flag returns early. A changed flag triggers a redraw only when the row is
		// between the first and last visible positions, and an album not in the list causes a full
		// reload through onRefresh2.
		int index = indexOfAlbum(albumNo); 
		if (index > -1) {
			if (isAlarm == albums.get(index).isAlarm) {
				return;
			}
			
			albums.get(index).isAlarm = isAlarm;
			
			int firstVisibleIndex = listView.getFirstVisiblePosition();
			int lastVisibleIndex = listView.getLastVisiblePosition();
			
			if (index >= firstVisibleIndex && index <= lastVisibleIndex) {
				albumAdapter.notifyDataSetChanged();
			}
		} else {
			onRefresh2();
		}
	}
	
	public void updateFollowing(long memberNo, long albumNo, boolean isManage) {
		// Same steps as updateAlarm, applied to the isFollowing flag.
		int index = indexOfAlbum(albumNo); 
		if (index > -1) {
			if (isManage == albums.get(index).isFollowing) {
				return;
			}
			
			albums.get(index).isFollowing = isManage;
			
			int firstVisibleIndex = listView.getFirstVisiblePosition();
			int lastVisibleIndex = listView.getLastVisiblePosition();
			
			if (index >= firstVisibleIndex && index <= lastVisibleIndex) {
				albumAdapter.notifyDataSetChanged();
			}
		} else {
			onRefresh2();
		}
	}
	
	@Override
	public void onRefresh2() {
		// The gate closes before the lists are emptied so the scroll listener cannot request a
		// page while the first page is on its way. loadPage(true) resets the loader's row cursor,
		// and the album-pending flag is cleared because this tab now holds fresh data.
		isLoading = true;
		
		albums.clear();
		
		albumAdapter.clear();
		albumAdapter.notifyDataSetInvalidated();
		
		startFooterProgress();
		
		loader.loadPage(true);
		
		setAlbumPending(false);
	}
	
	/**
	 * Linear scan that returns the first match, or -1 when no album has that albumNo.
	 */
	private int indexOfAlbum(long albumNo) {
		for (int i = 0; i < albums.size(); ++i) {
			if (albums.get(i).albumNo == albumNo) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public void onDestroy() {
        // An "ecfm" event is posted for other subscribers before this fragment leaves the bus.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event", "ecfm");
        app.getEventBus().post(data);

		app.getEventBus().unregister(this);
		super.onDestroy();
	}
}
