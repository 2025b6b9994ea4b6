/*
 * Loads one album's details and reports the outcome to AlbumGalleryFragment, either by binding the
 * parsed Album or by asking it to show its empty view.
 */
package com.naver.android.pholar.albumgallery;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumLoader {
	private BaseActivity apiClient;
	private AlbumGalleryFragment listener;
	
	public AlbumLoader(BaseActivity apiClient, AlbumGalleryFragment listener) {
		this.apiClient = apiClient;
		this.listener = listener;
	}
	
	/**
	 * Every failure path except a null response ends in showEmptyView: a non-success status, a
	 * success without result, malformed JSON or a mapping error. A null response returns without
	 * telling the listener anything.
	 */
	public void loadAlbum(long memberNo, long albumNo) {
		String url = PholarApiUrls.viewAlbumUrl(memberNo, albumNo);
		
		apiClient.requestJson(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jo) {
				if(jo == null) {
					return;
				}
				
				try {
					if("success".equals(jo.getString("resultStatus"))) {
						if(jo.has("result")) {
							Album album = apiClient.getObjectMapper()
								.readValue(jo.getJSONObject("result").toString(), Album.class);
							
							listener.bindAlbum(album);
						} else {
							listener.showEmptyView();
						}
					} else {
						listener.showEmptyView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.showEmptyView();
				} catch (Exception e) {
					e.printStackTrace();
					listener.showEmptyView();
				}
			}
			
		});
	}
	
}
