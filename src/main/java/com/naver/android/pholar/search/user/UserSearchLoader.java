/*
 * Requests user search results page by page, feeds them into the shared adapter and reports the
 * outcome back to UserResultFragment. loadUsers builds a URL for the current page and advances the
 * counter before the request is sent, so the response handler sees the next page number. Every
 * non-null response ends in showNoData or setLoadingFinished.
 */
package com.naver.android.pholar.search.user;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.SearchUser;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchLoader {
    private BaseActivity activity;
    private UserResultAdapter adapter;
    private UserResultFragment fragment;

    private int page = 1;
    /**
     * Sent as the page size with every request.
     */
    private int pageSize = LayoutDimensions.getMarginMedium();

    public UserSearchLoader(BaseActivity activity, UserResultAdapter adapter, UserResultFragment fragment) {
        this.activity = activity;
        this.adapter = adapter;
        this.fragment = fragment;
    }

    public void loadUsers(boolean reset, String query) {
        if (reset) {
            // reset starts again at page 1; its answer replaces the rows of the last load.
            page = 1;
        }

        // Post-increment: the first call after a reset asks for page 1 and leaves page at 2.
        String url = PholarApiUrls.searchMemberUrl(query, page++, pageSize);

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // A null response returns without calling the fragment. Its loading flag then
                // stays true, so no later scroll requests a page.
                if (result == null) return;

                try {
                    String resultStatus = result.getString("resultStatus");
                    if ("success".equals(resultStatus)) {
                        JSONObject resultObject = result.getJSONObject("result");
                        fragment.setTotalCount(resultObject.getInt("totalCount"));

                        JSONArray searchUsers = resultObject.getJSONArray("searchUsers");

                        // page was already advanced, so 2 means the first page came back empty
                        if (page == 2) {
                            // ArrayAdapter.clear and add notify the list, so each change redraws
                            // it.
                            adapter.clear();
                        }
                        if (page == 2 && searchUsers.length() == 0) {
                            fragment.showNoData();
                        } else {
                            // Each entry is turned back into JSON text and mapped to a SearchUser
                            // by the activity's object mapper. A mapping error jumps to the catch,
                            // and rows already added stay in the list.
                            for (int i = 0; i < searchUsers.length(); i++) {
                                JSONObject user = (JSONObject) searchUsers.get(i);
                                SearchUser searchUser = activity.getObjectMapper().readValue(user.toString(), SearchUser.class);
                                adapter.add(searchUser);
                            }

                            // An empty later page marks the end; any rows keep paging open.
                            if (searchUsers.length() == 0) {
                                fragment.setLoadingFinished(true);
                            } else {
                                fragment.setLoadingFinished(false);
                            }
                        }
                    } else {
                        fragment.setLoadingFinished(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON or mapping failure ends paging for this query.
                    fragment.setLoadingFinished(true);
                }
            }
        });
    }
}
