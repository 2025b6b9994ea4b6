/*
 * POSTs form parameters with session and locale headers and parses the reply into a JSONObject for
 * the listener. A body that is not valid JSON goes to the error listener as a ParseError.
 */
package com.naver.android.pholar.volley;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.LocaleSettings;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    public JsonFormRequest(String url
            , Map<String, String> params
            , Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {

        // With getBody not overridden, Volley URL-encodes the map from getParams into the POST
        // body.
        super(Method.POST, url, errorListener);

        this.listener = listener;
        this.params = params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        LoginSession session = LoginSession.getInstance();
        headers.put("Authorization", "Bearer " + session.getToken());
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");
        headers.put("NEOID_ID", session.getIdNo());

        headers.put("P_APP_VER", "2.20.00");
        headers.put("P_CLOCALE", LocaleSettings.getContentsType());
        headers.put("P_LOCALE", LocaleSettings.getLocale());

        return headers;
    }

    /**
     * Returns the constructor's map as given; null, or an empty map, makes Volley send no body.
     */
    @Override
    protected Map<String, String> getParams() {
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
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        // The charset comes from the Content-Type header, with Volley's default when none is
        // given. Cache headers are parsed so the response carries its own cache entry.
        try {
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Runs on Volley's delivery thread, which is the main thread by default.
     */
    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
