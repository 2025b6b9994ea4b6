/*
 * Requests a tag's info JSON through the activity. On a "success" status it collects the related
 * tag bodies from linkedTags and passes them, with the background image URL, picture count and
 * album count, to the fragment's showTagInfo. A null response or any other status returns without
 * touching the fragment. Parsing errors are printed, not passed on.
 */
package com.naver.android.pholar.taggallery;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagInfoLoader {

    private BaseActivity activity;
    private TagGalleryFragment fragment;

    public TagInfoLoader(BaseActivity activity, TagGalleryFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void loadTagInfo(String tag) {
        String url = PholarApiUrls.tagInfoUrl(tag);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    // Any status other than "success" is ignored without logging.
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");

                        ArrayList<String> tagList = new ArrayList<>();

                        JSONArray relatedTags = result.getJSONArray("linkedTags");

                        // Each linkedTags entry must be an object with a "body" string. A
                        // non-object entry makes the cast throw, and the generic catch below
                        // handles it.
                        for (int idx = 0; idx < relatedTags.length(); idx++) {
                            JSONObject tagObject = (JSONObject) relatedTags.get(idx);
                            tagList.add(tagObject.getString("body"));
                        }

                        // A missing key throws before this call, so a partly malformed result
                        // updates nothing on the fragment.
                        fragment.showTagInfo(result.getString("bgImageUrl"), result.getInt("picCount"), result.getInt("albumCount"), tagList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
