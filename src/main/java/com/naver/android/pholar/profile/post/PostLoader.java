/*
 * Fetches a member's posts page by page as JSON, parses each into a Post and appends it to the
 * shared grid adapter. The response handler also drives the fragment's empty, little-data and
 * paging state, ending each successful or failed request with onPageLoaded. The constructor seeds
 * the adapter with the initial page and size, and each loadPage call advances the page counter
 * before the reply arrives.
 */
package com.naver.android.pholar.profile.post;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.util.LayoutDimensions;

import com.android.volley.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PostLoader {

	private ProfilePostFragment view;

	/**
	 * Number of the page the next request will fetch; 1 is the first page.
	 */
	private int page = 1;
	private int pageSize;
	private boolean hasNext;

	private BaseActivity activity;

	private PostGridAdapter adapter;

	private long memberNo;

	public PostLoader(BaseActivity activity, PostGridAdapter adapter, ProfilePostFragment view, long no) {
		pageSize = LayoutDimensions.getMarginSmall();
		this.activity = activity;
		this.view = view;
		memberNo = no;
		this.adapter = adapter;
		adapter.setPage(page);
		adapter.setSize(pageSize);
		adapter.setHasNextPage(true);
	}

	public void loadPage(final boolean isFreshLoad) {
		if (isFreshLoad) {
			page = 1;
		}
		// The current page is requested and the counter advanced at once, so a second call made
		// before this reply arrives asks for the following page.
		String url = PholarApiUrls.myPostsUrl(memberNo, page++, pageSize);
		adapter.setPage(page);

		activity.requestJson(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject obj) {
				if (obj == null) {
					return;
				}
				try {
					String status = obj.getString("resultStatus");
					if ("success".equals(status)) {
						if (isFreshLoad) {
							// Old posts are cleared only after a successful reply, so a failed
							// refresh keeps the previous grid.
							adapter.clear();
						}
						obj = obj.getJSONObject("result");

						if (obj.getBoolean("isReverseBlock")) {
							String message = obj.getString("reverseBlockMessage");

							if (StringUtils.isNotBlank(message)) {
								view.showNoData(message);
								return;
							}
						}

						JSONArray posts = obj.getJSONArray("posts");

						// page has already been advanced, so 2 means the first page was loaded
						if (page == 2 && posts.length() == 0) {
							view.showNoData(null);
							return;
						}
						view.hideNoData();

						if (page == 2 && posts.length() < 4) {
							view.showLittleData();
						} else {
							// Counts posts held before this page is appended; with 3 or fewer
							// loaded so far, the little-data image is left as it is.
							if (adapter.getCount() > 3) {
								view.hideLittleData();
							}
						}

						JSONObject objPost;
						for (int i = 0; i < posts.length(); i++) {
							objPost = (JSONObject) posts.get(i);
							adapter.add(activity.getObjectMapper().readValue(objPost.toString(), Post.class));
						}

						if (adapter.getCount() > 18) {
							view.setProfileEnabled(true);
						}

						hasNext = obj.getBoolean("hasNextPage");
						adapter.setHasNextPage(hasNext);

						if (hasNext) {
							view.onPageLoaded(false, 0);
						} else {
							// The first argument is true only when no further page exists or the
							// request failed; the fragment then stops requesting pages.
							view.onPageLoaded(true, posts.length());
						}
					} else {
						if (adapter.getCount() < 4) {
							view.showLittleData();
						}
						view.onPageLoaded(true, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					view.onPageLoaded(true, 0);
				}
			}

		});

	}
}
