package com.naver.android.pholar.volley;

import com.android.volley.a.h;
import com.android.volley.i;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.LocaleSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that adds the bearer token, consumer key, NEOID_ID and locale headers from the
 * current LoginSession.
 */
public class AuthJsonRequest extends h {

    public AuthJsonRequest(int method, String url, JSONObject jsonRequest, i.b<JSONObject> listener, i.a errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public AuthJsonRequest(String url, JSONObject jsonRequest, i.b<JSONObject> listener, i.a errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    /**
     * Returns a new map on each call. It does not merge headers from the superclass.
     */
    @Override
    public Map<String, String> h() {
        Map headers = new HashMap();
        LoginSession session = LoginSession.getInstance();
        headers.put("Authorization", "Bearer " + session.getAccessToken());
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("NEOID_ID", session.getNeoId());

        headers.put("P_CLOCALE", LocaleSettings.getContentsType());
        headers.put("P_LOCALE", LocaleSettings.getLocale());
        headers.put("P_APP_VER", "2.20.00");

        return headers;
    }
}
