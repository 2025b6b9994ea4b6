/*
 * Loads the blocked-member list page by page into an adapter. Each load requests the current page
 * through the activity's JSON helper, maps every entry to a BlockInfo marked as blocked, appends
 * it, and tells the fragment whether more pages remain; pageIndex advances only after a non-empty
 * page.
 */
package com.naver.android.pholar.setting.disturb;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.setting.BlockInfo;
import com.naver.android.pholar.setting.BlockUserAdapter;
import com.naver.android.pholar.setting.BlockUserFragment;
import com.naver.android.pholar.util.LayoutDimensions;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListLoader {

	private BaseActivity api;
	private BlockUserAdapter blockList;
	private BlockUserFragment listener;

	private int pageIndex = 1;
	private int pageSize = LayoutDimensions.getMarginMedium();

	public BlockListLoader(BaseActivity api, BlockUserAdapter blockList, BlockUserFragment listener) {
		this.api = api;
		this.blockList = blockList;
		this.listener = listener;
	}

	public void load(boolean isRefresh) {
		// Refresh only rewinds the page counter; items already in the adapter are not removed
		// here.
		if (isRefresh) {
			pageIndex = 1;
		}

		String requestUrl = PholarApiUrls.blockMemberListUrl(pageIndex, pageSize);
		api.requestJson(requestUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}

				try {
					if ("success".equals(response.getString("resultStatus"))) {
						JSONObject result = response.getJSONObject("result");
						// The empty view is shown only when the first page reports zero total; a
						// later empty page means the end instead.
						if (pageIndex == 1 && result.getInt("totalCount") == 0) {
							listener.showEmptyView();
						} else {
							listener.hideEmptyView();

							JSONArray list = result.getJSONArray("blockMembers");
							for (int i = 0; i < list.length(); i++) {
								JSONObject itemJson = (JSONObject) list.get(i);
								BlockInfo info = api.getObjectMapper().readValue(itemJson.toString(), BlockInfo.class);
								info.setIsBlocked(true);
								blockList.add(info);
							}

							// Example: page 1 returns 20 items, so pageIndex becomes 2 and
							// onPageLoaded(false); if page 2 returns none, onPageLoaded(true)
							// marks the end.
							if (list.length() == 0) {
								listener.onPageLoaded(true);
							} else {
								pageIndex++;
								listener.onPageLoaded(false);
							}
						}
					} else {
						listener.onPageLoaded(true);
					}
				} catch (JSONException | IOException e) {
					// Parse or mapping failures end paging, the same as a non-success status.
					listener.onPageLoaded(true);
				}
			}
		});
	}
}
