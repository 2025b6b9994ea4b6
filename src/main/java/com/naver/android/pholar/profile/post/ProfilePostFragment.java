/*
 * Hosts the scrolling grid of a member's posts inside the profile screen, with pull-to-refresh, a
 * loading footer and empty or little-data views. PostLoader fetches pages into the shared adapter
 * and reports back through showNoData, showLittleData, setProfileEnabled and onPageLoaded, while
 * the scroll listener requests the next page when the end is reached and keeps the host header and
 * the activity's bottom bar in step. setMemberNo and setProfileHost take effect only if called
 * before onCreate, since the loader copies the member number and the adapter keeps the host it was
 * given there. Event-bus messages about the logged-in member's own posts trigger a full reload or
 * a single removal.
 */
package com.naver.android.pholar.profile.post;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.network.ActivityPauser;
import com.naver.android.pholar.profile.ProfileFragment;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProfilePostFragment extends BaseFragment {

	private RelativeLayout rootLayout;
	private ImageView emptyImage;
	private GridViewWithHeaderAndFooter gridView;
	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout footerProgress;

	private PostGridAdapter adapter;
	private ArrayList<Post> posts;
	private PostLoader loader;
	private ProfileFragment profileHost;

	private final String tag = "ProfilePostFragment";

	private boolean autoLoad;
	private boolean loaded = false;

	// true while a page is loading or when no further page is expected
	private boolean ready = true;
	private long memberNo = 0;
	private int totalItemCount = 0;
	/**
	 * End-of-list position, counted like the scroll listener's item totals; 999999 means the last
	 * page is not known yet, so the bottom-bar rule below never treats the list as ended.
	 */
	private int loadThreshold = 999999;

	public ProfilePostFragment() {
		screenName = "ProfilePostFragment";
	}

	private void showFooter() {
		footerProgress.setVisibility(View.VISIBLE);
		// The footer's background must be an AnimationDrawable, or this cast fails.
		AnimationDrawable drawable = (AnimationDrawable) footerProgress.getBackground();
		drawable.start();
	}

	private void hideFooter() {
		AnimationDrawable drawable = (AnimationDrawable) footerProgress.getBackground();
		drawable.stop();
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter and the loader share this list.
		posts = new ArrayList<Post>();
		adapter = new PostGridAdapter(activity, posts, profileHost);
		// memberNo is copied into the loader here; a later setMemberNo changes only the filter in
		// onEvent.
		loader = new PostLoader(activity, adapter, this, memberNo);

		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_grid, container, false);

		swipeRefresh = (SwipeRefreshLayout) rootLayout.findViewById(R.id.fpg_swiperefreshlayout);
		swipeRefresh.setColorSchemeColors(LayoutConstants.GRADIENT_COLORS);
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setEnabled(true);
		swipeRefresh.setProgressViewOffset(false, LayoutConstants.SPACING_LARGE, LayoutConstants.SPACING_XLARGE);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new RefreshTask().execute();
			}

		});

		gridView = (GridViewWithHeaderAndFooter) rootLayout.findViewById(R.id.fpg_multilistview);

		emptyImage = (ImageView) rootLayout.findViewById(R.id.fpg_littledata);

		View headerView = new View(activity);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, LayoutConstants.LIST_HEIGHT));
		gridView.addHeaderView(headerView);

		final View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		gridView.addFooterView(footer, null, false);
		footerProgress = (LinearLayout) footer.findViewById(R.id.fcf_progressbar);

		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastFirstVisiblePosition = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Scroll handling runs only while the host reports page 1.
				if (profileHost.getCurrentPage() != 1) {
					return;
				}

				if (gridView.getChildAt(0) != null && firstVisibleItem == 0) {
					// While the first row is the top child, the host header height follows that
					// child's top edge, so the header moves with the grid.
					profileHost.getHeader().setHeight(gridView.getChildAt(0).getTop());
				}

				// Positions 1 to 10 collapse the header; further down it is left as it is.
				if (firstVisibleItem > 0 && firstVisibleItem < 11) {
					profileHost.getHeader().collapse();
				}

				if (view.getId() == gridView.getId()) {
					final int currentFirstVisibleItem = gridView.getFirstVisiblePosition();
					// Scrolling down hides the bottom bar only before the end threshold.
					// Scrolling up shows it.
					if (currentFirstVisibleItem > lastFirstVisiblePosition && (firstVisibleItem + visibleItemCount < loadThreshold)) {
						activity.setBottomBarVisible(false);
					} else if (currentFirstVisibleItem < lastFirstVisiblePosition) {
						activity.setBottomBarVisible(true);
					}
					lastFirstVisiblePosition = currentFirstVisibleItem;
				}

				// request the next page once the end of the list is visible
				if (!ready && firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount > 0) {
					ready = true;
					showFooter();
					loader.loadPage(false);
				}
				// Saved for onPageLoaded, which bases loadThreshold on it.
				ProfilePostFragment.this.totalItemCount = totalItemCount;
				
				if(firstVisibleItem + visibleItemCount >= loadThreshold) {
					activity.setBottomBarVisible(true);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		showFooter();
		// Without autoLoad nothing is requested here; loadFirstPage or a refresh starts loading.
		if (autoLoad) {
			if (ActivityPauser.isActive()) {
				loader.loadPage(true);
			} else {
				swipeRefresh.setEnabled(false);
			}
		}

		return rootLayout;
	}

	public void setAutoLoad(boolean load) {
		autoLoad = load;
	}

	public void loadFirstPage() {
		loader.loadPage(true);
	}

	@Override
	public void onVisibilityChanged(boolean visibility) {
		if (!visibility) {
			hideFooter();
			swipeRefresh.setEnabled(false);
		} else {
			swipeRefresh.setEnabled(true);
		}
	}

	public void setProfileHost(ProfileFragment host) {
		profileHost = host;
	}

	/**
	 * PostLoader passes true when no next page exists or the request failed, which sets ready and
	 * stops scroll paging; false re-arms it. With true, loadThreshold becomes the last seen total
	 * plus the last page's size, e.g. 22 + 5 = 27.
	 */
	public void onPageLoaded(boolean hasNext, int itemSize) {
		if (hasNext) {
			ready = true;
			loadThreshold = totalItemCount + itemSize;
		} else {
			ready = false;
		}
		hideFooter();
	}

	public GridViewWithHeaderAndFooter getGridView() {
		return gridView;
	}

	@Override
	public void onResumeHook() {
		gridView.setSelection(0);
	}

	@Override
	public void onRefresh2() {
		// Blocks scroll paging while the first page reloads and removes the end threshold.
		ready = true;
		loadThreshold = 999999;

		posts.clear();
		adapter.clear();
		adapter.notifyDataSetInvalidated();

		showFooter();
		loader.loadPage(true);
		gridView.post(new Runnable() {

			@Override
			public void run() {
				// Posted so the bar is shown after the current UI work finishes.
				activity.setBottomBarVisible(true);
			}

		});
	}

	public void showNoData(String message) {
		RelativeLayout content;
		// Own and others' profiles use separate no-data layouts; only the latter shows a server
		// message, and a blank message keeps the layout's default text.
		if (profileHost.isOwnProfile()) {
			content = (RelativeLayout) rootLayout.findViewById(R.id.fpg_nodata_my);
		} else {
			content = (RelativeLayout) rootLayout.findViewById(R.id.fpg_nodata_others);
			if (StringUtils.isNotBlank(message)) {
				FontSettableTextView view = (FontSettableTextView) content.findViewById(R.id.fpg_nodata_messasge);
				view.setText(message);
			}
		}
		content.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200));
		content.setVisibility(View.VISIBLE);

		hideFooter();
		hideLittleData();
	}

	public void hideNoData() {
		rootLayout.findViewById(R.id.fpg_nodata_my).setVisibility(View.GONE);
		rootLayout.findViewById(R.id.fpg_nodata_others).setVisibility(View.GONE);
	}

	public void showLittleData() {
		emptyImage.setVisibility(View.VISIBLE);
	}

	public void hideLittleData() {
		emptyImage.setVisibility(View.GONE);
	}

	public void setMemberNo(long no) {
		memberNo = no;
	}

	@Override
	public void onEvent(Map<String, Object> map) {
		// Reacts only when this grid belongs to the logged-in member.
		if (memberNo != LoginSession.getInstance().getMemberNo()) {
			return;
		}

		if ("enp".equals(map.get("event")) || "emp".equals(map.get("event"))) {
			onRefresh2();
		} else if ("edp".equals(map.get("event"))) {
			// Removes the single post in place rather than reloading the grid.
			removePost((Long) map.get("postNo"));
		} else if ("ead".equals(map.get("event"))) {
			if ((Boolean) map.get("deletePost")) {
				onRefresh2();
			}
		}
	}

	public void removePost(long postNo) {
		int index = indexOfPost(postNo);
		if (index > -1) {
			// Removing from the backing list and then notifying updates the grid; when the last
			// post goes, the no-data view is shown.
			posts.remove(index);
			adapter.notifyDataSetChanged();

			if (posts.size() == 0) {
				showNoData(null);
			}
		}
	}

	/**
	 * Linear scan returning the first match, or -1 when the post is not loaded.
	 */
	private int indexOfPost(long postNo) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).postNo == postNo) {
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

	public void setProfileEnabled(boolean enabled) {
		// Passes straight through to the host; PostLoader calls it with true once more than 18
		// posts are loaded.
		profileHost.setScrollLocked(enabled);
	}

	private class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args) {
			try {
				// The 700 ms pause runs off the UI thread, so the pull-to-refresh spinner stays
				// visible at least that long before the reload starts.
				Thread.sleep(700);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			super.onPostExecute(arg);
			onRefreshDone();
		}

		/**
		 * Runs on the UI thread after the pause and repeats the reset in onRefresh2, but clears
		 * the refresh spinner instead of showing the footer, then calls the host's
		 * reloadIfNotLoaded.
		 */
		protected void onRefreshDone() {
			ready = true;
			loadThreshold = 999999;

			posts.clear();
			adapter.clear();
			adapter.notifyDataSetInvalidated();

			loader.loadPage(true);
			gridView.post(new Runnable() {

				@Override
				public void run() {
					swipeRefresh.setRefreshing(false);
					activity.setBottomBarVisible(true);
				}
			});
			profileHost.reloadIfNotLoaded();
		}

	}
}
