package com.naver.android.pholar.volley;

import com.android.volley.a.l;
import com.android.volley.i;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request that sends the given token as a Bearer Authorization header.
 */
public class BearerStringRequest extends l {

    String authToken;

    public BearerStringRequest(String url, i.b<String> listener, i.a errorListener, String authToken) {
        super(url, listener, errorListener);
        this.authToken = authToken;
    }

    /**
     * Builds a new map on each call. A null token produces the literal "Bearer null".
     */
    @Override
    public Map<String, String> h() {
        Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("API-Agent", "NDrive_PhotoAlbum 2.1");

        return headers;
    }
}
