/*
 * Fetches a member's albums page by page into the adapter and tells the fragment whether more
 * pages remain. A page counter advances on every request and restarts at 1 on reset. On the final
 * page, the response also carries the posts outside any album. Those go to the adapter, with a
 * footer entry added when there is something to show. Every successful page also updates the album
 * counts on the adapter and the fragment.
 */
package com.naver.android.pholar.profile.album;

import com.android.volley.Response;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;
import com.naver.android.pholar.api.model.AlbumCount;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.login.LoginSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumLoader {
    private BaseActivity api;
    private AlbumFragment fragment;
    private AlbumAdapter adapter;
    /**
     * Decides whether a footer entry is added when no posts lie outside albums.
     */
    private boolean isOwnProfile = false;
    private long memberNo = 0;
    /**
     * The next page to request, starting at 1. Each page asks for 20 albums.
     */
    private int page = 1;
    private int pageSize = 20;

    public AlbumLoader(BaseActivity activity, AlbumAdapter adapter, AlbumFragment fragment, long memberNo) {
        this.api = activity;
        this.fragment = fragment;
        this.adapter = adapter;
        this.memberNo = memberNo;
        if (memberNo == LoginSession.getInstance().getMemberNo()) {
            isOwnProfile = true;
        }
    }

    public void loadAlbums(final boolean reset) {
        if (reset) {
            page = 1;
        }

        // Post-increment: the URL uses the current page and the counter moves on at once. So a
        // reset request asks for page 1 and leaves page at 2.
        final String albumUrl = PholarApiUrls.albumListUrl(memberNo, page++, pageSize);

        api.requestJson(albumUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    if ("success".equals(jsonObject.getString("resultStatus"))) {
                        // Clearing waits for a successful reply, so the old albums stay in the
                        // list while a reset is in flight and after it fails.
                        if (reset) {
                            adapter.clear();
                        }

                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray albums = result.getJSONArray("albumList");
                        boolean hasNextPage = result.getBoolean("hasNextPage");

                        // Each element is serialised back to text and mapped into an Album.
                        // adapter.add also writes into the fragment's list.
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject albumObj = (JSONObject) albums.get(i);
                            adapter.add(api.getObjectMapper().readValue(albumObj.toString(), Album.class));
                        }

                        // While more pages exist, the fragment only reopens paging.
                        if (hasNextPage) {
                            fragment.onLoadResult(false, 0);
                        } else {
                            JSONObject notInAlbum = result.getJSONObject("notInAlbum");
                            int restCount = notInAlbum.getInt("totalCount");
                            JSONArray attachments = notInAlbum.getJSONArray("majorAttachments");
                            List<Attachment> restAttachments = new ArrayList<Attachment>();
                            for (int i = 0; i < attachments.length(); i++) {
                                JSONObject attachmentObj = (JSONObject) attachments.get(i);
                                restAttachments.add(api.getObjectMapper().readValue(attachmentObj.toString(), Attachment.class));
                            }
                            adapter.setRestAttachments(restCount, restAttachments);

                            // footer 붙이기
                            if (!isOwnProfile && restCount <= 0) {
                                // page is 2 right after a page-1 request, so an empty first page
                                // shows the empty view here.
                                if (page == 2 && albums.length() == 0) {
                                    // empty 메시지 노출
                                    fragment.showEmptyView();
                                }
                                fragment.onLoadResult(true, albums.length());
                            } else {
                                Album footer = new Album();
                                footer.isFooter = true;
                                adapter.add(footer);
                                fragment.onLoadResult(true, albums.length() + 1);
                            }
                        }

                        // 마지막에 한번 AlbumCount 를 넣어줌
                        JSONObject albumCountObj = result.getJSONObject("albumCount");
                        AlbumCount albumCount = api.getObjectMapper().readValue(albumCountObj.toString(), AlbumCount.class);

                        // The sum of normal and scrap albums becomes the total the fragment shows.
                        if (albumCount != null) {
                            adapter.setAlbumCount(albumCount);
                            fragment.updateAlbumCount(albumCount.NORMAL + albumCount.SCRAP);
                        }
                    } else {
                        // 잘못된 응답 발생
                        fragment.onLoadResult(true, 0);
                    }
                } catch (Exception e) {
                    // A parse or mapping error ends paging the same way as a failed status,
                    // reporting nothing added.
                    e.printStackTrace();
                    fragment.onLoadResult(true, 0);
                }
            }
        });
    }
}
