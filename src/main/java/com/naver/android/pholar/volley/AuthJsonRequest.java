/*
 * Sends a JSON request through Volley's JsonObjectRequest, adding bearer-token, account, locale
 * and app-version headers taken from the login session and locale settings.
 */
package com.naver.android.pholar.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.LocaleSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthJsonRequest extends JsonObjectRequest {

    public AuthJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Volley picks GET when jsonRequest is null and POST otherwise.
     */
    public AuthJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    /**
     * The session is read each time Volley asks for headers, so the token sent is the one current
     * at send time. The returned map replaces Volley's default headers.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map headers = new HashMap();
        LoginSession session = LoginSession.getInstance();
        headers.put("Authorization", "Bearer " + session.getToken());
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("NEOID_ID", session.getIdNo());

        headers.put("P_CLOCALE", LocaleSettings.getContentsType());
        headers.put("P_LOCALE", LocaleSettings.getLocale());
        headers.put("P_APP_VER", "2.20.00");

        return headers;
    }
}
