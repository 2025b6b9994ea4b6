/*
 * Fetches the followed-albums list one page at a time, using the rowId of the last album received
 * as the cursor, and passes the results to the adapter and the fragment. loadPage(true) restarts
 * at cursor 0 and empties the adapter when the answer arrives. The response callback parses each
 * row, adds it, then calls onPageLoaded, or showEmptyView when the first page reports no follows.
 * Failures and non-success answers are reported as a final page with a total of 0.
 */
package com.naver.android.pholar.profile.following;

import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.util.LayoutDimensions;
import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowingAlbumLoader {
	
	private long memberNo = 0;
	/**
	 * 0 means the first page; after each answer it holds the rowId of the last album added.
	 */
	private long lastRowId = 0;
	/**
	 * Reset to this value after any non-empty page, and doubled after an empty page that still
	 * reports more.
	 */
	private int pageSize = LayoutDimensions.getMarginMedium() * 1;
	
	private BaseActivity activity;
	private FollowingAlbumFragment fragment;
	private FollowingAlbumAdapter adapter;

	public FollowingAlbumLoader(BaseActivity activity, FollowingAlbumAdapter adapter, FollowingAlbumFragment fragment, long memberNo) {
		this.activity = activity;
		this.fragment = fragment;
		this.adapter = adapter;
		this.memberNo = memberNo;
	}

	public void loadPage(final boolean isRefresh) {
		if (isRefresh) {
			lastRowId = 0;
		}

		String url = PholarApiUrls.followingAlbumsUrl(memberNo, pageSize, lastRowId);
		activity.requestJson(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A null answer triggers no callback, so the fragment's loading gate stays closed.
				if (response == null) return;

				try {
					if ("success".equals(response.getString("resultStatus"))) {
						// The first page's answer replaces the rows of the last load.
						if (isRefresh) {
							adapter.clear();
						}
						response = response.getJSONObject("result");
						
                        int followingCount = response.getInt("followingCount");
                        // Only a first page (cursor 0) with a total of 0 shows the empty view;
                        // later pages add their rows even when the total reads 0.
                        if (lastRowId != 0 || followingCount != 0) {
                        	JSONArray array = response.getJSONArray("followings");
                        	boolean hasNextPage = response.getBoolean("hasNextPage");
                        	
							for (int i = 0; i < array.length(); i++) {
								JSONObject data = (JSONObject) array.get(i);
								Album album = activity.getObjectMapper().readValue(data.toString(), Album.class);
								
								lastRowId = album.rowId;
								adapter.add(album);
							}
						
							if (!hasNextPage) {
								fragment.onPageLoaded(true, followingCount);
							} else {
								// For example, a page size of 10 that returns no rows but reports
								// a next page asks for 20 rows next time.
								if (array.length() == 0) {
									pageSize = pageSize * 2;
								} else {
									pageSize = LayoutDimensions.getMarginMedium();
								}
								
								fragment.onPageLoaded(false, followingCount);
							}
						} else {
							fragment.showEmptyView();
                        }
					} else {
						// The fragment treats this as the last page, which closes its scroll gate
						// and sets the tab label to 0.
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
