/*
 * Collects view, click and favorite events as string keys in three static sets, so a repeat of the
 * same event between flushes is kept once. flush sends all three sets as form parameters to the
 * view-log URL through the shared Volley queue, then empties them. The response and error handlers
 * do nothing.
 */
package com.naver.android.pholar.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventReporter {

    private static Set<String> pageEvents = new HashSet<String>();
    private static Set<String> itemEvents = new HashSet<String>();
    private static Set<String> recentEvents = new HashSet<String>();

    /**
     * The source and target ids are joined into one key, so addPageView(3, 7) stores "pv_3_7".
     * addPageClick uses "pc_" the same way.
     */
    public static void addPageView(long source, long target) {
        pageEvents.add("pv_" + source + "_" + target);
    }

    public static void addPageClick(long source, long target) {
        pageEvents.add("pc_" + source + "_" + target);
    }

    public static void addItemView(long source, long target) {
        itemEvents.add("rv_" + source + "_" + target);
    }

    public static void addItemClick(long source, long target) {
        itemEvents.add("rc_" + source + "_" + target);
    }

    public static void addItemFavorite(long source, long target) {
        itemEvents.add("rf_" + source + "_" + target);
    }

    /**
     * Recent events carry one id, so addRecentView(5) stores "rv_5". The prefixes match the item
     * events, but these keys live in their own set.
     */
    public static void addRecentView(long target) {
        recentEvents.add("rv_" + target);
    }

    public static void addRecentClick(long id) {
        recentEvents.add("rc_" + id);
    }

    public static void addRecentFavorite(long id) {
        recentEvents.add("rf_" + id);
    }

    public static void flush() {
        int pageItemCount = pageEvents.size() + itemEvents.size() + recentEvents.size();
        // Skips the request when no event was recorded since the last flush.
        if (pageItemCount == 0) {
            return;
        }

        send();

        // The sets are cleared as soon as the request is queued, not when a response arrives, so a
        // failed request's events are not kept for a later flush.
        pageEvents.clear();
        itemEvents.clear();
        recentEvents.clear();
    }

    private static void send() {
        String url = PholarApiUrls.logViewUrl();

        Map<String, String> params = PholarApiUrls.selectedItemsParams(pageEvents, itemEvents, recentEvents);

        JsonFormRequest request = new JsonFormRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // With no retry, each log request is tried once.
        request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());

        VolleyManager.getRequestQueue().add(request);
    }
}
