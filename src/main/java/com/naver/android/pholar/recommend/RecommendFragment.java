/*
 * Hosts the recommend list: the AlbumPageData rows live in a list shared with the row adapter, and
 * a loader fills them from the server. The scroll listener requests more posts when the end of the
 * list comes into view while isLoading is false, and onLoadResult, called by the loader after each
 * response, sets isLoading again together with the item count at which the bottom bar stays shown.
 * Pull-to-refresh clears all rows and reloads the first page with a new seed. Follow-state events
 * from the app's event bus update the matching album row in place.
 */
package com.naver.android.pholar.recommend;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.AlbumPageData;
import com.naver.android.pholar.api.model.SimplePost;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.ViewPagerIncludeListView;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.Map;

public class RecommendFragment extends BaseFragment {

	private RelativeLayout rootView;
	private RecommendDataLoader loader;
	private RecommendRowAdapter adapter;
	private ArrayList<AlbumPageData> items;
	private ArrayList<SimplePost> posts;
	private ViewPagerIncludeListView listView;
	private LinearLayout footerProgress;
	private final String tag = "recommandFragment";

	/**
	 * Starts true so scrolling cannot request posts until the first page has answered; set back to
	 * true before each post request so one scroll position starts only one load.
	 */
	private boolean isLoading = true;
	/**
	 * Last total item count seen by the scroll listener; onLoadResult uses it to place
	 * loadThreshold.
	 */
	private int totalItemCount = 0;
	public int loadedCount = 0;
	/**
	 * Large start value so the threshold is not reached until onLoadResult sets it; past it the
	 * bottom bar is kept visible.
	 */
	private int loadThreshold = 999999;
	private SwipeRefreshLayout swipeRefresh;
	private View noDataView;
	public int seed = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList<AlbumPageData>();		
		posts = new ArrayList<SimplePost>();
		// The same items and posts lists are handed to the adapter, so the fragment's edits to
		// items change what the adapter shows.
		adapter = new RecommendRowAdapter(activity, items, posts, this);
		loader = new RecommendDataLoader(activity, adapter, this);
		// Paired with the unregister call in onDestroy.
		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_recommand, container, false);
		noDataView = rootView.findViewById(R.id.fr_nodata);
		rootView.findViewById(R.id.fr_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.RECOMMEND_SEARCH);
                ScreenNavigator.openSearchResults(activity, "");
            }
        });

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.fr_swiperefreshlayout);
		swipeRefresh.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
		swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setProgressViewOffset(false, LayoutConstants.OFFSET_START_NEG,LayoutConstants.OFFSET_START);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh work runs in RefreshTask after a short background pause.
                new RefreshTask().execute();
            }
        });

		listView = (ViewPagerIncludeListView) rootView.findViewById(R.id.fr_listview);
		listView.setDividerHeight(0);

		View layoutView = inflater.inflate(R.layout.fragment_common_footer, container, false);
		layoutView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The footer holds the progress animation shown while a load runs; passing false makes the
		// footer row unselectable.
		listView.addFooterView(layoutView, null, false);
		footerProgress = (LinearLayout) layoutView.findViewById(R.id.fcf_progressbar);

		listView.setAdapter(adapter);
		rootView.findViewById(R.id.fr_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int last = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (view.getId() == listView.getId()) {
					final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
					// Scrolling down hides the bottom bar only while the visible range ends below
					// loadThreshold; scrolling up shows it.
					if (currentFirstVisibleItem > last) {
						if ((firstVisibleItem + visibleItemCount) < loadThreshold) {
							activity.setBottomBarVisible(false);
						}
					} else if (currentFirstVisibleItem < last) {
						activity.setBottomBarVisible(true);
					}
					last = currentFirstVisibleItem;
				}

				// Starts a post load when the last visible row reaches the end: with 50 items and
				// 8 visible, it fires once firstVisibleItem reaches 42. isLoading is set first so
				// later scroll callbacks do not start a second request.
				if (!isLoading && firstVisibleItem >= (totalItemCount - visibleItemCount)) {
					if (totalItemCount > 0) {

						isLoading = true;
						showFooter();
						loader.loadMorePosts();
					}
				}

				RecommendFragment.this.totalItemCount = totalItemCount;

				// Past the threshold the bar is shown on every scroll callback, overriding the
				// hide above.
				if ((firstVisibleItem + visibleItemCount) >= loadThreshold) {
					activity.setBottomBarVisible(true);
				}
			}
		});

		showFooter();
		// The first load keeps the seed that the loader drew when it was constructed.
		loader.loadFirstPage(false);
		return rootView;
	}

	public void loadMoreAlbums(int mode) {
		loader.loadMoreAlbums(mode);
	}

	public void showFooter() {
		footerProgress.setVisibility(View.VISIBLE);
		((AnimationDrawable) footerProgress.getBackground()).start();
	}

	public void hideFooter() {
		((AnimationDrawable) footerProgress.getBackground()).stop();
		footerProgress.setVisibility(View.GONE);
	}

	public void showNoData() {
		swipeRefresh.setVisibility(View.GONE);
		noDataView.setVisibility(View.VISIBLE);
	}

	public void showList() {
		noDataView.setVisibility(View.GONE);
		swipeRefresh.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEvent(Map<String, Object> event) {
		if ("ecfa".equals(event.get("event"))) {
			updateFollowState((Long) event.get("memberNo"), (Long) event.get("albumNo"), (Boolean) event.get("isFollow"));
		}
	}

	/**
	 * Returns early when the stored state already matches, so a repeated event does not change
	 * followerCount twice. The adapter is refreshed only when the album's position lies between
	 * the first and last visible positions.
	 */
	public void updateFollowState(long memberNo, long albumNo, boolean isFollow) {
		if (adapter == null) return;

		int idx = findAlbumIndex(memberNo, albumNo);
		if (idx > -1) {
			if (items.get(idx).album.isFollowing == isFollow)
				return;

			items.get(idx).album.isFollowing = isFollow;
			items.get(idx).album.followerCount += isFollow ? 1 : -1;

			int firstVisible = listView.getFirstVisiblePosition();
			int lastVisible = listView.getLastVisiblePosition();
			if (idx >= firstVisible && idx <= lastVisible) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private int findAlbumIndex(long memberNo, long albumNo) {
		for (int i = 0; i < items.size(); i++) {
			AlbumPageData data = items.get(i);
			// Only album rows (pageIndex 3) are compared, and the first match wins.
			if (data.pageIndex == 3 && data.album.memberNo == memberNo
					&& data.album.albumNo == albumNo) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Passing true keeps isLoading set, so the scroll listener requests no more posts, and moves
	 * loadThreshold to the current item count plus diffSize; 40 items with diffSize 5 give 45.
	 * Passing false reopens scroll paging. The footer progress is hidden in both cases.
	 */
	public void onLoadResult(boolean hasNext, int diffSize) {
		if (hasNext) {
			isLoading = true;
			loadThreshold = totalItemCount + diffSize;
		} else {
			isLoading = false;
		}
		hideFooter();
	}

	/**
	 * Removes the first pageIndex 4 row, called once the loader reports that no album page is
	 * left.
	 */
	public void removeMoreItem() {
		int idx = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).pageIndex == 4) {
				idx = i;
				break;
			}
		}

		items.remove(idx);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResumeHook() {
		listView.setSelection(0);
	}

	/**
	 * Waits 700 ms off the main thread, then on the main thread resets paging state, empties the
	 * lists and reloads the first page with a new seed.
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
            // isLoading stays true until the new first page answers, and the threshold goes back
            // to its large start value.
            isLoading = true;
            loadThreshold = 999999;

            // Rows are cleared before loadFirstPage because that method only appends.
            items.clear();
            adapter.clear();
            adapter.clearPosts();
            adapter.notifyDataSetInvalidated();

            loader.loadFirstPage(true);
            // Posting to the list view stops the refresh spinner and shows the bottom bar on a
            // later pass of the main thread, after this method returns.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
					activity.setBottomBarVisible(true);
                }
            });

			adapter.clearViewedAlbums();
        }
    };

	@Override
	public void onDestroy() {
		app.getEventBus().unregister(this);
		super.onDestroy();
	}
}
