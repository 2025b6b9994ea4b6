/*
 * Fetches a member's album posts one page at a time and feeds them into AlbumPostAdapter. loadPage
 * sends a JSON request for the current page and advances the counter. The response appends the
 * parsed posts to the adapter, toggles the fragment's empty view and calls setLoading, which tells
 * the fragment whether more pages may be requested. Page state is mirrored into the adapter, and
 * the fragment reads it when opening the end page.
 */
package com.naver.android.pholar.album.list;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.util.LayoutDimensions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 모아보기. 앨범에 들어있는 포스트를 모아보기 페이저
 */
public class AlbumPostPager {
    private BaseActivity activity;
    private AlbumPostListFragment fragment;
    private AlbumPostAdapter adapter;
    /**
     * The number of the next page to request; starts at 1.
     */
    private int page = 1;
    private int pageSize = LayoutDimensions.getMarginSmall();
    private boolean hasNextPage;
    private long memberNo;
    private long albumNo;

    public AlbumPostPager(BaseActivity a, AlbumPostAdapter adapter, AlbumPostListFragment fragment, long memberNo, long albumNo) {
        this.activity = a;
        this.fragment = fragment;
        this.memberNo = memberNo;
        this.albumNo = albumNo;
        this.adapter = adapter;
        this.adapter.setPage(this.page);
        this.adapter.setPageSize(this.pageSize);
        // The adapter is told a next page exists before any response, while this pager's own flag
        // stays false until the first response arrives.
        this.adapter.setHasNextPage(true);
    }

    public void loadPage(boolean initialize) {
        if (initialize) {
            // Resetting only rewinds the counter; the caller must clear the list first, as
            // onRefresh2 does.
            page = 1;
        }

        // Post-increment: the URL uses the current page and page then holds the next one, so page
        // 1 is requested and page becomes 2.
        final String url = PholarApiUrls.postListInAlbumUrl(memberNo, albumNo, page++, pageSize);
        adapter.setPage(page);

        activity.requestJson(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    // A null response leaves the fragment's loading state and progress as they
                    // were.
                    return;
                }

                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");

                        int totalCount = result.getInt("totalCount");
                        if (totalCount == 0) {
                            fragment.showEmpty();
                        } else {
                            fragment.hideEmpty();
                        }

                        JSONArray albums = result.getJSONArray("albumPostList");

                        JSONObject albumObject;
                        for (int i = 0; i < albums.length(); i++) {
                            albumObject = (JSONObject)albums.get(i);
                            // Each entry's JSON text is parsed into a Post with the activity's
                            // object mapper. A bad entry throws into the catch below, after
                            // earlier entries have already been added.
                            Post post = activity.getObjectMapper().readValue(albumObject.toString(), Post.class);
                            adapter.add(post);
                        }
                        hasNextPage = result.getBoolean("hasNextPage");
                        adapter.setHasNextPage(hasNextPage);
                        // Only a further page re-enables scroll loading; after the last page it
                        // stays blocked.
                        if (hasNextPage) {
                            fragment.setLoading(false);
                        }
                        else {
                            fragment.setLoading(true);
                        }
                    }
                    else {
                        fragment.setLoading(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fragment.setLoading(true);
                }

            }
        });
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }
}
