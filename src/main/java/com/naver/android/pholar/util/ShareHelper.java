/*
 * Shares a link to a post, album, location gallery, profile or tag gallery through an ACTION_SEND
 * intent. Each public method builds the full URL with PholarApiUrls and passes it to
 * fetchAndShare. fetchAndShare asks the short-URL API for a shorter form, then starts the intent.
 * The short URL is shared on success; the long URL is shared if the response lacks result.url or
 * the request fails.
 */
package com.naver.android.pholar.util;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.volley.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {

    /**
     * The link travels as EXTRA_TEXT with type text/plain, so apps that accept plain text can
     * receive it.
     */
    private static void startShareIntent(Context context, String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(shareIntent);
    }

    public static void shareUrlByIds(Context context, long userId, long postId) {
        final String url = PholarApiUrls.postUrl(userId, postId);
        fetchAndShare(context, url);
    }

    public static void shareUrlByCodes(Context context, long userId, long albumId) {
        final String url = PholarApiUrls.albumUrl(userId, albumId);
        fetchAndShare(context, url);
    }

    public static void shareUrlByNames(Context context, String userNickname, String locationKeyword) {
        final String url = PholarApiUrls.locationGalleryUrl(userNickname, locationKeyword);
        fetchAndShare(context, url);
    }

    public static void shareUrlById(Context context, long userId) {
        final String url = PholarApiUrls.myProfileUrl(userId);
        fetchAndShare(context, url);
    }

    public static void shareUrlByKey(Context context, String tagKey) {
        final String url = PholarApiUrls.tagGalleryUrl(tagKey);
        fetchAndShare(context, url);
    }

    private static void fetchAndShare(final Context context, final String url) {
        String requestUrl = PholarApiUrls.shortUrlCreateUrl(url);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Starts as the long URL so the finally block still has a link to share
                        // when reading result.url throws.
                        String shortUrl = url;
                        try {
                            shortUrl = response.getJSONObject("result").getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            startShareIntent(context, shortUrl);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        startShareIntent(context, url);
                    }
                });
        // Uses the shared policy: a 20-second timeout and one retry before the error listener
        // falls back to the long URL.
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }
}
