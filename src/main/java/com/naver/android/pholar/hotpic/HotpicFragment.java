/*
 * Shows the hot posts as a grid that grows one page at a time. onCreate creates two lists:
 * hotPosts backs the adapter and holds what is shown, and pagePosts is the pager's full item list,
 * which taps also page through. When onAnimationEnd2 runs, the pager fetches the posts and adds
 * pages to the adapter, reporting back through showEmpty and setHasMore. Scrolling to the end asks
 * for the next page after a one-second delay. Pull-to-refresh reshuffles the posts already held
 * and starts again at the first page, without a new request.
 */
package com.naver.android.pholar.hotpic;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.StatLogger;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

public class HotpicFragment extends BaseFragment {

    private HotpicAdapter adapter;

    private HotpicPager pager;

    @SuppressWarnings("unused")
    private final String tag = "HotpicFragment";

    private ArrayList<SimplePost> hotPosts;

    private ArrayList<SimplePost> pagePosts;

    private boolean loaded = false;

    private LinearLayout loadingView;

    private RelativeLayout rootView;

    /**
     * While false, reaching the end of the grid loads another page. setHasMore(true) and the
     * scroll trigger both set it to true, which blocks further loads until setHasMore(false).
     */
    private boolean canLoadMore = true;

    /**
     * Item count from the latest onScroll; setHasMore(true) copies it into itemLimit.
     */
    private int totalCount = 0;

    /**
     * Item count at which the end is reached. The large starting value means no end is known until
     * setHasMore(true).
     */
    private int itemLimit = 999999;

    private ImageView emptyView;

    private SwipeRefreshLayout refreshLayout;
    private GridViewWithHeaderAndFooter gridView;

    public HotpicFragment() {
        screenName = "HotpicFragment";
    }

    /**
     * The footer progress view's background must be an AnimationDrawable, because both methods
     * cast it.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) loadingView.getBackground();
        anim.start();
    }

    private void hideLoading() {
        AnimationDrawable anim = (AnimationDrawable) loadingView.getBackground();
        anim.stop();

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hotPosts = new ArrayList<SimplePost>();

        pagePosts = new ArrayList<SimplePost>();

        adapter = new HotpicAdapter(activity, hotPosts, pagePosts);

        pager = new HotpicPager(activity, adapter, pagePosts, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_hotpost, container, false);

        emptyView = (ImageView) rootView.findViewById(R.id.fhp_littledata);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fhp_swiperefreshlayout);
        refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        refreshLayout.setProgressViewOffset(false, LayoutConstants.OFFSET_BOTTOM_NEG, LayoutConstants.OFFSET_BOTTOM);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideLoading();
                new RefreshTask().execute();
            }
        });

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.fhp_multilistview);

        View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
        // The footer gets AbsListView layout params and is added with no data and not selectable;
        // its progress view serves as the loading indicator.
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gridView.addFooterView(footer, null, false);

        loadingView = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);

        gridView.setAdapter(adapter);

        rootView.findViewById(R.id.fhp_prev_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.HOTPIC_PRE);
                activity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.fhp_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header jumps the grid back to the first item.
                gridView.setSelection(0);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once for each time the end is reached. canLoadMore is set to true at once,
                // so later scroll callbacks skip this until setHasMore(false) re-arms it. The last
                // item must be visible and the list must not be empty.
                if(!canLoadMore && firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
                    canLoadMore = true;

                    showLoading();

                    // The Handler is created on the thread running onScroll, and the next page is
                    // requested one second later while the spinner shows.
                    new Handler().postDelayed(new DelayedLoadTask(), 1000);
                }
                if (view.getId() == gridView.getId()) {
                    final int currentFirstVisibleItem = gridView.getFirstVisiblePosition();
                    // Scrolling down hides the bottom bar unless the visible range already reaches
                    // itemLimit; scrolling up shows it.
                    if (currentFirstVisibleItem > lastFirstVisible && firstVisibleItem+visibleItemCount < itemLimit) {
                        activity.setBottomBarVisible(false);
                    } else if (currentFirstVisibleItem < lastFirstVisible) {
                        activity.setBottomBarVisible(true);
                    }
                    lastFirstVisible = currentFirstVisibleItem;
                }
                totalCount = totalItemCount;
                // Once the end is visible, the bottom bar is forced back on. With itemLimit 40,
                // first visible 30 and 12 visible, 42 ≥ 40 shows it.
                if(firstVisibleItem+visibleItemCount >= itemLimit) {
                    activity.setBottomBarVisible(true);
                }
            }
        });

        // The spinner runs until the pager calls setHasMore or showEmpty.
        showLoading();

        return rootView;
    }

    @Override
    public void onAnimationEnd2(boolean appear) {
        // Each call re-requests the posts, and the pager replaces what it already holds.
        pager.refresh();
    }

    /**
     * The pager calls this both when there are no posts and when there are fewer than four; in the
     * second case the grid still fills.
     */
    public void showEmpty() {
        hideLoading();
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * True records the current item count as itemLimit and stops loading. False lets the end of
     * the grid load again. The spinner is hidden in both cases.
     */
    public void setHasMore(boolean has) {
        if(has) {
            canLoadMore = true;
            itemLimit = totalCount;
        } else {
            canLoadMore = false;
        }
        hideLoading();
    }

    private class DelayedLoadTask implements Runnable {
        @Override
        public void run() {
            pager.loadNextPage();
        }
    }

    /**
     * Sleeps 700 ms on a background thread. Then, on the main thread, it clears the grid, has the
     * pager reshuffle and re-split the posts it already holds, and shows the first page.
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
            loaded = true;
            canLoadMore = true;

            adapter.clear();
            adapter.notifyDataSetInvalidated();
            pager.reset();
            pager.loadNextPage();

            // Stopping the indicator and showing the bottom bar are posted to the grid's queue, so
            // they run after this callback returns.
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
    public void onVisibilityChanged(boolean istop) {

        // Before onCreateView the views do not exist, so the call is ignored.
        if (refreshLayout == null)
            return;
        
        // Away from the top, the spinner is hidden and pull-to-refresh is turned off.
        if(!istop) {
            hideLoading();
            refreshLayout.setEnabled(false);
        } else {
            refreshLayout.setEnabled(true);
        }
    }
}
