/*
 * Fetches a string response with Volley, sending a bearer token fixed when the request is created.
 */
package com.naver.android.pholar.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class BearerStringRequest extends StringRequest {

    String authToken;

    /**
     * This StringRequest constructor uses GET. The token is kept as given, and a null one is sent
     * as the text null after Bearer.
     */
    public BearerStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String authToken) {
        super(url, listener, errorListener);
        this.authToken = authToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("API-Agent", "NDrive_PhotoAlbum 2.1");

        return headers;
    }
}
