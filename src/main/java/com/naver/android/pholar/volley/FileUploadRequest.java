/*
 * POSTs a file's raw bytes as an octet-stream body and delivers the response body as a String. The
 * constructor wraps the file in an entity, and Volley later calls getBody, which reads the whole
 * file into memory. parseNetworkResponse and deliverResponse then hand the decoded text to the
 * listener. Headers carry the session token and locale values read at send time.
 */
package com.naver.android.pholar.volley;

import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.LocaleSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;

public class FileUploadRequest extends Request {

    private Response.Listener listener;

    private HttpEntity entity;

    /**
     * parseNetworkResponse produces only Strings, which is why this cast holds.
     */
    @Override
    protected void deliverResponse(Object response) {
        notifyListener((String) response);
    }

    public FileUploadRequest(String url, File file
            , Map<String, String> params
            , Response.Listener<String> listener
            , Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        this.listener = listener;

        // http entity 만들기
        entity = buildEntity(file, params);
    }

    // 파일만 엔티티로 만들고 params는 사용하지 않음
    private HttpEntity buildEntity(File file, Map<String, String> params) {

        FileEntity entity = new FileEntity(file, "application/octet-stream; charset=UTF-8");

        return entity;
    }

    /**
     * Reads the file at each call, so changes made between construction and sending are uploaded;
     * a read failure becomes an IllegalStateException thrown out of Volley's network step.
     */
    @Override
    public byte[] getBody() {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new IllegalStateException("Could not read upload file", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {

        // Decodes with the platform default charset and ignores response headers; the cache entry
        // is whatever this request already holds.
        return Response.success(new String(networkResponse.data), getCacheEntry());
    }

    protected void notifyListener(String response){
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<>();

        LoginSession session = LoginSession.getInstance();
        headers.put("Authorization", "Bearer " + session.getToken());
        headers.put("consumerKey", "YOUR_CONSUMER_KEY");

        headers.put("Content-Type", "application/octet-stream; charset=UTF-8");

        headers.put("P_APP_VER", "2.20.00");
        headers.put("P_CLOCALE", LocaleSettings.getContentsType());
        headers.put("P_LOCALE", LocaleSettings.getLocale());

        return headers;
    }

    @Override
    public String getPostBodyContentType() {
        return "application/octet-stream; charset=UTF-8";
    }

    /**
     * Delegating keeps getBodyContentType and the older getPostBodyContentType in agreement.
     */
    @Override
    public String getBodyContentType() {
        return getPostBodyContentType();
    }
}
