/*
 * Loads an album's posts page by page, plus a single post's body and mentions, and feeds the
 * results to the adapter and back to AlbumGalleryListFragment. Each request goes through the
 * activity's requestJson with a listener, and JSON items become model objects through the
 * activity's ObjectMapper. The page counter is shared between calls: startOver resets it to 1, and
 * each request uses the current value and then advances it.
 */
package com.naver.android.pholar.albumgallery.list;

import com.android.volley.Response;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.util.LayoutDimensions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumPostFetcher {
    private AlbumGalleryListFragment fragment;
    private AlbumGalleryListAdapter adapter;
    /**
     * page is the next page to request. pageSize is also given to the adapter as its thumb size.
     */
    private int page = 1, pageSize = LayoutDimensions.getMarginMedium();
    private long memberNo, albumNo;
    private BaseActivity requester;

    public AlbumPostFetcher(BaseActivity activity, AlbumGalleryListFragment fragment, AlbumGalleryListAdapter adapter,
                            long memberNo, long albumNo) {
        this.requester = activity;
        this.fragment = fragment;
        this.adapter = adapter;
        this.memberNo = memberNo;
        this.albumNo = albumNo;
    }

    public void loadAlbumPosts(final boolean startOver) {
        if (startOver) {
            page = 1;
        }

        // Post-increment: the URL gets the current page and the field moves on, so requesting page
        // 1 leaves page at 2. The adapter receives the advanced number.
        String url = PholarApiUrls.postListInAlbumUrl(memberNo, albumNo, page++, pageSize);

        adapter.setPageNo(page);
        adapter.setThumbSize(pageSize);
        requester.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response returns without calling onPostsLoaded.
                if (response == null) {
                    return;
                }
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        // On a restart the adapter is cleared again when the response arrives, so
                        // only the new page 1 remains.
                        if (startOver) {
                            adapter.clear();
                        }
                        JSONObject result = response.getJSONObject("result");
                        JSONArray postList = result.getJSONArray("albumPostList");

                        fragment.setTotalCount(result.getInt("totalCount"));
                        // page was already advanced, so 2 means the first page was loaded
                        if (page == 2) {
                            if (postList.length() == 0) {
                                fragment.showNoData();
                                // Returning here skips onPostsLoaded; showNoData hides the footer
                                // spinner itself.
                                return;
                            } else {
                                fragment.hideNoData();
                            }
                        }

                        adapter.setListType(result.getString("albumType"));
                        for (int i = 0; i < postList.length(); i++) {
                            JSONObject postjson = (JSONObject) postList.get(i);
                            Post post = requester.getObjectMapper().readValue(postjson.toString(), Post.class);
                            adapter.add(post);
                        }

                        // The server flag is passed to onPostsLoaded inverted, as end. More pages
                        // gives false with no count. The last page gives true with its post count,
                        // which the fragment uses for the bottom-bar threshold.
                        boolean hasNextPage = result.getBoolean("hasNextPage");
                        adapter.setHasNextPage(hasNextPage);
                        if (hasNextPage) {
                            fragment.onPostsLoaded(false, 0);
                        } else {
                            fragment.onPostsLoaded(true, postList.length());
                        }
                    } else {
                        // A non-success status, and any exception below, is reported as the end
                        // with zero new posts, which stops scroll paging.
                        fragment.onPostsLoaded(true, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.onPostsLoaded(true, 0);
                }
            }
        });
    }

    /**
     * Fetches the full post and passes its body and mentioned users to the fragment's updateBody.
     * A null response, a non-success status or a parse error leaves the post unchanged.
     */
    public void loadMentionedUsers(long memberNo, long postNo) {
        String url = PholarApiUrls.postDetailUrl(postNo, memberNo, requester);
        Logger.logVerbose("##", "url = " + url);
        requester.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                Logger.logVerbose("##", "response = " + response.toString());

                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");

                        String body = result.getString("body");

                        JSONArray mentionedUsersJson = result.getJSONArray("mentionedUsers");

                        ArrayList<MentionedUser> userArray = new ArrayList<>();

                        for (int j = 0; j < mentionedUsersJson.length(); j++) {
                            JSONObject json = (JSONObject) mentionedUsersJson.get(j);
                            userArray.add(requester.getObjectMapper().readValue(json.toString(), MentionedUser.class));
                        }

                        fragment.updateBody(postNo, body, userArray);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
