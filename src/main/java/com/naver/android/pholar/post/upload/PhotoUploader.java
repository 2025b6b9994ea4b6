/*
 * Uploads one image in two steps. It first fetches a session key as JSON, then posts the file as a
 * multipart request to a URL built from that key, and turns the XML reply into a map from tag name
 * to text for the callback. The two public entry points differ in how the key request is sent,
 * either through the activity or straight onto the shared Volley queue, and in how errors are
 * handled; both go on to uploadImage once a key is found. The callback, the last key and the
 * in-flight requests live on the instance, so a new upload replaces the callback and cancels the
 * previous request of the same kind.
 */
package com.naver.android.pholar.post.upload;

import android.util.Xml;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.MultipartUploadRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PhotoUploader {
    public interface PhotoUploadCallback {
        void onSuccess(HashMap<String, String> responseValues);
        void onFailure();
    }

    private final String mediaType = "photo";
    private PhotoUploadCallback callback;
    private AuthJsonRequest request;
    private MultipartUploadRequest imageRequest;
    private String sessionKey;
    private boolean uploading;

    public PhotoUploader() {
    }

    /**
     * Sends the key request through the activity, so a failed request also reaches the activity's
     * handleVolleyError.
     */
    public void uploadWithSession(BaseActivity activity, final File file, final PhotoUploadCallback callback) {
        this.callback = callback;
        requestSessionKeyWithClient(activity, file);
    }

    public void upload(final File file, final PhotoUploadCallback callback) {
        this.callback = callback;
        requestSessionKeyThenUpload(file);
    }

    private void requestSessionKeyThenUpload(final File file) {
        // Only one key request is kept, so a newer upload cancels an older one's key lookup.
        if (request != null) request.cancel();

        request = createJsonRequest(PholarApiUrls.sessionKeyUrl(),
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The key is kept on the instance because uploadImage reads it from the
                        // field rather than taking it as an argument.
                        sessionKey = parseSessionKey(response);
                        if (sessionKey == null) {
                            notifyFailure();
                        } else {
                            uploadImage(file);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onFailure();
                    }
                });
    }

    private void requestSessionKeyWithClient(final BaseActivity activity, final File file) {
        if (request != null) request.cancel();

        request = activity.requestJson(PholarApiUrls.sessionKeyUrl(),
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sessionKey = parseSessionKey(response);
                        if (sessionKey == null) {
                            uploading = false;
                        } else {
                            uploadImage(file);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uploading = false;
                        notifyFailure();
                        activity.handleVolleyError(error);
                        NeloLog.error(error,mediaType, "[GetSessionKey] memberNo : " + LoginSession.getInstance().getMemberNo());
                    }
                });
        uploading = true;
    }


    /**
     * Needs sessionKey to be set first. Called on its own, it builds the URL from whatever key was
     * stored last, which is null before any lookup.
     */
    public void uploadImage(final File file) {
        if (imageRequest != null) {
            imageRequest.cancel();
        }

        String url = PholarApiUrls.simpleUploadUrl(sessionKey, String.valueOf(0));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("extractDominantColor", String.valueOf(true));
        params.put("extractExif", String.valueOf(true));

        imageRequest = new MultipartUploadRequest(url, "image", file, params,
                new Listener<String>() {
                    @Override
                    public void onResponse(String responseBody) {
                        HashMap<String, String> responseValues = new HashMap<String, String>();
                        // parseResultXml fills responseValues as it goes, so the map is passed on
                        // only when no isSuccess element said false.
                        boolean isSuccess = parseResultXml(responseBody, responseValues);
                        if (isSuccess) {
                            if (callback != null)callback.onSuccess(responseValues);
                        } else {
                            if (callback != null)callback.onFailure();
                        }
                        uploading = false;
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uploading = false;
                        notifyFailure();
                        NeloLog.error(error, mediaType, "[GetSessionKey] memberNo : " + LoginSession.getInstance().getMemberNo() + ", fileSize : " + file.length());
                    }
                });

        // Volley's DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // factor. Here that means one 60-second attempt that is never resent.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        VolleyManager.getRequestQueue().add(imageRequest);

        uploading = true;
    }

    /**
     * Expects resultStatus to equal success and the key to sit under result.sessionKey. Any other
     * status, a missing field or a wrong type gives null, and each of these cases is logged.
     */
    public String parseSessionKey(JSONObject json) {
        String sessionKey = null;
        try{
            if (!"success".equals(json.getString("resultStatus"))) {
                NeloLog.error(mediaType, "[GetSessionKey] memberNo : " + LoginSession.getInstance().getMemberNo() + " sesstion key resultStatus is false");
                return null;
            }
            JSONObject result = json.getJSONObject("result");
            sessionKey = result.getString("sessionKey");
        } catch(Exception ex) {
            NeloLog.error(ex ,mediaType, "[GetSessionKey] memberNo : " + LoginSession.getInstance().getMemberNo());
            sessionKey = null;
        }
        return sessionKey;
    }

    /**
     * Walks the reply with a pull parser. For each element whose first child is text, it stores
     * the tag name with that untrimmed text; a later element with the same name overwrites the
     * earlier value.
     */
    public boolean parseResultXml(String response, HashMap<String, String> responseValues) {
        if (response == null) {
            return false;
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(response));
            // When the body's next() lands on another start tag, the update step keeps it instead
            // of reading past it, so a nested element is not skipped.
            for (int type = parser.nextTag(); type != XmlPullParser.END_DOCUMENT;
                    type = (type == XmlPullParser.START_TAG) ? type : parser.next()) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // For <r><isSuccess>true</isSuccess><url>u</url></r>, r is followed by a
                        // start tag and is not stored, then isSuccess maps to true and url maps to
                        // u. If whitespace text followed r, that whitespace would be stored as r's
                        // value.
                        type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            // Only a trimmed, case-insensitive false under isSuccess fails the
                            // parse, and values put before it stay in the map.
                            if ("isSuccess".equalsIgnoreCase(name.trim())
                                    && "false".equalsIgnoreCase(parser.getText().trim())) {
                                return false;
                            } else {
                                responseValues.put(name, parser.getText());
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            // Malformed XML or any parser error counts as a failed upload.
            return false;
        }

        return true;
    }

    private void notifyFailure() {
        if (callback != null){
            callback.onFailure();
        }
    }

    /**
     * Returns null and queues nothing when url or listener is null. Otherwise the request is
     * already on the queue, with no retries, when it is returned.
     */
    public AuthJsonRequest createJsonRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        if (url != null && listener != null) {
            AuthJsonRequest request = new AuthJsonRequest(url, null, listener, errorListener);
            request.setRetryPolicy(RetryPolicies.getNoRetryPolicy());
            VolleyManager.getRequestQueue().add(request);
            return request;
        }
        return null;
    }

}
