/*
 * Uploads a video in fixed-size pieces. After an upload key request succeeds, the file is split on
 * disk, each piece is queued for upload as it is written, and at most two pieces are in flight at
 * once. Each accepted piece adds its server data to uploadedChunks. When that count reaches
 * chunkTotal, the list is posted to mark the upload complete, then the video info is fetched and
 * handed to onSuccess. A failure at any step goes to onFailure, and finished stops further pieces
 * from starting. setCallback must be called before requestUploadKey for the result to be seen.
 */
package com.naver.android.pholar.post.upload;

import android.os.Environment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.FileUploadRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploader implements FileSplitter.ChunkListener {
    public interface VideoUploadCallback {
        void onSuccess(JSONObject responseData);
        void onFailure();
    }

    private final String mediaType = "video";

    private final int maxFailures = 31;
    private final int maxConcurrentUploads = 2;

    /**
     * Must be positive, because the constructor divides the file length by it.
     */
    private final long chunkSize;
    private long chunkTotal;

    private File videoFile;
    private String saveDirectory;
    /**
     * Pieces already written to disk but not yet sent, oldest first.
     */
    private ArrayList<FileChunk> pendingChunks;
    /**
     * Server data for each accepted piece, in the order the responses arrive. With two uploads in
     * flight, that need not be index order.
     */
    private JSONArray uploadedChunks;

    private String sessionKey;
    private int chunkIndex;
    /**
     * Requests queued but not yet answered; read and changed only through the synchronized
     * helpers.
     */
    private int activeUploads;
    /**
     * Set by the first failure reported through notifyFailure; it blocks further pieces and
     * further onFailure calls from that path.
     */
    private boolean finished;

    private VideoUploadCallback callback;

    public VideoUploader(File videoFile, long chunkSize) {
        this.videoFile = videoFile;
        this.saveDirectory = MainApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        this.chunkSize = chunkSize;
        // Ceiling of length over chunkSize. For 10,000,000 bytes at 4,000,000, the division gives
        // 2 and the remainder adds 1, so there are 3 pieces.
        this.chunkTotal = this.videoFile.length() / this.chunkSize;
        if (this.videoFile.length() % this.chunkSize != 0) {
            this.chunkTotal++;
        }

        this.pendingChunks = new ArrayList<>();
        this.uploadedChunks = new JSONArray();
        this.chunkIndex = 0;
        this.activeUploads = 0;
        this.finished = false;
    }

    public void requestUploadKey() {
        // The URL is built from the file name, the total length and the piece size.
        final String url = PholarApiUrls.uploadKeyUrl(videoFile.getName(), videoFile.length(), this.chunkSize);
        final AuthJsonRequest request = new AuthJsonRequest(url, null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        handleUploadKey(result);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NeloLog.error(error, mediaType, "[UploadKey] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
                        if (callback != null) callback.onFailure();
                    }
                });
        // One 20-second attempt that is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        VolleyManager.getRequestQueue().add(request);
    }

    private void handleUploadKey(JSONObject result) {
        sessionKey = null;
        try {
            // A false resultCode leaves sessionKey null and reports onFailure.
            if (result.getBoolean("resultCode")) {
                sessionKey = result.getString("key");
                splitAndUpload();
            } else {
                notifyFailure();
            }
        } catch (JSONException ex) {
            NeloLog.error(ex, mediaType, "[UploadKey] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
            ex.printStackTrace();
            sessionKey = null;
            if (callback != null) callback.onFailure();
        }
    }

    private void splitAndUpload() {
        // The movies directory path is passed as the name prefix, so each piece is written as that
        // path followed by _ and the index.
        FileSplitter splitter = new FileSplitter(saveDirectory);
        splitter.setListener(this);
        // Upload requests for the early pieces are queued while later pieces are still being cut.
        // A false result after some pieces were handed over still reports failure.
        if (!splitter.split(videoFile, chunkSize)) {
            notifyFailure();
        }
    }

    private void uploadChunk(String sessionKey, String fileName, final FileChunk chunk) {
        // The URL uses a one-based piece number, index + 1.
        String chunkUrl = PholarApiUrls.chunkUploadUrl(sessionKey, chunk.index + 1, chunkSize, videoFile.length(), fileName);
        final FileUploadRequest request = new FileUploadRequest(
                chunkUrl,
                chunk.file,
                null,
                new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The slot is freed before handling, so that uploadNextChunk, reached from
                        // handleChunkResponse, sees room to start the next piece.
                        decrementActive();
                        handleChunkResponse(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NeloLog.error(error, mediaType, "[UploadChunk] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
                        decrementActive();
                        notifyFailure();
                    }
                }
        );
        // Counted before queuing, so that the next onChunk call in the same split already sees
        // this request as in flight.
        incrementActive();
        // One five-minute attempt per piece that is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 1f));
        VolleyManager.getRequestQueue().add(request);
    }

    private void handleChunkResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (!json.getBoolean("resultCode")) {
                notifyFailure();
                return;
            }
            JSONObject result = json.getJSONObject("data");
            uploadedChunks.put(result);

            // Completion is decided by count alone. With 3 pieces, the third accepted response
            // triggers the completion call, and the first two each try to start another piece.
            if (uploadedChunks.length() == chunkTotal) {
                checkCompletion();
            } else {
                uploadNextChunk();
            }
        } catch (JSONException ex) {
            NeloLog.error(ex, mediaType, "[UploadChunk] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
            ex.printStackTrace();
            notifyFailure();
        }
    }

    private void notifyFailure() {
        // Reported once; the chunks still queued are not started after it.
        if (finished) {
            return;
        }
        finished = true;
        if (callback != null){
            callback.onFailure();
        }
    }

    private void checkCompletion() {
        checkUploadCompleted();
    }

    /**
     * 업로드 완료 여부를 확인함.
     */
    private void checkUploadCompleted() {
        // The URL is built from the key, the file name and the whole uploadedChunks array.
        String url = PholarApiUrls.completeUploadUrl(sessionKey, videoFile.getName(), uploadedChunks);
        AuthJsonRequest request = new AuthJsonRequest(
                com.android.volley.Request.Method.POST,
                url,
                null,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleCompletionResponse(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NeloLog.error(error, mediaType, "[CheckUploadCompleted] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
                        notifyFailure();
                        error.printStackTrace();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        VolleyManager.getRequestQueue().add(request);
    }

    private void handleCompletionResponse(JSONObject json) {
        try {
            // Only a true resultCode goes on to the video info request; false or a missing field
            // fails.
            if (json.getBoolean("resultCode")) {
                onUploadComplete();
            } else {
                notifyFailure();
            }
        } catch (JSONException ex) {
            NeloLog.error(ex, mediaType, "[CheckUploadCompleted] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
            notifyFailure();
            ex.printStackTrace();
        }
    }

    private void onUploadComplete() {
        requestVideoInfo();
    }

    /**
     * 비디오 정보를 요청함
     */
    private void requestVideoInfo() {
        // Reuses the upload key to ask for the video's info, whose JSON is passed whole to
        // onSuccess.
        String url = PholarApiUrls.videoInfoUrl(sessionKey);
        AuthJsonRequest request = new AuthJsonRequest(
                url,
                null,
                new Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        notifyVideoInfo(response);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NeloLog.error(error, mediaType, "[GetVideoInfo] fileSize : " + videoFile.length() + ", memberNo : " + LoginSession.getInstance().getMemberNo());
                        notifyFailure();
                        error.printStackTrace();
                    }
                }
        );
        // One 40-second attempt that is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1f));
        VolleyManager.getRequestQueue().add(request);
    }

    private void notifyVideoInfo(JSONObject responseData) {
        if (callback != null) {
            callback.onSuccess(responseData);
        }
    }

    public void setCallback(VideoUploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs once per piece from inside split, right after the piece file is closed.
     */
    @Override
    public void onChunk(FileChunk chunk) {
        pendingChunks.add(chunk);
        uploadNextChunk();
    }

    private void uploadNextChunk() {
        // Stops once a failure has been reported or every piece has been accepted.
        if (finished || uploadedChunks.length() >= chunkTotal) {
            return;
        }

        // Starts at most one piece per call. The first two onChunk calls fill both slots, and each
        // later response starts one more, so two stay in flight until pendingChunks is empty.
        if (getActiveUploads() < maxConcurrentUploads && pendingChunks.size() > 0) {
            // Removes from the front, so pieces are sent in split order.
            FileChunk chunk = pendingChunks.remove(0);
            uploadChunk(sessionKey, videoFile.getName(), chunk);
        }
    }

    synchronized private void incrementActive() {
        activeUploads++;
    }

    synchronized private void decrementActive() {
        activeUploads--;
    }

    synchronized private int getActiveUploads() {
        return activeUploads;
    }
}
