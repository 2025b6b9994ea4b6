/*
 * Shows the posts for one location in a grid with a spacer header and a loading footer, pages in
 * more posts, and drives the gallery header and the activity's bottom bar as the user scrolls.
 * PostListLoader fetches pages into PostAdapter and reports back through onLoadFinished, which
 * records in loadTriggerCount where the loaded items end. Pull-to-refresh, onRefresh2 and the
 * "enp"/"emp" bus events all reset the paging state, clear the list and reload from the start.
 * setLocationKey and setCallback must be called before the fragment is created and its grid
 * scrolled, because onCreate and onScroll read them.
 */
package com.naver.android.pholar.locationgallery;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.util.DisplayUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Map;

public class LocationGalleryPostingFragment extends BaseFragment {
    /**
     * The same list object is handed to the adapter in onCreate, and every change made to it here
     * is followed by an adapter notify call.
     */
    private ArrayList<Post> posts; // datasource for adapter

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridViewWithHeaderAndFooter gridView;
    private ImageView emptyImageView;
    private PostAdapter adapter;
    private PostListLoader postLoader;
    private LinearLayout footerProgress;
    private LocationGalleryFragment callback;
    private RelativeLayout rootView;

    private String locationKey;
    private boolean hasNextPage = true;

    public long lastClickTime = 0l;
    public long lastRefreshTime = 0l;

    private int lastTotalCount = 0;
    /**
     * Grid position just past the last loaded item. While it holds 999999 the end-of-list checks
     * in onScroll cannot fire; only a load that reports more pages sets a real value.
     */
    private int loadTriggerCount = 999999;

    private void showFooterLoading() {
        // The footer's background must be an AnimationDrawable, or this cast fails.
        footerProgress.setVisibility(View.VISIBLE);
        ((AnimationDrawable) footerProgress.getBackground()).start();
    }

    private void hideFooterLoading() {
        ((AnimationDrawable) footerProgress.getBackground()).stop();
        footerProgress.setVisibility(View.GONE);
    }

    private final String TAG = "LocationGalleryPostingFragment";

    public LocationGalleryPostingFragment() {
        this.screenName = TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize objects
        posts = new ArrayList<Post>();
        // The adapter receives whatever locationKey holds at this point, so setLocationKey has to
        // run before onCreate.
        adapter = new PostAdapter(activity, this, posts, locationKey);
        postLoader = new PostListLoader(activity, adapter, this);

        // Pairs with the unregister in onDestroy; onEvent receives the bus maps in between.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (RelativeLayout) inflater.inflate(
                R.layout.fragment_locationgallery_posting, container, false);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Setup SwipeRefreshLayout
        //
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fl_swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);

        swipeRefreshLayout.setProgressViewOffset(
                false,
                LayoutConstants.WIDTH_NARROW,
                LayoutConstants.WIDTH_WIDE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh runs through RefreshTask, which waits before it resets and reloads.
                new RefreshTask().execute();
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Setup GridViewHeaderAndFooter
        //
        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.fl_multilistview);
        emptyImageView = (ImageView) rootView.findViewById(R.id.fl_littledata);

        // spacer header above the grid
        View header = new View(activity);
        // A blank 162dp spacer row; while it is the first visible row, its top offset is what
        // onScroll passes to the gallery header height.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(162.0F)));
        gridView.addHeaderView(header);

        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        footer.setLayoutParams(
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
        // Added with no data and not selectable, so the footer row only hosts the progress
        // animation.
        gridView.addFooterView(footer, null, false);

        footerProgress = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // The position seen on the previous scroll callback, used to tell the scroll
            // direction.
            int lastFirstVisiblePosition = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // When the gallery's current tab is not 1, this grid leaves the header, the bottom
                // bar and paging untouched.
                if (callback.getCurrentTab() != 1) {
                    return;
                }

                /////////////////////////////////////////////////////////////////////////////////////
                // 1. if firstVisibleItem shows item #0, then set header height accordingly
                //
                if (gridView.getChildAt(0) != null && firstVisibleItem == 0) {
                    // While the spacer row is on screen, its top offset sets the gallery header
                    // height, so the header follows the scroll.
                    callback.getHeader().setHeight(gridView.getChildAt(0).getTop());
                }

                // Between positions 1 and 9 the header is collapsed outright; from 10 onward no
                // collapse call is made.
                if (firstVisibleItem > 0 && firstVisibleItem < 10) {
                    callback.getHeader().collapse();
                }

                /////////////////////////////////////////////////////////////////////////////////////
                // 2. if scroll direction is UP, then show header
                //
                if (view.getId() == gridView.getId()) {
                    final int currentFirstVisibleItem = gridView.getFirstVisiblePosition();

                    // Moving down the list hides the bottom bar and moving up shows it, while an
                    // unchanged position leaves it alone. Once the visible range reaches
                    // loadTriggerCount, the bar is not hidden.
                    if (currentFirstVisibleItem > lastFirstVisiblePosition) {
                        if (firstVisibleItem + visibleItemCount < loadTriggerCount) {
                            activity.setBottomBarVisible(false);
                        }
                    } else if (currentFirstVisibleItem < lastFirstVisiblePosition) {
                        activity.setBottomBarVisible(true);
                    }

                    lastFirstVisiblePosition = currentFirstVisibleItem;
                }

                if (!hasNextPage && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    hasNextPage = true;
                    showFooterLoading();
                    postLoader.loadPosts(locationKey, false);
                }

                /////////////////////////////////////////////////////////////////////////////////////
                // Footer Loading Display in Pholar
                //
                // 총 아이템 수가 변화했을 때, 즉 새로운 아이템을 추가했을 때 변수를 셋업함
                //
                //
                lastTotalCount = totalItemCount;

                // Example: a load adds 20 items when lastTotalCount was 22, so loadTriggerCount is
                // 42. Once firstVisibleItem + visibleItemCount reaches 42, every scroll forces the
                // bar visible.
                if (firstVisibleItem + visibleItemCount >= loadTriggerCount) {
                    activity.setBottomBarVisible(true);
                }
            }
        });

        // When the app is paused nothing loads, and pull-to-refresh stays off until
        // onVisibilityChanged turns it on.
        if (ActivityPauser.isActive()) {
            // immediately, load posts from beginning
            postLoader.loadPosts(locationKey, true);
            showFooterLoading();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            // Hiding stops the footer animation and turns off pull-to-refresh, so no refresh
            // starts while the fragment is off screen.
            hideFooterLoading();
            swipeRefreshLayout.setEnabled(false);
        }
    }

    public void setCallback(LocationGalleryFragment callback) {
        this.callback = callback;
    }

    /**
     * Called by the loader after each page. numItemsAdded is added to the item total seen at the
     * last scroll to give the new trigger position, while a final page leaves loadTriggerCount
     * unchanged.
     */
    public void onLoadFinished(boolean hasNext, int numItemsAdded) {
        if (hasNext) {
            hasNextPage = true;
            loadTriggerCount = lastTotalCount + numItemsAdded;
        } else {
            hasNextPage = false;
        }

        hideFooterLoading();
    }

    public GridViewWithHeaderAndFooter getGridView() {
        return gridView;
    }

    @Override
    public void onResumeHook() {
        // Each resume scrolls the grid back to the first position.
        gridView.setSelection(0);
    }

    @Override
    public void onRefresh2() {
        // The same reset as RefreshTask.onPostExecute, but it shows the footer animation instead
        // of the pull spinner and does not reload tags.
        hasNextPage = true;
        loadTriggerCount = 999999;
        posts.clear();
        adapter.clear();    // clear adapter
        adapter.notifyDataSetInvalidated();

        showFooterLoading();
        postLoader.loadPosts(locationKey, true);

        // Posted so that it runs on a later turn of the UI loop, after the clear above.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                activity.setBottomBarVisible(true);
            }
        });
    }

    public void setLocationKey(String locationKey) {
        this.locationKey = locationKey;
    }

    /**
     * Returns null until setCallback has been called.
     */
    public String getKeyword() {
        if (callback != null) {
            return callback.getSelectedTag();
        }

        return null;
    }

    public void updateKeyword(String keyword) {
        if (callback != null) {
            callback.setSelectedTag(keyword);
        }
    }

    public void showEmptyView() {
        emptyImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent(Map<String, Object> object) {
        // "enp" and "emp" both trigger a full reload. "edp" must carry postNo as a Long, because
        // the cast and the unboxing fail on any other value or on a missing one.
        if ("enp".equals(object.get("event"))) {
            onRefresh2();
        } else if ("emp".equals(object.get("event"))) {
            onRefresh2();
        } else if ("edp".equals(object.get("event"))) {
            // 글 삭제시 호출
            long postNo = (Long) object.get("postNo");
            removePost(postNo);
        }
    }

    public void removePost(long postNo) {
        // Only the first post with a matching postNo is removed; an unknown number leaves the list
        // and the grid unchanged.
        int index = indexOfPost(postNo);
        if (index > -1) {
            posts.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A linear scan, so its cost grows with the number of loaded posts.
     */
    private int indexOfPost(long postNo) {
        for (int i = 0; i < posts.size(); ++i) {
            Post post = posts.get(i);
            if (post.postNo == postNo) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops bus events from reaching a fragment whose
        // views are going away.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * The background step only waits 700 ms on a worker thread, so the pull spinner shows before
     * the reset runs on the UI thread.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... paramVarArgs) {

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

            // Resets paging as for a first load: the trigger goes back to 999999 and the list is
            // emptied before it reloads from the first page.
            hasNextPage = true;
            loadTriggerCount = 999999;
            // reset data
            posts.clear();
            adapter.clear();    // clear adapter
            adapter.notifyDataSetInvalidated();

            postLoader.loadPosts(locationKey, true);

            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Stops the pull spinner once the reload request has been issued, not when the
                    // reload finishes.
                    swipeRefreshLayout.setRefreshing(false);
                    activity.setBottomBarVisible(true);
                }
            });

            // Also asks the gallery to reload its tags, so callback must be set by the time a pull
            // refresh completes.
            callback.loadTagsIfNeeded();
        }
    }
}
