/*
 * Loads the list of default album covers from the server and keeps it in memory. It answers count,
 * random-pick and URL lookups against that list, and also offers helpers for a progress spinner, a
 * cover upload and a delete confirmation dialog. loadCovers must complete before getCoverCount,
 * pickRandomCover or findCover see any covers; until then they report zero or null. The list is
 * replaced only when a response parses, so a failed parse leaves the earlier list in place.
 */
package com.naver.android.pholar.album;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.AlbumCover;
import com.naver.android.pholar.custom.ProgressDialog2;
import com.naver.android.pholar.post.upload.PhotoUploader;

import java.io.File;
import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class AlbumCoverController {

    private BaseActivity activity;
    private ProgressDialog2 progressDialog;
    /**
     * Null until the first response parses; read by the count, random pick and lookup methods.
     */
    private ArrayList<AlbumCover> albumCovers;
    private PhotoUploader imageUploader;

    public AlbumCoverController(BaseActivity activity) {
        this.activity = activity;

        imageUploader = new PhotoUploader();
    }

    public void showProgress() {
        // Guarding on null keeps repeated calls from stacking dialogs, so at most one spinner is
        // held at a time.
        if (progressDialog == null) {
            progressDialog = ProgressDialog2.show(activity, null, null, true, false);
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference lets the next showProgress create a fresh dialog.
            progressDialog = null;
        }
    }

    public void loadCovers(String localeStr, final Response.Listener<JSONObject> successListener,
                           final Response.ErrorListener errorListener) {
        final String url = PholarApiUrls.defaultAlbumCoverListUrl(localeStr);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {

                try {
                    ObjectMapper mapper = activity.getObjectMapper();
                    // Parses the "result" array into AlbumCover objects with Jackson. A missing
                    // key or a bad element throws into the catch below, and albumCovers keeps its
                    // previous value.
                    albumCovers = mapper.readValue(json.getJSONArray("result").toString(),
                            mapper.getTypeFactory().constructCollectionType(ArrayList.class, AlbumCover.class));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the caller gets the raw JSON whether or not parsing
                    // succeeded; getCoverCount tells whether covers actually loaded.
                    if (successListener != null) {
                        successListener.onResponse(json);
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    public int getCoverCount() {
        if (albumCovers == null) return 0;
        else return albumCovers.size();
    }

    // 랜덤하게 cover를 가져오는 부분
    public AlbumCover pickRandomCover(String url) {
        if (albumCovers != null && albumCovers.size() > 0) {
            // Index in the range 0 to size - 1.
            int idx = (int) (Math.random() * albumCovers.size());
            AlbumCover cover = albumCovers.get(idx);
            // If the pick matches the given URL, ignoring case, it moves to the next entry and
            // wraps around: with 4 covers and a matching idx 3, idx becomes 0. With a single cover
            // the same one comes back.
            if (cover.url.equalsIgnoreCase(url)) {
                idx = (idx + 1) % albumCovers.size();
                cover = albumCovers.get(idx);
            }
            return cover;
        }

        return null;
    }

    public void uploadCover(String source, PhotoUploader.PhotoUploadCallback listener) {
        // The source path is wrapped as a File, and the outcome arrives through the listener.
        imageUploader.uploadWithSession(activity, new File(source), listener);
    }

    public void showDeleteDialog(MaterialDialog.SingleButtonCallback callback) {

        // The callback runs only when the delete button is pressed; cancel just closes the dialog.
        new MaterialDialog.Builder(activity)
                .title(activity.getString(R.string.album_dialog_deletecover_title))
                .content(activity.getString(R.string.album_dialog_deletecover_message))
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(callback)
                .show();
    }

    /**
     * Returns the first cover whose URL matches ignoring case, or null when none match or nothing
     * has been loaded.
     */
    public AlbumCover findCover(String url) {
        if (albumCovers == null) return null;

        for (int i = 0; i < albumCovers.size(); i++) {
            AlbumCover albumCover = albumCovers.get(i);
            if (albumCover.url.equalsIgnoreCase(url)) {
                return albumCover;
            }
        }
        return null;
    }
}
