/*
 * Shows a paged list of albums under a spacer header and a progress footer, with AlbumLoader
 * filling the shared adapter. When the list scrolls to its end while not idle, the next page is
 * requested; AlbumLoader then calls onPageLoaded, which either re-arms paging or records the final
 * row limit. Scrolling also hides or shows the activity's bottom bar and resizes or collapses the
 * presenter's header. Pull-to-refresh, onRefresh2 and several event-bus events reset paging and
 * reload from the first page. setUrl must run before onCreate, where the loader captures the url,
 * and setPresenter before any scroll, since onScroll uses the presenter without a null check.
 */
package com.naver.android.pholar.taggallery.album;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.taggallery.TagGalleryFragment;
import com.naver.android.pholar.util.DisplayUtil;
import com.nhn.android.navernotice.NoticeHelper;

import java.util.ArrayList;
import java.util.Map;

public class AlbumFragment extends BaseFragment {

	private final String logTag = "TagGalleryAlbumFragment";

    private RelativeLayout rootView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout footerProgress;

    private AlbumAdapter adapter;
    private ArrayList<Album> albums;

    /**
     * While true, the scroll listener sends no page request; it becomes true when a request is
     * sent and only onPageLoaded with more pages left makes it false.
     */
    private boolean idle = true;
    /**
     * Total item count seen by the last onScroll call, header and footer included; onPageLoaded
     * adds the final page's size to it to get loadLimit.
     */
    private int loadedCount = 0;
    // Effectively unlimited until the last page has been loaded
    private int loadLimit   = 999999;

    private AlbumLoader loader;
    private TagGalleryFragment presenter;

    private String url;

    public AlbumFragment() {
        screenName = "TagGalleryAlbumFragment";
    }

    /**
     * The footer background must be an AnimationDrawable, or this cast throws.
     */
    private void showProgress() {
    	footerProgress.setVisibility(View.VISIBLE);
    	AnimationDrawable frameAnimation = (AnimationDrawable) footerProgress.getBackground();
		frameAnimation.start();
    }
    
    private void hideProgress() {
    	AnimationDrawable frameAnimation = (AnimationDrawable) footerProgress.getBackground();
		frameAnimation.stop();
		footerProgress.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albums = new ArrayList<Album>();
        // The adapter and this fragment share the albums list, so changes made through either are
        // seen by both.
        adapter = new AlbumAdapter(activity, albums);
        loader = new AlbumLoader(activity, adapter, this, url);

        // Registration lets onEvent receive bus events until onDestroy unregisters.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_taggallery_album, container, false);
        
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.ta_swiperefreshlayout);
        refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        refreshLayout.setProgressViewOffset(false, LayoutConstants.WIDTH_SMALL, LayoutConstants.WIDTH_MEDIUM);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new RefreshTask().execute();
            }
        });

        listView = (ListView)rootView.findViewById(R.id.ta_listview);
        listView.setDividerHeight(0);
        // A 163dp spacer header takes list position 0; onScroll reads its top offset to size the
        // presenter's header.
        View headerView = new View(activity);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(163.0F)));
        listView.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable and holds the paging progress animation.
        listView.addFooterView(footerView, null, false);
        footerProgress = (LinearLayout)footerView.findViewById(R.id.fcf_progressbar);

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

        	// First visible position from the previous callback, used to tell the scroll
        	// direction.
        	int lastFirstVisible = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            	// On any presenter page other than 0, this list does not touch the bottom bar or
            	// the header, and it does not trigger paging.
            	if (presenter.getCurrentPage() != 0) {
            		return;
            	}

                if (view.getId() == listView.getId()) {
                    final int curFirstVisible = listView.getFirstVisiblePosition();
                    // Scrolling down hides the bottom bar unless the rows up to loadLimit are
                    // already in view; scrolling up shows it again.
                    if (curFirstVisible > lastFirstVisible && 
                    		firstVisibleItem+visibleItemCount < loadLimit) {
                    	activity.setBottomBarVisible(false);
                    } else if (curFirstVisible < lastFirstVisible) {
                    	activity.setBottomBarVisible(true);
                    }
                    lastFirstVisible = curFirstVisible;
                }
                
                // While the spacer header is the first visible row, its top offset is passed on as
                // the presenter header's height.
                if (listView.getChildAt(0) != null && firstVisibleItem == 0) {
                    presenter.getHeaderLayout().setHeight(listView.getChildAt(0).getTop());
                }

                // Once the first visible position is between 1 and 9, the header is collapsed.
                if (firstVisibleItem > 0 && firstVisibleItem < 10) {
                    presenter.getHeaderLayout().collapse();
                }

                // With 22 items and 6 visible, this fires once firstVisibleItem reaches 16. idle
                // is set first so that further scroll callbacks do not send duplicate requests
                // before the answer arrives.
                if (!idle && firstVisibleItem >= totalItemCount - visibleItemCount &&
                        (totalItemCount > 0)) {
                    idle = true;
                    showProgress();
                    loader.loadAlbums(false);
                }

                loadedCount = totalItemCount;
                // When the visible rows reach the final limit, the bottom bar is shown, because
                // the list cannot scroll further down.
                if (firstVisibleItem+visibleItemCount >= loadLimit) {
                	activity.setBottomBarVisible(true);
                }
            }
        });

        showProgress();

        return rootView;
    }

    /**
     * Restarts at page 1 without clearing rows; AlbumLoader clears the adapter when the first page
     * answers.
     */
    public void reloadAlbums() {
        loader.loadAlbums(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // A hidden fragment stops the footer animation and disables pull-to-refresh.
        if (!visible) {
        	hideProgress();
            refreshLayout.setEnabled(false);
        }
        else {
            refreshLayout.setEnabled(true);
        }
    }

    /**
     * forceStop means there are no more pages or the load failed: idle stays true so scrolling
     * never requests again, and loadLimit is fixed. For example, 22 counted items plus a final
     * page of 5 gives 27; a failure passes 0, so the limit becomes the current count.
     */
    public void onPageLoaded(boolean forceStop, int addedCount) {
        if (forceStop) {
            idle = true;
            loadLimit = loadedCount + addedCount;
        }
        else {
            idle = false;
        }

        hideProgress();
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onRefresh2() {
        idle = true;
        loadedCount = 2;
        loadLimit = 999999;
        albums.clear();
        adapter.clear();
        adapter.notifyDataSetInvalidated();
        showProgress();
        loader.loadAlbums(true);

        listView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    /**
     * Shows the empty-state view with a fade-in, wires its guide link and hides the footer
     * progress.
     */
    public void showNoData() {
        final View noData = rootView.findViewById(R.id.ta_nodata);
        noData.findViewById(R.id.ta_no_album_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeHelper.openUrl(activity, PholarApiUrls.albumGuideUrl());
            }
        });

        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200);
        noData.startAnimation(fadeInAnimation);
        noData.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
    }

    public void setPresenter(TagGalleryFragment fragment) {
        this.presenter = fragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

	public void onPayloadChanged(String originalType, String originalValue) {

	}

    @Override
    public void onResumeHook() {
    	listView.setSelection(0);
    	listView.post(new Runnable() {
			@Override
			public void run() {
				activity.setBottomBarVisible(true);
			}
    	});
    }

    /**
     * Tells the presenter there is one album fewer; without a presenter nothing happens.
     */
    public void updatePresenter() {
    	if (presenter != null) {
    		presenter.decrementAlbumCount();
    	}
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onEvent(Map<String, Object> args) {
    	if("ecfu".equals(args.get("event"))){
    		onRefresh2();
    	} else if("ecfa".equals(args.get("event"))){
    		updateFollowState((long) args.get("albumNo"), (boolean) args.get("isFollow"));
    	} else if("ead".equals(args.get("event"))){
    		// The presenter's count is decremented only when the deleted album is actually in this
    		// list.
    		if(indexOfAlbum((long) args.get("albumNo")) > -1){
    			removeAlbum((long) args.get("albumNo"));
    			updatePresenter();
    		}
    	} else if("eau".equals(args.get("event"))){
    		reloadIfAlbumMatched((long) args.get("albumNo"));
    	} else if("enp".equals(args.get("event"))){
    		reloadIfAlbumFound((long) args.get("albumNo"));
    	} else if("eam".equals(args.get("event")) || "edp".equals(args.get("event"))){
    		onRefresh2();
    	} else if("eci".equals(args.get("event"))){
    		reloadIfOwnAlbumInserted();
    	} else if("ecn".equals(args.get("event"))){
    		reloadIfOwnAlbumChanged();
    	}
    }
    
    /**
     * Refreshes only when a loaded row belongs to the logged-in member.
     */
    private void reloadIfOwnAlbumInserted(){
    	if(indexOfOwnAlbum() > -1){
    		onRefresh2();
    	}
    }
    
    private void reloadIfOwnAlbumChanged(){
    	if(indexOfOwnAlbum() > -1){
    		onRefresh2();
    	}
    }
    
    /**
     * Linear scan returning the first row whose memberNo equals the session's member number, or -1
     * when none does.
     */
    private int indexOfOwnAlbum(){
    	for(int i=0;i<albums.size();i++){
    		if(albums.get(i).memberNo == LoginSession.getInstance().getMemberNo()){
    			return i;
    		}
    	}
    	return -1;
    }
    
    private void reloadIfAlbumFound(long albumNo){
    	if(indexOfAlbum(albumNo) > -1){
    		onRefresh2();
    	}
    }

    private void reloadIfAlbumMatched(long albumNo){
        if(indexOfAlbum(albumNo) > -1){
            onRefresh2();
        }
    }

    /**
     * Removing directly from albums works because the adapter reads the same list. Both counters
     * drop by one so that loadLimit still fits the shorter list.
     */
    private void removeAlbum(long albumNo){
    	int index = indexOfAlbum(albumNo);
    	if(index > -1){
    		albums.remove(index);
    		loadedCount--;
            loadLimit--;
    		adapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * Acts only when the state actually differs, so a repeated event does not count twice. With 10
     * followers, a follow makes 11, and an identical second event is ignored.
     */
    private void updateFollowState(long albumNo, boolean follow){
    	int index = indexOfAlbum(albumNo);
    	if(index > -1 && albums.get(index).isFollowing != follow){
    		albums.get(index).isFollowing = follow;
    		albums.get(index).followerCount += (follow ? 1 : -1);
    		adapter.notifyDataSetChanged();
    	}
    }

    /**
     * Linear scan by albumNo; returns -1 when the album is not loaded.
     */
    private int indexOfAlbum(long albumNo){
    	for(int i=0;i<albums.size();i++){
    		if(albums.get(i).albumNo == albumNo){
    			return i;
    		}
    	}
    	return -1;
    }

    @Override
    public void onDestroy(){
    	// Unregisters before the superclass teardown so that no bus event reaches a destroyed
    	// fragment.
    	app.getEventBus().unregister(this);
    	super.onDestroy();
    }

    /**
     * doInBackground sleeps 700 ms off the main thread, and an interruption is only printed.
     * onPostExecute runs on the UI thread, resets paging, reloads page 1 and stops the refresh
     * spinner in a posted runnable.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            idle = true;
            loadedCount = 2;
            loadLimit = 999999;
            albums.clear();
            adapter.clear();
            adapter.notifyDataSetInvalidated();
            loader.loadAlbums(true);

            listView.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });

        }
    }

}
