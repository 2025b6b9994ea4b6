/*
 * Fetches followers page by page from the profile or album followers endpoint, adds them to
 * FollowerAdapter, then reports the outcome to FollowerFragment. lastRowId is the paging cursor.
 * loadFollowers(true) resets it to 0 for the first page, and each parsed follower moves it
 * forward. The next loadFollowers(false) therefore continues after the last row received.
 */
package com.naver.android.pholar.profile.following;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Follower;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowerLoader {
    private BaseActivity activity;
    private FollowerFragment fragment;
    private FollowerAdapter adapter;
    private int followerType;
    private long memberNo = 0;
    private long albumNo = 0;
    private long lastRowId = 0;
    /**
     * The number of rows asked for per page, taken from LayoutDimensions.getMarginMedium() when
     * the loader is created.
     */
    private int pageSize = LayoutDimensions.getMarginMedium() * 1;

    public FollowerLoader(BaseActivity activity, FollowerAdapter adapter, FollowerFragment fragment, long memberNo, long albumNo, int followerType) {
        this.activity = activity;
        this.fragment = fragment;
        this.adapter = adapter;
        this.memberNo = memberNo;
        this.albumNo = albumNo;
        this.followerType = followerType;
    }

    public void loadFollowers(final boolean renew) {
        if (renew) {
            lastRowId = 0;
        }
        String requestUrl;
        // followerType 1 uses the album endpoint with albumNo; any other value lists the member's
        // followers.
        if (followerType == 1)
            requestUrl = PholarApiUrls.albumFollowersUrl(memberNo, albumNo, pageSize, lastRowId);
        else
            requestUrl = PholarApiUrls.followersUrl(memberNo, pageSize, lastRowId);

        activity.requestJson(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response returns without calling back into the fragment.
                if (response == null) {
                    return;
                }
                try {
                    String resultStatus = response.getString("resultStatus");
                    if ("success".equals(resultStatus)) {
                        // The first page's answer replaces the rows of the last load.
                        if (renew) {
                            adapter.clear();
                        }
                        JSONObject result = response.getJSONObject("result");
                        int followerCount = result.getInt("followerCount");
                        // The empty state is shown only on the first page (cursor still 0) with a
                        // total of 0. Any other page goes through onPageLoaded, even with no
                        // items.
                        if (lastRowId == 0 && followerCount == 0) {
                            fragment.showNoData();
                        } else {
                            JSONArray items = result.getJSONArray("followers");
                            boolean hasNextPage = result.getBoolean("hasNextPage");
                            int length = items.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = (JSONObject) items.get(i);
                                Follower follower = activity.getObjectMapper().readValue(obj.toString(), Follower.class);
                                // The cursor ends as the rowId of the array's last item.
                                lastRowId = follower.rowId;
                                adapter.add(follower);
                            }


                            // The first argument is true when there is no next page, which tells
                            // the fragment to stop loading on scroll.
                            if (!hasNextPage) {
                                fragment.onPageLoaded(true, items.length(), followerCount);
                            } else {
                                fragment.onPageLoaded(false, items.length(), followerCount);
                            }

                        }
                    } else {
                        // A non-success status, like any JSON or mapping error caught below, is
                        // reported as a finished load with no rows and a count of 0.
                        fragment.onPageLoaded(true, 0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.onPageLoaded(true, 0, 0);
                }
            }
        });
    }

}
