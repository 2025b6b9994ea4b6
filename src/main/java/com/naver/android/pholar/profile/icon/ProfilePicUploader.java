/*
 * Uploads a picture file as the user's profile image with one multipart Volley request and
 * announces the new image URL on the application's event bus. The response listener parses the
 * JSON reply and, on a "success" status, posts a map whose "event" is "eci" and whose
 * "iconImageUrl" is the server's "profileImgUrl". Failures are only printed.
 */
package com.naver.android.pholar.profile.icon;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.volley.MultipartUploadRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePicUploader {
    private MainApplication app;

    public ProfilePicUploader(MainApplication main ) {
        app = main;
    }

    /**
     * Returns at once; the result arrives later on Volley's listeners, so callers learn of the new
     * URL only through the event bus.
     */
    public void uploadPicture( File picFile ){
        String url = PholarApiUrls.uploadProfileImageUrl();
        // The file is sent under the part name "picFile", with the reply delivered as a raw
        // string.
        MultipartUploadRequest mpurfit = new MultipartUploadRequest( url, "picFile", picFile,
                null, new Response.Listener<String>() {
                    @Override
                    public void onResponse( String s) {
                        // A null body posts nothing and prints nothing.
                        if( s == null) {
                            return;
                        }
                        try {
                            JSONObject oJson = new JSONObject(s);
                            String rStatus = oJson.getString( "resultStatus" );
                            // Any other status is dropped without a message.
                            if( "success".equals( rStatus ) ) {
                                JSONObject oJResJson = oJson.getJSONObject( "result" );
                                Map<String, Object> map = new HashMap<>();
                                map.put( "event", "eci" );
                                map.put( "iconImageUrl", oJResJson.getString( "profileImgUrl" ) );
                                app.getEventBus().post( map );
                            }
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError e ) {
                e.printStackTrace();
            }
        });
        // Volley's DefaultRetryPolicy arguments give a 60-second timeout, zero retries and a
        // backoff multiplier of 1, so a slow upload fails once instead of being sent again.
        mpurfit.setRetryPolicy( new DefaultRetryPolicy( 60000 , 0 , 1 ) );
        VolleyManager.getRequestQueue().add( mpurfit );
    }

}
