package com.naver.android.pholar.volley;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.i;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.LocaleSettings;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A POST that returns params from m() and parses the response body as a JSONObject.
 */
public class JsonFormRequest extends Request<JSONObject> {

    private i.b<JSONObject> listener;
    private Map<String, String> params;

    public JsonFormRequest(String url
            , Map<String, String> params
            , i.b<JSONObject> listener
            , i.a errorListener) {

        super(Method.POST, url, errorListener);

        this.listener = listener;
        this.params = params;
    }

    @Override
    public Map<String, String> h() {
        // Built from the current session on each call.
        Map<String, String> headers = new HashMap<>();
        LoginSession session = LoginSession.getInstance();
        headers.put("Authorization", "Bearer " + session.getAccessToken());
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("NEOID_ID", session.getNeoId());

        headers.put("P_APP_VER", "2.20.00");
        headers.put("P_CLOCALE", LocaleSettings.getContentsType());
        headers.put("P_LOCALE", LocaleSettings.getLocale());

        return headers;
    }

    @Override
    protected Map<String, String> m() {
        // Null params returns null.
        if (params == null) {
            return null;
        }else {
            for(String key : params.keySet()) {
                String value = params.get(key);
             }
        }
        return params;
    }

    @Override
    protected i<JSONObject> a(com.android.volley.g networkResponse) {
        try {
            // The charset comes from the response headers. A bad encoding or invalid JSON becomes
            // a ParseError.
            String jsonString = new String(networkResponse.b,
                    com.android.volley.a.c.a(networkResponse.c));
            return i.a(new JSONObject(jsonString),
                    com.android.volley.a.c.a(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return i.a(new ParseError(e));
        } catch (JSONException je) {
            return i.a(new ParseError(je));
        }
    }

    @Override
    protected void a(JSONObject response) {
        listener.a(response);
    }
}
