/*
 * Fetches recommended members a page at a time by seed, offset and page size, appends the parsed
 * profiles to the adapter and tells the fragment whether more pages remain. offset and seed
 * persist between calls, so successive load(false, false) calls walk forward through the same
 * seeded order.
 */
package com.naver.android.pholar.recommend.user;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.RecommendProfile;
import com.naver.android.pholar.util.LayoutDimensions;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserLoader {

	private BaseActivity activity;
	private RecommendUserAdapter adapter;
	private RecommendUserFragment fragment;

	private boolean hasNextPage = false;
	private int seed = 0;
	private int offset = 0;
	/**
	 * The page size comes from LayoutDimensions.getMarginMedium(), and the same value advances
	 * offset after each page.
	 */
	private int pageSize = LayoutDimensions.getMarginMedium();

	public RecommendUserLoader(BaseActivity activity, RecommendUserAdapter adapter, RecommendUserFragment fragment,
			int firstSeed) {
		this.activity = activity;
		this.fragment = fragment;
		this.adapter = adapter;
		this.seed = firstSeed;
	}

	public void load(boolean startAt0, boolean refresh) {
		if (startAt0) {
			offset = 0;
		}

		if (refresh) {
			// A refresh picks a new seed from 0 to 99, so the reloaded order can differ from the
			// last one.
			seed = (int) (Math.random() * 100);
		}

		String apiUrl = PholarApiUrls.recommendMemberUrl(seed, offset, pageSize);
		activity.requestJson(apiUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}

				try {
					// Any status other than success ends paging with a count of 0.
					if (!"success".equals(response.getString("resultStatus"))) {
						fragment.onPageLoaded(true, 0);
						return;
					}

					JSONObject resultObj = response.getJSONObject("result").getJSONObject("recommendMember");
					JSONArray profiles = resultObj.getJSONArray("recommendProfileList");

					hasNextPage = resultObj.getBoolean("hasNextPage");

					// json array 에 검색 결과가 없을 때.
					if (profiles.length() == 0) {
						// An empty page that reports more pages moves offset forward and requests
						// again at once, without telling the fragment.
						if (hasNextPage) {
							offset += pageSize;
							load(false, false);
						}
						else {
							fragment.onPageLoaded(true, profiles.length());
						}
					}
					else {
						// offset moves by the full page size, whatever number of rows came back.
						offset += pageSize;

						fragment.showNoData();

						for (int i = 0; i < profiles.length(); i++) {
							// Each array entry is turned back into a string and mapped to
							// RecommendProfile; adapter.add appends it to the shared list.
							adapter.add(activity.getObjectMapper().readValue(profiles.get(i).toString(), RecommendProfile.class));
						}

						if (hasNextPage) {
							fragment.onPageLoaded(false, 0);
						}
						else {
							// On the last page, its row count goes to the fragment so it can
							// compute endPosition.
							fragment.onPageLoaded(true, profiles.length());
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					// A JSON or mapping error ends paging, the same way a failed status does.
					fragment.onPageLoaded(true, 0);
				}
				catch (IOException e) {
					e.printStackTrace();
					fragment.onPageLoaded(true, 0);
				}
			}
		});
	}
}
