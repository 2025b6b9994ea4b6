/*
 * Fetches the following list page by page with a row-id cursor, handing rows to
 * FollowingUserAdapter and results to FollowingUserFragment. Each response either shows the empty
 * view, reports a page through onPageLoaded, or on failure reports a last page with count zero.
 */
package com.naver.android.pholar.profile.following;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingUserLoader {

	private BaseActivity activity;
	private FollowingUserAdapter adapter;
	private FollowingUserFragment fragment;

	/* ---------- Value ---------- */

	private long memberNo = 0;
	/**
	 * The cursor: the rowId of the last row received, where 0 means start from the first page.
	 */
	private long lastRowId = 0;
	private int pageSize = LayoutDimensions.getMarginMedium() * 1;

	/* ---------- lifecycle ---------- */

	public FollowingUserLoader(BaseActivity activity, FollowingUserAdapter adapter, FollowingUserFragment fragment, long memberNo) {
		this.activity = activity;
		this.adapter = adapter;
		this.fragment = fragment;
		this.memberNo = memberNo;
	}

	/* ---------- Network ---------- */

	public void loadPage(final boolean refresh) {
		// A refresh resets only the cursor; existing rows are cleared later, in the response
		// handler.
		if (refresh) {
			lastRowId = 0;
		}

		String url = PholarApiUrls.followingUsersUrl(memberNo, pageSize, lastRowId);
		activity.requestJson(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				// A null response returns without calling the fragment, leaving its loading state
				// as it was.
				if (json == null)
					return;

				try {
					String resultStatus = json.getString("resultStatus");
					if ("success".equals(resultStatus)) {
						// The first page's answer replaces the rows of the last load.
						if (refresh) {
							adapter.clear();
						}
						JSONObject object = json.getJSONObject("result");
						int followingCount = object.getInt("followingCount");
						// Only an empty first page shows the empty view; onPageLoaded is not
						// called then, so the fragment's isLoading stays true.
						if (lastRowId == 0 && followingCount == 0) {
							fragment.showEmptyView();
						} else {
							JSONArray followings = object.getJSONArray("followings");
							boolean hasNextPage = object.getBoolean("hasNextPage");
							for (int i = 0; i < followings.length(); i++) {
								JSONObject item = (JSONObject) followings.get(i);
								Follower f = activity.getObjectMapper().readValue(item.toString(), Follower.class);
								// After the loop the cursor holds the last row's id; rows 41, 38
								// and 35 make the next request start after 35.
								lastRowId = f.rowId;
								adapter.add(f);
							}
							if (!hasNextPage) {
								fragment.onPageLoaded(true, followingCount);
							} else {
								fragment.onPageLoaded(false, followingCount);
							}
						}
					} else {
						// A non-success status or any exception is reported as a last page with
						// count 0, which stops further paging. Rows added before an exception stay
						// in the adapter.
						fragment.onPageLoaded(true, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					fragment.onPageLoaded(true, 0);
				}
			}
		});
	}
}
