/*
 * Shows the list of users a member follows, one page at a time, inside a parent FollowingFragment
 * that supplies the member and receives the running count. FollowingUserLoader fetches pages and
 * feeds rows to FollowingUserAdapter, then calls back showEmptyView or onPageLoaded. The isLoading
 * flag is true at start and after the last page, and it gates the scroll listener so scrolling
 * asks for the next page only after a non-last page has arrived. Event-bus messages about follow
 * and alarm changes patch one row in place or, when the member is not listed, trigger a full
 * reload through onRefresh2. setParentFragment must be called before onCreate.
 */
package com.naver.android.pholar.profile.following;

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
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FollowingUserFragment extends com.naver.android.pholar.common.BaseFragment {

	private final String tag = "FollowingUserFragment";

	/**
	 * Starts true so scrolling requests nothing until onPageLoaded reports a page that is not the
	 * last.
	 */
	private boolean isLoading = true;
	private long memberNo = 0;
	private boolean isMyProfile = false;

	private ArrayList<Follower> followers;
	private FollowingUserAdapter adapter;
	private ListView listView;
	private FollowingUserLoader loader;

	private RelativeLayout rootView;
	private RelativeLayout noDataView;

	private View footerProgress;

	private ImageView footerSymbol;

	/**
	 * The total reported by the server on the latest page load, then adjusted locally by
	 * updateFollowingCount.
	 */
	private int followingCount;

	private FollowingFragment parentFragment;

	/* ---------- LifeCycle ---------- */

	public FollowingUserFragment() {
		super();
		this.screenName = "FollowingUserFragment";
		this.enabled = false;
	}

	/**
	 * Makes the footer spinner visible and starts its animation even if it was already showing;
	 * the footer background must be an AnimationDrawable or the cast fails.
	 */
	private void showFooterProgress() {
		if (footerProgress == null)
			return;

		if (footerProgress.getVisibility() == View.GONE)
			footerProgress.setVisibility(View.VISIBLE);

		AnimationDrawable animation = (AnimationDrawable) footerProgress.getBackground();
		animation.start();
	}

	/**
	 * Unlike showFooterProgress, this does nothing when the spinner is already visible, so a
	 * running animation is not restarted.
	 */
	private void startFooterProgress() {
		if (footerProgress != null && footerProgress.getVisibility() != View.VISIBLE) {
			footerProgress.setVisibility(View.VISIBLE);
			AnimationDrawable animation = (AnimationDrawable) footerProgress.getBackground();
			animation.start();
		}
	}

	public void hideFooterProgress() {
		if (footerProgress == null)
			return;

		if (footerProgress.getVisibility() != View.GONE) {
			AnimationDrawable animation = (AnimationDrawable) footerProgress.getBackground();
			animation.stop();
			footerProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires setParentFragment to have run first, because parentFragment is dereferenced
		// here without a null check.
		memberNo = parentFragment.getMemberNo();
		isMyProfile = parentFragment.isMyProfile();

		followers = new ArrayList<Follower>();
		adapter = new FollowingUserAdapter(activity, followers, this);
		// No page is requested here; the first load has to come from reload or onRefresh2.
		loader = new FollowingUserLoader(activity, adapter, this, memberNo);

		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_following_list, container, false);

		noDataView = (RelativeLayout) rootView.findViewById(R.id.ffl_nodata);

		listView = (ListView) rootView.findViewById(R.id.ffl_listview);
		listView.setDividerHeight(0);

		View footer = inflater.inflate(R.layout.fragment_common_footer, container, false);
		footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Added as a non-selectable footer so the spinner and end symbol scroll with the list; it
		// is added before setAdapter, which ListView before API 19 requires.
		listView.addFooterView(footer, null, false);
		footerProgress = footer.findViewById(R.id.fcf_progressbar);
		footerSymbol = (ImageView) footer.findViewById(R.id.fcf_symbol);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// load the next page once the end of the list is reached
				if (!isLoading) {
					// Fires when the visible rows reach the end. With 20 items (footer included)
					// and 8 visible, first index 12 gives 12 >= 12 and loads. The totalItemCount >
					// 0 test skips an empty list.
					if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount > 0) {
						// Set before requesting, so further scroll callbacks during the request do
						// not send duplicates.
						isLoading = true;
						startFooterProgress();
						loader.loadPage(false);
					}
				}
			}
		});

		// The spinner shows from the start to cover the first load.
		showFooterProgress();

		return rootView;
	}

	public void reload() {
		loader.loadPage(true);
	}

	/**
	 * Only hides the spinner; isLoading is left unchanged.
	 */
	@Override
	public void onVisibilityChanged(boolean isShown) {
		if (!isShown)
			hideFooterProgress();
	}

	public void showEmptyView() {
		// The parent count is zeroed first. Only the member's own profile gets the recommendation
		// button, which opens a random seed photo and logs the click.
		parentFragment.setUserCount(0);

		TextView nodata_text = (TextView) rootView.findViewById(R.id.ffl_nodata_text);
		if (isMyProfile) {
			nodata_text.setText(activity.getString(R.string.following_user_my_nodata));
			TextView button = (TextView) rootView.findViewById(R.id.ffl_nodata_recommend);
			button.setText(activity.getString(R.string.following_user_recommend));
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ScreenNavigator.openRandomSeedPhoto(activity);
					StatLogger.logClick(NClicks.FOLLOWING_HOTUSER);
				}
			});
		} else {
			nodata_text.setText(activity.getString(R.string.following_user_nodata));
		}
		Animation anim = AnimationUtils.loadAnimation(activity, R.anim.bitmap_fade_in_200);
		noDataView.startAnimation(anim);
		noDataView.setVisibility(View.VISIBLE);
	}

	/**
	 * Called by the loader after each page, and count is the server's total rather than the rows
	 * in this page. A last page keeps isLoading true and shows the end symbol; any other page
	 * re-enables paging. The no-data view is hidden once the count is positive.
	 */
	public void onPageLoaded(boolean last, int count) {
		followingCount = count;
		parentFragment.setUserCount(followingCount);
		if (followingCount > 0 && noDataView.getVisibility() == View.VISIBLE)
			noDataView.setVisibility(View.GONE);

		if (last) {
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

	public boolean isMyProfile() {
		return isMyProfile;
	}

	private void setAlbumPending(boolean pending) {
		if (parentFragment != null)
			parentFragment.albumPending = pending;
	}

	private void setUserPending(boolean pending) {
		if (parentFragment != null)
			parentFragment.userPending = pending;
	}

	/**
	 * Moves the count by one for a follow or unfollow and pushes it to the parent; for example, 5
	 * becomes 6 on a follow.
	 */
	public void updateFollowingCount(boolean isFollow) {
		followingCount = isFollow ? followingCount + 1 : followingCount - 1;
		followingCount = followingCount;
		parentFragment.setUserCount(followingCount);
	}

	@Override
	public void onEvent(Map<String, Object> _em) {
		// "ecfu" carries memberNo as a Long and isFollow as a Boolean, and "ecau" carries memberNo
		// and status; a missing value would fail the unboxing. Other events are ignored.
		Object event = _em.get("event");
		if ("ecfu".equals(event)) {
			// 팔로잉 이벤트 검출시에는 Following 탭의 앨범리스트를 pending처리하여 페이지 진입시 refresh하도록 한다.
			setAlbumPending(true);
			long memberNo = (Long) _em.get("memberNo");
			boolean isFollow = (Boolean) _em.get("isFollow");
			updateFollowing(memberNo, isFollow);
		} else if ("ecau".equals(event)) {
			boolean isAlarm = (Boolean) _em.get("status");
			long memberNo = (Long) _em.get("memberNo");
			updateAlarm(memberNo, isAlarm);
		}
	}

	/**
	 * Finds the member's row. An unchanged flag returns early; a changed one is stored, and the
	 * adapter is redrawn only when the row is on screen, so row 12 with visible rows 3 to 9 skips
	 * the redraw. A member not in the list triggers a full reload.
	 */
	public void updateAlarm(long memberNo, boolean isAlarm) {
		int postition = indexOfMember(memberNo);
		if (postition > -1) {
			if (isAlarm == followers.get(postition).isAlarm)
				return;

			followers.get(postition).isAlarm = isAlarm;

			int firstPosition = listView.getFirstVisiblePosition();
			int lastPosition = listView.getLastVisiblePosition();
			if (postition < firstPosition || postition > lastPosition)
				return;

			adapter.notifyDataSetChanged();

		} else
			onRefresh2();
	}

	/**
	 * Same steps as updateAlarm, applied to the isFollowing flag.
	 */
	public void updateFollowing(long memberNo, boolean isFollow) {
		int postition = indexOfMember(memberNo);
		if (postition > -1) {
			if (isFollow == followers.get(postition).isFollowing)
				return;

			followers.get(postition).isFollowing = isFollow;

			int firstPosition = listView.getFirstVisiblePosition();
			int lastPosition = listView.getLastVisiblePosition();
			if (postition < firstPosition || postition > lastPosition)
				return;

			adapter.notifyDataSetChanged();

		} else
			onRefresh2();
	}

	@Override
	public void onRefresh2() {
		isLoading = true;

		followers.clear();
		adapter.clear();
		adapter.notifyDataSetInvalidated();

		startFooterProgress();

		loader.loadPage(true);

		setUserPending(false);
	}

	/**
	 * Linear scan that returns the first index whose memberNo matches, or -1.
	 */
	private int indexOfMember(long memberNo) {
		int k = 0;
		for (Follower m : followers) {
			if (m.memberNo == memberNo)
				return k;
			k++;
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		// Posts an "ecfm" event while still registered, then unregisters, pairing with the
		// registration in onCreate.
		Map<String, Object> em = new java.util.HashMap<String, Object>();
		em.put("event", "ecfm");
		app.getEventBus().post(em);

		app.getEventBus().unregister(this);

		super.onDestroy();
	}

}
