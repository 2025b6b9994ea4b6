/*
 * Shows recommended users in a swipe-refreshable list, with a footer that holds a progress
 * animation and an end symbol. A RecommendUserLoader fetches pages into the shared profiles list
 * and calls back onPageLoaded, which sets loadingMore and endPosition. The scroll listener reads
 * these two fields to request the next page near the bottom and to hide or show the activity's
 * bottom bar. A swipe refresh waits briefly, clears the list and reloads from offset zero with a
 * new seed. Follow changes posted on the event bus update the matching profile.
 */
package com.naver.android.pholar.recommend.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;

import java.util.ArrayList;
import java.util.Map;

public class RecommendUserFragment extends BaseFragment {

	private RecommendUserAdapter adapter;
	private ArrayList<RecommendProfile> profiles;

	private RelativeLayout rootLayout;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;

	private RecommendUserLoader loader;

	private LinearLayout progressView;
	private View symbolView;

	private final String screenName2 = "recommendUserFragment";

	/**
	 * Starts true so that scrolling requests nothing until the first page arrives, and stays true
	 * once the last page is loaded.
	 */
	private boolean loadingMore = true;
	private int totalItemCount = 0;
	/**
	 * The item count at which the list ends; the large value means no end is known yet.
	 */
	private int endPosition = 999999;

	public RecommendUserFragment() {
		this.enabled = false;
		this.screenName = screenName2;
	}

	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
		((AnimationDrawable) progressView.getBackground()).start();
	}

	private void hideProgress() {
		((AnimationDrawable) progressView.getBackground()).stop();
		progressView.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same list object is passed to the adapter, so indexOfMember and updateFollowState
		// look at the rows the adapter shows.
		profiles = new ArrayList<RecommendProfile>();
		adapter = new RecommendUserAdapter(activity, profiles);

		int firstSeed = 0;
		if (getArguments() != null) {
			firstSeed = getArguments().getInt("firstSeed");
		}

		loader = new RecommendUserLoader(activity, adapter, this, firstSeed);
		// Registers for follow-change events; onDestroy unregisters.
		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_recommenduser, container, false);
		refreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.fr_swiperefreshlayout);
		refreshLayout.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
		refreshLayout.setRefreshing(false);
		refreshLayout.setEnabled(true);
		refreshLayout.setProgressViewOffset(false, LayoutConstants.OFFSET_START_NEG, LayoutConstants.OFFSET_START);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new RefreshTask().execute();

			}
		});

		listView = (ListView) rootLayout.findViewById(R.id.fr_listview);
		listView.setDividerHeight(0);

		View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The footer is added as non-selectable before setAdapter. It holds the progress view and
		// the end symbol.
		listView.addFooterView(footer, null, false);

		symbolView = footer.findViewById(R.id.fcf_symbol);
		progressView = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastFirstVisible = 0;

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scroll direction is read from the first visible position. Moving down hides the
				// bottom bar unless the end is in view, and moving up shows it.
				if (listView.getId() == RecommendUserFragment.this.listView.getId()) {

					int currentFirstVisible = RecommendUserFragment.this.listView.getFirstVisiblePosition();

					// down
					if (currentFirstVisible > lastFirstVisible) {
						if (firstVisibleItem + visibleItemCount < endPosition) {
							activity.setBottomBarVisible(false);
						}
					}
					// up
					else if (currentFirstVisible < lastFirstVisible) {
						activity.setBottomBarVisible(true);
					}
					lastFirstVisible = currentFirstVisible;
				}

				if (!loadingMore) {
					// The next page is requested when the last row comes into view. For example,
					// with 21 items and 6 visible, the request fires once firstVisibleItem reaches
					// 15. The totalItemCount > 0 check stops this on an empty list, and setting
					// loadingMore first keeps later scroll events from sending a second request.
					if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
						loadingMore = true;
						showProgress();
						loader.load(false, false);
					}
				}

				// Recorded for onPageLoaded, which adds the final page's count to it to set
				// endPosition.
				RecommendUserFragment.this.totalItemCount = totalItemCount;

				// Once the end position is in view, the bottom bar is shown whichever way the list
				// moved.
				if (firstVisibleItem + visibleItemCount >= endPosition) {
					activity.setBottomBarVisible(true);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// A view built again (the pager drops this page while the contacts tab shows) loads the
		// first page in place of the rows it held, with paging reset as on refresh.
		loadingMore = true;
		endPosition = 999999;
		adapter.clear();

		showProgress();
		loader.load(true, false);

		return rootLayout;
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// No views exist until onCreateView has run.
		if (refreshLayout == null) {
			return;
		}

		if (!visible) {
			// While hidden, the footer animation stops and swipe refresh is disabled.
			hideProgress();
			refreshLayout.setEnabled(false);
		}
		else {
			refreshLayout.setEnabled(true);
		}
	}

	public void onPageLoaded(boolean isEnd, int total) {
		if (isEnd) {
			loadingMore = true;
			// Example: with 40 items last recorded and a final page of 5, endPosition becomes 45.
			// The scroll listener then shows the bottom bar once first visible plus visible count
			// reaches 45. Because loadingMore stays true, no further pages are requested.
			endPosition = totalItemCount + total;
			symbolView.setVisibility(View.VISIBLE);
		}
		else {
			loadingMore = false;
		}

		hideProgress();
	}

	public void showNoData() {
		hideProgress();
		// Hides the no-data view. The loader calls this each time a page brings rows.
		rootLayout.findViewById(R.id.fr_nodata).setVisibility(View.GONE);
	};

	@Override
	public void onEvent(Map<String, Object> data) {
		Object event = data.get("event");

		// Only this event key is handled. The memberNo and isFollow values are unboxed, so both
		// must be present.
		if ("ecfu".equals(event)) {
			long memberNo = (Long) data.get("memberNo");
			boolean isFollow = (Boolean) data.get("isFollow");
			updateFollowState(memberNo, isFollow);
		}
	}

	public void updateFollowState(long memberNo, boolean isFollow) {
		int index = indexOfMember(memberNo);

		// A profile already in that state is left as it is.
		if (index > -1) {
			// Returning here skips a redraw when nothing changes.
			if (profiles.get(index).isFollowing == isFollow) {
				return;
			}

			profiles.get(index).isFollowing = isFollow;

			int firstPosition = listView.getFirstVisiblePosition();
			int lastPosition = listView.getLastVisiblePosition();
			// No header is added, so a profile index equals its list position. Only a row on
			// screen triggers a redraw; other rows pick up the flag when getView next builds them.
			if (index >= firstPosition && index <= lastPosition) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private int indexOfMember(long memberNo) {
		for (int i = 0; i < profiles.size(); i++) {
			if (profiles.get(i).memberNo == memberNo) {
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

	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// The 700 ms pause runs on a background thread, and the reset below runs on the
				// main thread from onPostExecute.
				Thread.sleep(700);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onRefreshDone(result);
		}

		protected void onRefreshDone(Void result) {
			super.onPostExecute(result);

			// Paging is reset as for a fresh list. The reload then starts at offset zero with
			// refresh set to true, which picks a new random seed.
			loadingMore = true;
			endPosition = 999999;

			profiles.clear();
			adapter.clear();
			adapter.notifyDataSetInvalidated();

			loader.load(true, true);

			// Posted to the list's message queue, so it runs after the work currently on the main
			// thread.
			listView.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
					activity.setBottomBarVisible(true);
				}
			});

			// Cleared so that the reloaded rows are reported as new views.
			adapter.clearSeenMembers();
		}
	}
}
