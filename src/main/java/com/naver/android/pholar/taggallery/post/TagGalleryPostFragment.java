/*
 * Shows a tag's posts in a grid with a blank header gap, a loading footer and pull-to-refresh, and
 * keeps a header layout and the activity's bottom bar in step with scrolling. It owns the post
 * list and cursor shared with PostGridAdapter and PostListLoader, and the loader calls back
 * onLoadFinished, showEmptyView, hideEmptyView and setRefreshing as responses arrive. Pages load
 * on first view, on reaching the grid's end and on refresh, either by swipe after a delay or by
 * onRefresh2, which event-bus events also trigger. setTagName must be called before onCreate,
 * which hands tagName to the adapter, and setHeaderView before the grid scrolls, since onScroll
 * uses the header.
 */
package com.naver.android.pholar.taggallery.post;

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
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.taggallery.TagGalleryFragment;
import com.naver.android.pholar.util.DisplayUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Map;

public class TagGalleryPostFragment extends BaseFragment{

    private final String TAG = "TagGalleryPostFragment";
    
    private ArrayList<Post> posts;
    private GridViewWithHeaderAndFooter gridView;
    private SwipeRefreshLayout refreshLayout;
    private TagGalleryFragment header;
    private PostGridAdapter gridAdapter;
    private PostListLoader loader;
    private String tagName;
    private View footerView;
    private LinearLayout loadingView;
    private RelativeLayout rootLayout;
    private boolean initialized = false;
    private boolean refreshing = false;
    /**
     * false means a next page exists and no request is pending; the scroll handler sets it true
     * before requesting, so reaching the end triggers one request per page, and onLoadFinished
     * sets it again.
     */
    private boolean canLoadMore = true;

    /** lastPostMemberNo + lastPostNo is sent as a cursor to the server. 
     * Their values will be changed when new page of items are loaded from the server. */
    public  long lastPostMemberNo = 0;
    public  long lastPostNo = 0;
    /** Loading threshold. It should be increased as the list grew. */
    private int lastItemCount = 0;
    /**
     * Value of first visible position plus visible count at which the bottom bar is kept visible;
     * 999999 keeps it out of reach until the last page has loaded.
     */
    private int loadThreshold = 999999;
    
    public TagGalleryPostFragment() {
        screenName = "TagGalleryPostFragment";
    }
    
    public void onTagChanged(String oldTagName, String newTagName){
    }

    
    
    
    private void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
        // The footer's progress view must have an AnimationDrawable background, or this cast
        // fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        animationDrawable.start();
    }
    
    private void hideLoading(){
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        animationDrawable.stop();
        loadingView.setVisibility(View.GONE);
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        posts   = new ArrayList<Post>();
        // The adapter copies tagName now; a later setTagName does not reach it.
        gridAdapter = new PostGridAdapter(activity, this, posts, tagName);
        loader = new PostListLoader(activity, gridAdapter, this);
        // Register for onEvent() callbacks.
        app.getEventBus().register(this);

    }

    
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_taggallery_post, container, false);
        
        refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.tp_swiperefreshlayout); 
        refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        refreshLayout.setProgressViewOffset(false, LayoutConstants.WIDTH_SMALL,LayoutConstants.WIDTH_MEDIUM);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Swipe refresh reloads through PostLoadTask, which waits off the UI
                        // thread before resetting the list.
                        new PostLoadTask().execute();
                    }
                }
                );

        gridView = (GridViewWithHeaderAndFooter) rootLayout.findViewById(R.id.tp_multilistview);
        // Blank headerView on the top
        View headerView = new View(activity);
        // A blank 162dp header keeps the first row of posts below a fixed gap at the top of the
        // grid.
        AbsListView.LayoutParams headerViewParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(162.0F));
        headerView.setLayoutParams(headerViewParam);
        gridView.addHeaderView(headerView);
        
        //Load more layout on the bottom
        footerView = inflater.inflate(R.layout.fragment_common_footer, container,false); 
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is not selectable and holds the loading animation.
        gridView.addFooterView(footerView, null, false);
        loadingView = (LinearLayout) footerView.findViewById(R.id.fcf_progressbar);
        
        
        gridView.setAdapter(gridAdapter);
        gridView.setOnScrollListener(new OnScrollListener() {
            // First visible position from the previous onScroll call, used to tell the scroll
            // direction.
            int previousFirstVisible = 0;
            int childTop;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisIdx, int cntVisible, int cntTotal) {

                // Nothing below runs unless the header reports page 1 as current.
                if ( header.getCurrentPage() != 1 ){
                    return;
                }
                
                if (gridView.getChildAt(0) != null){
                    childTop = gridView.getChildAt(0).getTop();
                    if (firstVisIdx == 0){
                        // While the first row is visible its top offset becomes the header's
                        // height, so the header shrinks as the grid scrolls up.
                        header.getHeaderLayout().setHeight(childTop); 
                    }
                    if (childTop==0){
                        header.getHeaderLayout().setInfoAlpha(1);
                    }
                }
                
                // With the first visible position between 1 and 10 the header is collapsed;
                // further down it is left as it is.
                if (firstVisIdx > 0 && firstVisIdx < 11){
                    header.getHeaderLayout().collapse();
                }
                
                if ( view.getId() == gridView.getId() ) {
                    
                    int currentFirstVisibleItem = gridView.getFirstVisiblePosition();        
                    // Scrolling down hides the bottom bar unless the view has reached
                    // loadThreshold; scrolling up always shows it.
                    if(currentFirstVisibleItem > this.previousFirstVisible) {
                        // 리스트 아래로 스크롤링
                        if ( firstVisIdx + cntVisible < loadThreshold ){
                            activity.setBottomBarVisible(false);
                        }
                    } else if(currentFirstVisibleItem < this.previousFirstVisible) {
                        // 리스트 위로 스크롤링
                        activity.setBottomBarVisible(true);
                    }
                    this.previousFirstVisible = currentFirstVisibleItem;
                }
                
                if (!canLoadMore){
                    // Requests the next page once the last row is in view: with 30 items and 12
                    // visible, firstVisIdx 18 qualifies. cntTotal > 0 keeps an empty grid from
                    // triggering a load.
                    if (firstVisIdx >= cntTotal-cntVisible && cntTotal > 0){
                        canLoadMore = true;
                        showLoading();
                        loader.loadPosts(tagName, false);
                    }
                }
                // Remembered for onLoadFinished, which adds the last page's size to it.
                lastItemCount = cntTotal;
                if (firstVisIdx + cntVisible >= loadThreshold) {
                    activity.setBottomBarVisible(true);
                }
            }
        });

        // Only an active activity starts the first load; otherwise swipe refresh stays disabled.
        if ( ActivityPauser.isActive() ){
            loader.loadPosts(tagName, true);
            showLoading();
        }else{
            refreshLayout.setEnabled(false);
        }
        
        return rootLayout;
    }
    
    
    
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Pager에 안 보일 때는 새로고침 막고, 로딩도 꺼줌
        if (!isVisible) {
            // Leaving the pager stops the loading animation and blocks swipe refresh; coming back
            // only re-enables refresh.
            hideLoading();
            refreshLayout.setEnabled(false);
        }else{
            refreshLayout.setEnabled(true);
        }
    }
    
    
    /**
     * isFinished true stops scroll loading and sets loadThreshold to the count last seen by
     * onScroll plus this page's items, e.g. 40 + 12 = 52; when onScroll has not run since the add,
     * that sum is the new total. false re-arms the scroll trigger.
     */
    public void onLoadFinished(boolean isFinished, int itemCount){
        if ( isFinished ){
            canLoadMore = true;
            loadThreshold = lastItemCount + itemCount;
        }else{
            canLoadMore = false;
        }
        hideLoading();
    }

    public GridViewWithHeaderAndFooter getGridView() {
        return gridView;
    }
    
    
    @Override
    public void onResumeHook() {
        // Each resume scrolls the grid back to the top.
        gridView.setSelection(0);
    }    

    @Override
    public void onRefresh2() {
        // Resets paging, empties the shared list and reloads the first page with the footer loader
        // shown; the bottom bar is shown from a runnable posted to the grid, after the current
        // message.
        canLoadMore = true;
        loadThreshold = 999999;
        posts.clear();
        gridAdapter.clear();
        gridAdapter.notifyDataSetInvalidated();
        showLoading();
        loader.loadPosts(tagName, true);
        
        gridView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }
    
    
    public void showEmptyView() {
        View empty = rootLayout.findViewById(R.id.tp_empty);
        Animation fadeIn = AnimationUtils.loadAnimation(activity,R.anim.bitmap_fade_in_200);
        empty.startAnimation(fadeIn);
        empty.setVisibility(View.VISIBLE);
    }
    
    public void hideEmptyView() {
        rootLayout.findViewById(R.id.tp_empty).setVisibility(View.GONE);
    }
    
    
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    
    
    /**
     * Swipe-refresh path: marks refreshing, sleeps 700 ms on a background thread, then on the UI
     * thread does the same reset as onRefresh2 but ends the swipe spinner instead of showing the
     * footer loader.
     */
    private class PostLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshing = true;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            return delayBeforeRefresh(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            resetAndReload(result);
        }

        protected Void delayBeforeRefresh(Void ... arg){
            try {
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        protected void resetAndReload(Void result) {
            super.onPostExecute(result);
            canLoadMore = true;
            loadThreshold = 999999;
            posts.clear();
            gridAdapter.clear();
            gridAdapter.notifyDataSetInvalidated();
            loader.loadPosts(tagName, true);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });

        }

    };
    
    
    @Override
    public void onEvent(Map<String,Object> eventMap){
        
        // Only the "enp", "emp" and "edp" events are handled; the first two reload the whole list
        // and "edp" removes the post whose number is stored under "postNo".
        if ( ! ("enp".equals(eventMap.get("event")))
                && ! ("emp".equals(eventMap.get("event")))
                && ! ("edp".equals(eventMap.get("event")))){
            
            return;
            
        }else if ( "enp".equals(eventMap.get("event")) ) {
            onRefresh2();

        }else if ( "emp".equals(eventMap.get("event")) ) {
            onRefresh2();
            
        }else if ( "edp".equals(eventMap.get("event")) ) {
            // The map must hold a Long under "postNo"; the cast unboxes it.
            long deletedPostNo = (Long)eventMap.get("postNo");
            removePost(deletedPostNo);
        }
    }
    
    
    
    /** Remove the post from backing ArrayList and refresh the view. */
    public void removePost(long deletedPostNo){
        // Only the first post with that number is removed; unknown numbers are ignored.
        int idx = findPostIndex(deletedPostNo);
        if ( idx > -1 ){
            posts.remove(idx);
            gridAdapter.notifyDataSetChanged();
            
            // Removing the last post shows the same empty view used for an empty first page.
            if ( posts.size() == 0 ){
                showEmptyView();
            }
        }
    }
    
    /**
     * Linear scan over the shared list; returns -1 when no post has that number.
     */
    private int findPostIndex(long postNo) {
        for ( int i=0; i<posts.size(); i++){
            if ( posts.get(i).postNo == postNo ){
                return i;
            }
        }
        return -1;
    }
    
    public void setHeaderView(TagGalleryFragment headerView) {
        this.header = headerView;
    }


    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so events stop once the fragment is destroyed.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }
    

    public void setRefreshing(boolean isRefreshing) {
        this.refreshing = isRefreshing;
    }
}
