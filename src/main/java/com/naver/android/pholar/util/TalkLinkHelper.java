/*
 * Opens a talk page for a given path, passing a link as its referrer. shareTalkLink asks the
 * short-URL API to shorten the link. openTalkPage then builds an https URI from the fixed host,
 * the path and the frm and ref query parameters, and hands it to NoticeHelper.openUrl. If the
 * response lacks result.url or the request fails, the original link is used instead, so the page
 * still opens.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.navernotice.NoticeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkLinkHelper {

    public static void shareTalkLink(final Context context, final String path,
            final String url) {
        String requestUrl = PholarApiUrls.shortUrlCreateUrl(url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String shortUrl = url;
                        try {
                            shortUrl = response.getJSONObject("result").getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        openTalkPage(context, path, shortUrl);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        openTalkPage(context, path, url);
                    }
                });
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    private static void openTalkPage(Context context, String path, String shortUrl) {
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder percent-encodes each piece, so path becomes one encoded segment and the
        // shortened link is escaped inside ref.
        builder.scheme("https")
                .authority("talk.naver.com")
                .appendPath(path)
                .appendQueryParameter("frm", "phlr")
                .appendQueryParameter("ref", shortUrl);
        NoticeHelper.openUrl(context, builder.toString());
    }
}
