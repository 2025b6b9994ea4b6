/*
 * Fetches a member's album order and auto-sort flag, and hands the parsed albums to
 * AlbumOrderFragment.showAlbums.
 */
package com.naver.android.pholar.album.order;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumOrderLoader {
    private BaseActivity apiClient;
    private AlbumOrderFragment albumsListener;

    public AlbumOrderLoader(BaseActivity apiClient, AlbumOrderFragment listener){
        this.apiClient = apiClient;
        this.albumsListener = listener;
    }

    /**
     * Reads result.useAutoSort and result.albumList, mapping each entry to Album through the
     * activity's object mapper. A null response, a non-success status or an empty albumList leave
     * the fragment untouched. A missing field or a mapping failure calls showAlbums(false, null),
     * which clears the list and shows auto-sort as off.
     */
    public void requestAutoSort(long memberNo){
        String requestUrl = PholarApiUrls.viewAlbumOrderUrl(memberNo, null);
        apiClient.requestJson(requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if(jsonObject == null) {
                    return;
                }

                try {
                    if ("success".equals(jsonObject.getString("resultStatus"))) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        boolean isAutoSort = result.getBoolean("useAutoSort");
                        JSONArray albumArray = result.getJSONArray("albumList");
                        if (albumArray != null && albumArray.length() > 0) {
                            List<Album> albumList = new ArrayList<Album>();
                            for (int i = 0; i < albumArray.length(); i++) {
                                // Each element is serialized back to a string so the object mapper
                                // can bind it to Album.
                                JSONObject obj = (JSONObject) albumArray.get(i);
                                Album album = apiClient.getObjectMapper().readValue(obj.toString(), Album.class);
                                albumList.add(album);
                            }
                            albumsListener.showAlbums(isAutoSort, albumList);
                        }
                    }
                } catch (JSONException | IOException e) {
                    albumsListener.showAlbums(false, null);
                }
            }
        });
    }
}
