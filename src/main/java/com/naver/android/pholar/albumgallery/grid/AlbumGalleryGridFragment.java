/*
 * Shows one album's posts in a scrolling grid with a header and a footer spinner, loading them
 * page by page through PostPageLoader into the posts list it shares with PostGridAdapter. The
 * loader reports back through onPageLoaded, showNoData and hideNoData. A scroll listener asks for
 * the next page when the last row is in view and hasNextPage is false, and also drives the gallery
 * header and the activity's bottom bar. Swipe-to-refresh and event-bus events either reset the
 * state and reload from page 1 or drop single posts from the list. The setters for listener, owner
 * and album must run before onCreate, which hands their values to the adapter and loader.
 */
package com.naver.android.pholar.albumgallery.grid;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.albumgallery.AlbumGalleryFragment;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.login.LoginSession;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Map;

public class AlbumGalleryGridFragment extends BaseFragment {

    private PostGridAdapter adapter;
    private PostPageLoader pager;
    private GridViewWithHeaderAndFooter gridView;
    private AlbumGalleryFragment galleryListener;
    private RelativeLayout rootView;

    private long ownerMemberNo;
    private long albumNo;
    private boolean isOwnAlbum = false;
    private ArrayList<Post> posts;
    /**
     * False means another page may be requested once the grid reaches its end. True blocks that,
     * both while a request is running and after the loader has reported the last page.
     */
    private boolean hasNextPage = true;
    private int totalCount = 0;
    /**
     * Item count at which the grid counts as scrolled to its very end. 999999 marks it as not
     * known yet; onPageLoaded replaces it once the last page arrives.
     */
    private int loadThreshold = 999999;

    private LinearLayout footerProgress;
    private SwipeRefreshLayout swipeRefresh;
    private View footerView;

    /**
     * Read once, when the fragment object is created, and compared with the album owner in
     * setOwnerMemberNo.
     */
    private long loginMemberNo = LoginSession.getInstance().getMemberNo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; events arrive in onEvent.
        app.getEventBus().register(this);

        posts = new ArrayList<Post>();
        // galleryListener, ownerMemberNo and albumNo are read here, so their setters must already
        // have been called. The loader keeps its own copies of the two numbers, so later setter
        // calls don't reach it.
        adapter = new PostGridAdapter(activity, posts, galleryListener);
        pager = new PostPageLoader(activity, this, adapter, ownerMemberNo, albumNo);
    }

    @Override
    public void onResumeHook() {
        // Every resume scrolls the grid back to its first item.
        gridView.setSelection(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_album_gallery_grid, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fagg_swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setProgressViewOffset(false, LayoutConstants.PAGE_WIDTH, LayoutConstants.PAGE_HEIGHT);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // RefreshTask waits in the background, then reloads from page 1 and stops this
                // spinner.
                new RefreshTask().execute();
            }
        });

        gridView = (GridViewWithHeaderAndFooter)rootView.findViewById(R.id.fagg_gridview);

        View headerView = inflater.inflate(R.layout.fragment_album_gallery_header, container, false);
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.addHeaderView(headerView);

        footerView = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Passing false makes the footer row unselectable.
        gridView.addFooterView(footerView, null, false);
        footerProgress = (LinearLayout) footerView.findViewById(R.id.fcf_progressbar);

        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int prevTotal = 0;
            int firstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Scroll handling runs only while the gallery fragment reports page index 1.
                if (galleryListener.getCurrentPageIndex() != 1) {
                    return;
                }

                if (view.getId() == gridView.getId()) {
                    final int currentFirstVisibleItem = gridView.getFirstVisiblePosition();
                    // The bottom bar is hidden when the first visible position has grown since the
                    // last call, unless the end of the grid (loadThreshold) is already in view.
                    if (currentFirstVisibleItem > firstVisible && (firstVisibleItem + visibleItemCount < loadThreshold)) {
                        // 아래로 스크롤하면 내 메뉴를 감춘다.
                        activity.setBottomBarVisible(false);
                    } else if (currentFirstVisibleItem < firstVisible) {
                        // 위로 스크롤하면 내 메뉴를 보여준다.
                        activity.setBottomBarVisible(true);
                    }
                    firstVisible = currentFirstVisibleItem;
                }

                // While the first item is at the top, the gallery header's height is set to the
                // top offset of the first child.
                if (gridView.getChildAt(0) != null && firstVisibleItem == 0) {
                    galleryListener.getHeader().setHeight(gridView.getChildAt(0).getTop());
                }

                // The header collapses once the first visible item is between 1 and 9.
                if (firstVisibleItem > 0 && firstVisibleItem < 10) {
                    galleryListener.getHeader().collapse();
                }

                // The last row is in view. Setting hasNextPage to true before loadPage keeps
                // further scroll events from starting a second request until onPageLoaded answers.
                // The check totalItemCount > 0 skips an empty grid.
                if(!hasNextPage && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0){
                    hasNextPage = true;
                    showFooterProgress();
                    pager.loadPage(false);
                }

                // Remembered for onPageLoaded, which adds the new page's size to it.
                totalCount = totalItemCount;
                if(firstVisibleItem + visibleItemCount >= loadThreshold){
                    activity.setBottomBarVisible(true);    // 내 메뉴 보여주기, 최하단 도달
                }
            }
        });
        return rootView;
    }

    public void reloadPosts() {
        pager.loadPage(true);
    }

    /**
     * PostPageLoader calls this with allPageLoaded true when no further page exists or a load
     * failed, and false when the server reported more. For example, totalCount 40 and a last page
     * of 12 posts give loadThreshold 52.
     */
    public void onPageLoaded(boolean allPageLoaded, int howManyAdded) {

        if(allPageLoaded) {
            hasNextPage = true;
            loadThreshold = totalCount + howManyAdded;
        } else {
            hasNextPage = false;
        }

        hideFooterProgress();
    }

    public void setGalleryListener(AlbumGalleryFragment listener) {
        this.galleryListener = listener;
    }

    private void showFooterProgress() {
        // footerProgress is null until onCreateView has run. Its background must be an
        // AnimationDrawable, or the cast below fails.
        if (footerProgress == null) {
            return;
        }

        footerProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable)footerProgress.getBackground()).start();
    }

    private void hideFooterProgress() {
        if (footerProgress == null) {
            return;
        }

        AnimationDrawable animDrawable = (AnimationDrawable)footerProgress.getBackground();
        animDrawable.stop();
        footerProgress.setVisibility(View.GONE);
    }

    public void setOwnerMemberNo(long memberNo) {
        ownerMemberNo = memberNo;
        // isOwnAlbum is only ever set to true here and is never reset. It decides which no-data
        // view is shown.
        if (ownerMemberNo == loginMemberNo) {
            isOwnAlbum = true;
        }
    }

    public void setAlbumNo(long albumNo) {
        this.albumNo = albumNo;
    }

    public void showNoData() {

        // Needs rootView from onCreateView. This method also stops the footer spinner.
        View noData = null;
        if (isOwnAlbum) {
            noData = rootView.findViewById(R.id.fagg_nodata_my);
        } else {
            noData = rootView.findViewById(R.id.fagg_nodata_others);
        }

        noData.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
        noData.setVisibility(View.VISIBLE);

        hideFooterProgress();
    }

    public void hideNoData() {

        View noData = null;
        if (isOwnAlbum) {
            noData = rootView.findViewById(R.id.fagg_nodata_my);
        } else {
            noData = rootView.findViewById(R.id.fagg_nodata_others);
        }

        noData.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_out_200));
        noData.setVisibility(View.GONE);
    }

    @Override
    public void onEvent(Map<String,Object> param) {
        // The "event" entry selects the action. The album and post numbers arrive as Long values
        // and are unboxed into long parameters, so they must be present in the map.
        if("enp".equals(param.get("event"))) {
            reloadIfSameAlbum((Long)param.get("albumNo"));
        } else if("edp".equals(param.get("event"))){
            removePost((Long)param.get("postNo"), (Long)param.get("albumNo"));
        } else if("ehp".equals(param.get("event")) && "end".equals(param.get("from"))){
            hidePost((Long)param.get("postNo"), (Long)param.get("albumNo"));
        }

        // Checked separately from the chain above: in a scrap album, an "ecs" event whose isScrap
        // is false removes the post.
        if (galleryListener.isScrapAlbum && "ecs".equals(param.get("event"))) {
            if (!((Boolean)param.get("isScrap"))) {     // scrap 취소
                removePost((Long)param.get("postNo"), (Long)param.get("albumNo"));
            }
        }
    }

    private void reloadIfSameAlbum(long albumNo) {
        // 같은 앨범에 새포스트가 등록되었을 때만 리로딩한다.
        if(albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        // An albumNo of 0 or less is not filtered. For example, albumNo 0 with this.albumNo 7
        // still reaches onRefresh2.
        this.onRefresh2();
    }

    @Override
    public void onRefresh2() {
        // Same reset as RefreshTask.finishRefresh, except that this one shows the footer spinner
        // instead of ending a swipe.
        hasNextPage = true;
        loadThreshold = 999999;

        posts.clear();
        // posts and the adapter share one list, so both calls empty the same data.
        adapter.clear();
        adapter.notifyDataSetInvalidated();

        showFooterProgress();
        pager.loadPage(true);

        // Posted to the grid's message queue, so it runs after the current UI pass.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    private void removePost(long postNo, long albumNo) {

        Logger.logVerbose("##", "processDeletePost = " + postNo + " / " + albumNo);
        // 같은 앨범의 포스트가 삭제되었을 때만 삭제한다.
        if(albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        final int postPosition = indexOfPost(postNo) + 1;
        if(postPosition > 0) {                      // indexOf : 없으면 -1 을 리턴하기 때문에 +1 하면 0이다.
            // Removing from posts changes the adapter's backing list directly, and
            // notifyDataSetChanged then redraws. The same album filter as in reloadIfSameAlbum
            // applies.
            posts.remove(postPosition - 1);

            adapter.notifyDataSetChanged();

            if(posts.size() == 0){
                showNoData();
            }
        }
    }

    /**
     * Same steps as removePost, reached only for "ehp" events whose "from" is "end".
     */
    private void hidePost(long postNo, long albumNo) {
        // 같은 앨범의 포스트가 숨겨졌을 때만 삭제한다.
        if(albumNo > 0 && this.albumNo != albumNo) {
            return;
        }

        final int postPosition = indexOfPost(postNo) + 1;
        if(postPosition > 0) {                      // indexOf : 없으면 -1 을 리턴하기 때문에 +1 하면 0이다.
            posts.remove(postPosition - 1);

            adapter.notifyDataSetChanged();

            if(posts.size() == 0){
                showNoData();
            }
        }
    }

    /**
     * A linear scan that returns the first index with a matching postNo, or -1.
     */
    private int indexOfPost(long postNo){
        for (int i = 0; i < posts.size(); i++) {
            if(posts.get(i).postNo == postNo){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs pause on a background thread, then finishRefresh on the UI thread through
     * onPostExecute.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        protected Void pause(Void... passing) {
            try {
                // The 700 ms wait only delays the reload. An interruption is printed, and the
                // reload still follows.
                Thread.sleep(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void finishRefresh(Void result) {
            super.onPostExecute(result);

            hasNextPage = true;
            loadThreshold = 999999;

            posts.clear();
            adapter.clear();
            adapter.notifyDataSetInvalidated();

            // Unlike onRefresh2, no footer spinner is shown here. Instead, the posted runnable
            // stops the swipe spinner.
            pager.loadPage(true);

            gridView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return pause(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishRefresh(result);
        }
    }
}
