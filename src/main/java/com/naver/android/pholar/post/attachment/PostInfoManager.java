/*
 * Holds the post being composed as one shared, lazily created instance: an ordered list of media
 * items plus body, album, location and edit-mode fields. upload() queues a render job per item on
 * a background HandlerThread. Each successful render hands off to the main thread to load that
 * item's info, and once loaded items match the list size the form fields are sent as one Volley
 * request. Progress and results go out as maps on the application event bus through reportStatus.
 * A draft can be stored as JSON in SharedPreferences and rebuilt later, and a backup list lets the
 * item list be rolled back.
 */
package com.naver.android.pholar.post.attachment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.Location;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.common.LayoutConstants;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.edit.VideoFilterPresets;
import com.naver.android.pholar.post.PostLocation;
import com.naver.android.pholar.sticker.sticker.Sticker;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.volley.JsonFormRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.naver.android.helloyako.imagecrop.model.CropInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInfoManager {
    public static String POSITION_KEY = "POST_INFO_POSITION_KEY";
    /**
     * Last value passed to reportStatus; reset() sets -1 and isIdleOrDone() reads it.
     */
    private int status;
    public static int maxAttachmentCount = 10;
    /** A clip post holds one video. */
    public static int maxClipCount = 1;
    public static int defaultSortIndex = 1;

    /**
     * Built by getInstance() on demand and set to null by release(), so the next getInstance()
     * builds a fresh manager with new thread, handlers and reset state.
     */
    private static PostInfoManager instance;
    /**
     * Started in the constructor; its looper backs workHandler, and release() quits it.
     */
    private HandlerThread workerThread;

    /**
     * Used only by draft restore: totalCount holds the saved array length and finishedCount counts
     * items handled, and onPostInfoLoaded finishes when they match.
     */
    private int finishedCount;
    private int totalCount;

    public PostLocation location;
    public long postNo;
    public boolean isEditMode;
    public long albumNo;
    public String body;
    public boolean isClip;
    /**
     * Count of items whose info has loaded during upload; upload() zeroes it and submitPostIfReady
     * compares it with the list size.
     */
    private int completedCount;

    /**
     * Sent only when a location is set and the value differs from the unset marker given in
     * reset().
     */
    public double picLatitude;
    public double picLongitude;

    /**
     * Set by loadSavedPostInfo and called once by onPostInfoLoaded when every saved item has been
     * counted.
     */
    private PostInfoCallback callback;
    public boolean isSaved;
    /**
     * Becomes true only when draft restore has counted all saved items.
     */
    public boolean isFinished;
    public String tempPath;
    public String albumTitle;
    /**
     * Passed with isEditMode to the posting-URL builder to choose the endpoint.
     */
    public String uploadType;

    /**
     * Set by savePostInfo after the draft is written; reset() clears it.
     */
    public boolean isSavedToPrefs;
    public boolean isNaverMap;
    /** Which place search the location screen uses: domestic (true) or overseas. */
    public boolean isDomesticSearch = true;

    public VideoPostItem clipInfo;
    /**
     * Maps list positions to views; reset() replaces it with an empty array and release() clears
     * it.
     */
    private SparseArray<View> viewsByIndex = null;

    /**
     * Single notification that a draft restore has counted every saved item.
     */
    public interface PostInfoCallback {
        void onFinished();
    }

    /**
     * workHandler runs rendering off the main thread; mainHandler brings info loading and restore
     * completion back to the main thread.
     */
    private Handler workHandler;
    private Handler mainHandler;

    private PostInfoManager() {
        workerThread = new HandlerThread("PostInfoMangerThread");
        // The thread must be running before getLooper() is called, otherwise there is no looper
        // for workHandler to bind to.
        workerThread.start();

        workHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        reset();
    }

    /**
     * Creates the manager on the first call and again after each release(), which nulls the
     * instance.
     */
    public static PostInfoManager getInstance() {
        if (instance == null) {
            instance = new PostInfoManager();
        }
        return instance;
    }

    /**
     * Called only from the constructor to put every per-post field into its starting state.
     */
    private void reset() {
        getPostInfoList().clear();
        getBackupList().clear();
        isClip = false;
        completedCount = 0;
        albumNo = 0;
        status = -1;
        isEditMode = false;
        postNo = -1;
        location = null;

        // 200.0 marks a coordinate that is not set
        picLatitude = 200.0;
        picLongitude = 200.0;

        albumTitle = null;
        isSaved = false;
        isFinished = false;
        clipInfo = null;
        tempPath = null;
        finishedCount = 0;
        totalCount = 0;
        callback = null;
        isSavedToPrefs = false;

        isNaverMap = true;
        // A new array rather than clear(), so any view map handed out earlier is no longer the
        // live one.
        viewsByIndex = new SparseArray<View>();
    }

    /**
     * Outside edit mode the first item added to an empty list becomes representative; for example
     * adding A then B to a new post flags only A. In edit mode items keep the flag they arrive
     * with.
     */
    public void addPostInfo(PostInfo p) {
        if (isEditMode == false && getPostInfoList().isEmpty() == true) {
            p.setRepresentative(true);
        }

        getPostInfoList().add(p);
    }

    /**
     * Rewrites each item's index to its current position; removing B from [A,B,C] moves C from
     * index 2 to 1. The index is saved by toJson and restored as sortIndex, so it should be
     * refreshed after reordering or removal.
     */
    public void updateIndexes() {
        for (int i = 0; i < getPostInfoList().size(); i++) {
            PostInfo p = getPostInfoList().get(i);
            p.index = i;
        }
    }

    /**
     * loadSavedPostInfo replaces this object with a new list, so a reference fetched earlier no
     * longer tracks the post after a restore.
     */
    private ArrayList<PostInfo> postInfoList = new ArrayList<PostInfo>();

    /**
     * Holds the items copyToBackup produced with duplicate(); restoreFromBackup moves them back
     * into the working list.
     */
    private ArrayList<PostInfo> backupList = new ArrayList<PostInfo>();

    /**
     * Returns the live list, not a copy; changes made through it change the post.
     */
    public synchronized ArrayList<PostInfo> getPostInfoList() {
        return postInfoList;
    }

    public synchronized ArrayList<PostInfo> getBackupList() {
        return backupList;
    }

    /**
     * Saves each item to the gallery, stops the worker thread, drops the shared instance and
     * clears views and temp images. Looper quit drops render jobs still queued, so any upload in
     * progress is abandoned. Called after a successful post.
     */
    public void release() {
        for (PostInfo p : postInfoList) {
            if (p != null) {
                p.saveToGallery();
            }
        }
        workerThread.quit();
        instance = null;
        viewsByIndex.clear();
        DisplayUtil.clearTempImages(MainApplication.getAppContext());
    }

    /**
     * Requires a non-empty list, since get(0) throws on an empty one. The first item's paths go
     * out with status 3, then one render job per item is queued; a single looper runs them one at
     * a time in list order. A render failure reports status 4 and that item never reaches the
     * submit count.
     */
    public void upload() {
        completedCount = 0;

        PostInfo firstInfo = getPostInfoList().get(0);
        reportStatus(3, firstInfo);

        for (PostInfo item : postInfoList) {
            // Drops any earlier edited bitmap before render() builds the output again.
            item.clearEditedBitmap();
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    item.render(new PostInfo.RenderCallback() {

                        @Override
                        public void onSuccess() {
                            startItemUpload(item);
                        }

                        @Override
                        public void onFailure() {
                            notifyStatus(4);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs loadInfo on the main thread; success counts toward submission, while failure reports
     * status 2 and leaves the count short, so the post is not sent.
     */
    private void startItemUpload(final PostInfo item) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                item.loadInfo(new PostInfo.InfoCallback() {
                    @Override
                    public void onSuccess() {
                        submitPostIfReady();
                    }

                    @Override
                    public void onFailure() {
                        notifyStatus(2);
                    }
                });
            }
        });
    }

    /**
     * Builds the form fields. Each item becomes a JSON object with caption, type and its
     * representative flag and extra data under item-specific keys; an item whose put throws is
     * logged and left out. For example two items, no location and not in edit mode give only
     * attachments, body and albumNo.
     */
    public Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<String, String>();

        JSONArray list = new JSONArray();
        for (PostInfo pi : postInfoList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("caption", pi.caption);
                obj.put("fileType", pi.getType());
                // The key comes from the item, so different item kinds can send the flag under
                // different field names.
                obj.put(pi.getPickImageKey(), pi.isRepresentative);

                obj.put(pi.getFileInfoKey(), pi.getExtra());
                list.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Place fields and the map-provider flag are sent only when a location is set; photo
        // coordinates depend on that too.
        if(location != null) {
            params.put("latitude", String.valueOf(location.latitude));
            params.put("longitude", String.valueOf(location.longitude));

            params.put("code", String.valueOf(location.placeId));
            params.put("name", location.name);
            params.put("address", location.address);
            params.put("locationType", location.locationType);

            params.put("naverMap", String.valueOf(isNaverMap));

            if (picLatitude != 200.0) {
                params.put("picLatitude", String.valueOf(picLatitude));
            }
            if (picLongitude != 200.0) {
                params.put("picLongitude", String.valueOf(picLongitude));
            }
        }

        // All attachments travel as one JSON array string in a single form field.
        params.put("attachments", list.toString());
        params.put("body", body != null ? body : "");
        params.put("albumNo", String.valueOf(albumNo));

        // postNo identifies the post being changed and is left out for a new post.
        if (isEditMode) {
            params.put("postNo", String.valueOf(postNo));
        }
        return params;
    }

    /**
     * Called once for each item whose info loaded; only the call that brings the count to the list
     * size sends the request. With 3 items the first two calls only count and the third builds
     * params and posts.
     */
    private void submitPostIfReady() {
        completedCount++;
        if (completedCount == getPostInfoList().size()) {
            Map<String, String> params = buildRequestParams();

            String url = PholarApiUrls.postingUrl(uploadType, isEditMode);
            JsonFormRequest request = new JsonFormRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString throws when resultStatus is missing; the catch below
                                // turns that into status 2.
                                String result = response.getString("resultStatus");
                                if ("success".equals(result) == true) {
                                    notifyStatus(1);
                                    if(response.has("result")){
                                        JSONObject resultobj = (JSONObject)response.get("result");

                                        // In edit mode missing ids default to 0; for a new post
                                        // albumNo is read with getLong, which throws if it is
                                        // absent.
                                        if(isEditMode){
                                            long postNo = resultobj.has("postNo") ? resultobj.getLong("postNo") : 0;
                                            long memberNo = resultobj.has("memberNo") ? resultobj.getLong("memberNo") : 0;
                                            long albumNo = resultobj.has("albumNo") ? resultobj.getLong("albumNo") : 0;

                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("event", "emp");
                                            map.put("postNo", postNo);
                                            map.put("memberNo", memberNo);
                                            map.put("albumNo", albumNo);

                                            MainApplication.getInstance().getEventBus().post(map);
                                        }
                                        else{
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("event", "enp");
                                            map.put("albumNo", resultobj.getLong("albumNo"));

                                            MainApplication.getInstance().getEventBus().post(map);
                                        }
                                    }

                                    // Runs after status 1 is reported; reportStatus's delayed
                                    // event still reads albumNo from this object, and release()
                                    // does not reset that field.
                                    release();
                                } else {
                                    notifyStatus(2);
                                }
                            } catch (Exception e) {
                                notifyStatus(2);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logVerbose("PostInfoManager", "post error : " + error.getMessage());
                            notifyStatus(2);
                        }
                    });

            // Volley's DefaultRetryPolicy with a 60-second timeout and 0 retries, so a post that
            // times out is not sent again automatically.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1f));
            VolleyManager.getRequestQueue().add(request);
        }
    }

    /**
     * Reports a status with no item details.
     */
    public void notifyStatus(final int _s) {
        reportStatus(_s, null);
    }

    /**
     * Records the status and posts an event map with status and, when an item is given, its type
     * and paths with null turned into "". Status 1 also starts temp-file cleanup and posts the
     * event 600 ms later with albumNo added; other statuses post at once.
     */
    public void reportStatus(final int _s, final PostInfo _p) {
        status = _s;
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("event", "ebu");
        params.put("status", _s);

        if (_p != null) {
            params.put("fileType", StringUtils.defaultString(_p.getType(), ""));
            params.put("originalPath", StringUtils.defaultString(_p.originalPath, ""));
            params.put("postingPath", StringUtils.defaultString(_p.postingPath, ""));
        }

        if (_s == 1) {
            new TempFileCleanupTask().execute();

            // new Handler() binds to the calling thread's Looper, so reportStatus(1, ...) must be
            // called on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    params.put("albumNo", albumNo);
                    MainApplication.getInstance().getEventBus().post(params);
                }
            }, 600);
        } else {
            MainApplication.getInstance().getEventBus().post(params);
        }
    }

    /**
     * Static so the background task holds no reference to the manager; it deletes the entries
     * directly inside the temp folder on external storage.
     */
    private static class TempFileCleanupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String tempPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/pholar_tmp/";
            File tempDir = new File(tempPath);
            if (tempDir.exists() == true && tempDir.isDirectory() == true) {
                File tmpFiles[] = tempDir.listFiles();
                // File.delete() removes files and empty folders only; a folder with contents
                // stays.
                for (File f : tmpFiles) {
                    f.delete();
                }
            }
            return  null;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Loads an existing post for editing and finally calls onEditDataSet on the activity.
     */
    public void setEditData(BaseActivity baseActivity,
                            List<Attachment> attachments,
                            String body, long postNo, long albumNo, Location location,
                            String albumName, List<MentionedUser> mentionedUserList) {
        // Set before adding items so addPostInfo leaves each attachment's representative flag as
        // it came from the server.
        isEditMode = true;

        for (Attachment a : attachments) {
            AttachmentPostInfo p = new AttachmentPostInfo(a);
            PostInfoManager.getInstance().addPostInfo(p);
        }

        // Body is HTML-unescaped first, then member numbers become nicknames when a mention list
        // is given.
        String unescaped = PostTextUtils.unescapeHtml(body);
        if (mentionedUserList != null) {
            unescaped = PostTextUtils.replaceMemberNosWithNicknames(unescaped, mentionedUserList);
        }
        this.body = unescaped;

        this.postNo = postNo;
        this.albumNo = albumNo;

        // Server location fields are copied into a PostLocation, and the map-provider flag is
        // taken from it.
        if (location != null) {
            this.location = new PostLocation();

            this.location.longitude = location.longitude;
            this.location.latitude = location.latitude;
            this.location.placeId = location.code;
            this.location.name = location.name;
            this.location.address = location.address;
            this.location.locationType = location.locationType;
            this.isNaverMap = location.isNaverMap;
        }

        this.albumTitle = albumName;

        // One item of type CLIP, matched ignoring case, marks the whole post as a clip.
        for (PostInfo postInfo : postInfoList) {
            if ("CLIP".equalsIgnoreCase(postInfo.getType()) == true) {
                isClip = true;
                break;
            }
        }

        baseActivity.onEditDataSet();
    }

    /**
     * Replaces the backup with the duplicate() result of each current item, keeping list order.
     */
    public void copyToBackup() {
        getBackupList().clear();

        for (PostInfo p : postInfoList) {
            getBackupList().add(p.duplicate());
        }
    }

    public void clearBackup() {
        getBackupList().clear();
    }

    /**
     * Saves each current item to the gallery, then puts the backup items in their place.
     */
    public void restoreFromBackup() {
        for (int i = 0; i < getPostInfoList().size(); ++i) {
            PostInfo pi = getPostInfoList().get(i);
            pi.saveToGallery();
        }
        // The backup is not cleared, so both lists then hold the same item objects until
        // clearBackup or copyToBackup.
        getPostInfoList().clear();
        getPostInfoList().addAll(backupList);
    }

    /**
     * True after reset (-1) or after a successful post (1); false while status is 3, 2 or 4.
     */
    public boolean isIdleOrDone() {
        return (status == -1 ||
                status == 1);
    }

    public boolean isPostListEmpty() {
        return getPostInfoList().isEmpty() == true;
    }

    /**
     * Writes the draft as one JSON string: each item's toJson plus post-level fields and location.
     * Items whose toJson throws are logged and left out.
     */
    public void savePostInfo() {
        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();

        for (PostInfo pi : postInfoList) {
            try {
                JSONObject ob = pi.toJson();
                array.put(ob);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        try {
            data.put("postInfoArray", array);
            data.put("albumTitle", albumTitle);
            data.put("albumNo", albumNo);
            data.put("body", body != null ? body : "");
            data.put("isClip", isClip);

            if (location != null) {
                JSONObject locationObj = new JSONObject();
                locationObj.put("locationType", location.locationType);
                // Keys such as main and addedLoc must stay the same as those loadSavedPostInfo
                // reads.
                locationObj.put("addedLoc", location.isAdded);
                locationObj.put("main", location.name);
                locationObj.put("placeId", location.placeId);
                locationObj.put("address", location.address);
                locationObj.put("latitude", location.latitude);
                locationObj.put("longitude", location.longitude);
                data.put("locationData", locationObj);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        Context appContext = MainApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(
                "pholar_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LayoutConstants.POST_TEMP_SAVE_KEY, data.toString());
        // apply() writes to disk in the background; the new value is visible to later reads at
        // once.
        editor.apply();

        isSavedToPrefs = true;
    }

    /**
     * Rebuilds a draft from SharedPreferences. With no draft stored nothing changes and the
     * callback is not called. Each saved item is counted through onPostInfoLoaded, directly for
     * clip and gif items and after prepareEdited for photos. A missing required key throws
     * JSONException, which is printed and ends the restore with partial state.
     */
    public void loadSavedPostInfo(PostInfoCallback callback) {
        this.callback = callback;

        Context appContext = MainApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(
                "pholar_shared_preferences", Context.MODE_PRIVATE);
        String data = sp.getString(LayoutConstants.POST_TEMP_SAVE_KEY, null);
        // body, albumNo and isClip are required; albumTitle and every location field except
        // addedLoc, latitude and longitude are optional.
        if (data != null) {
            try {
                JSONObject savedData = new JSONObject(data);

                body = savedData.getString("body");
                albumNo = savedData.getLong("albumNo");
                isClip = savedData.getBoolean("isClip");

                if (savedData.has("albumTitle")) {
                    albumTitle = savedData.getString("albumTitle");
                }

                if (savedData.has("locationData")) {
                    JSONObject locationJson = savedData.getJSONObject("locationData");
                    location = new PostLocation();

                    if (locationJson.has("locationType")) {
                        location.locationType = locationJson.getString("locationType");
                    }

                    location.isAdded = locationJson.getBoolean("addedLoc");

                    if (locationJson.has("main")) {
                        location.name = locationJson.getString("main");
                    }

                    if (locationJson.has("placeId")) {
                        location.placeId = locationJson.getString("placeId");
                    }

                    if (locationJson.has("address")) {
                        location.address = locationJson.getString("address");
                    }
                    
                    location.latitude = locationJson.getDouble("latitude");
                    location.longitude = locationJson.getDouble("longitude");
                }

                // postInfoArray is required; it is read only after the post-level fields have been
                // set.
                JSONArray array = savedData.getJSONArray("postInfoArray");
                // Set before any item is counted so completion compares against the full saved
                // length; finishedCount starts at 0 from reset().
                totalCount = array.length();
                // Replaces the list object; getPostInfoList() callers see the new list from here
                // on.
                postInfoList = new ArrayList<PostInfo>();
                for (int i = 0; i < totalCount; i++) {
                    JSONObject o = (JSONObject) array.get(i);
                    String postType = o.getString("postInfo");

                    if (postType != null) {
                        int sortIndex = 0;
                        String originalPath = null;
                        String postingPath = null;
                        int originalWidth;
                        int originalHeight;
                        int postingWidth;
                        int postingHeight;
                        double latitude;
                        double longitude;
                        // Restored items get createTime 0 because it is not read from the draft.
                        long createTime = 0;
                        String caption = null;
                        // The saved index keeps each item's position as it stood when
                        // updateIndexes last ran.
                        sortIndex = o.getInt("index");
                        if (o.has("originalPath")) {
                            originalPath = o.getString("originalPath");
                        }

                        // An item whose original file no longer exists is counted but not added,
                        // so the restored list can be shorter than the saved array.
                        if (originalPath != null) {
                            File testFile = new File(originalPath);
                            if (testFile.exists() == false) {
                                // the original file has been removed, skip reloading
                                onPostInfoLoaded();
                                continue;
                            }
                        } else {
                            continue;
                        }

                        if (o.has("postingPath")) {
                            postingPath = o.getString("postingPath");
                        }
                        if (o.has("caption")) {
                            caption = o.getString("caption");
                        }
                        // Dimensions and coordinates are required for every item type.
                        originalWidth = o.getInt("originalWidth");
                        originalHeight = o.getInt("originalHeight");
                        postingWidth = o.getInt("postingWidth");
                        postingHeight = o.getInt("postingHeight");
                        latitude = o.getDouble("latitude");
                        longitude = o.getDouble("longitude");

                        // Photo branch: restores filter, tone, rotation, out-of-focus, vignetting,
                        // stickers and crop, then prepares the edited image.
                        if (postType.equals("PicPostInfo") == true) {
                            int originalOrientation = o.getInt("originalDegrees");

                            PicPostInfo pi = new PicPostInfo(originalPath, originalWidth, originalHeight, originalOrientation, latitude, longitude, createTime);
                            pi.index = sortIndex;
                            pi.postingPath = postingPath;
                            pi.postingWidth = postingWidth;
                            pi.postingHeight = postingHeight;
                            pi.caption = caption;

                            // Key names must match what the photo item's toJson writes.
                            pi.stickerViewWidth = o.getInt("mStickerViewWidth");
                            pi.imageRatio = (float) o.getDouble("imageRatio");
                            pi.filterIndex = o.getInt("filterIndex");

                            pi.filterIntensity = o.getInt("filterIntensity");
                            pi.isAutoLevel = o.getBoolean("isAutoLevel");
                            pi.isAutoWhiteBalance = o.getBoolean("isAutoWB");

                            pi.brightness = o.getInt("brightness");
                            pi.contrast = o.getInt("contrast");
                            pi.saturation = o.getInt("saturation");
                            pi.rotatedDegrees = o.getInt("rotatedDegrees");
                            pi.isFlipped = o.getBoolean("isFlipped");
                            pi.isRepresentative = o.getBoolean("isRep");
                            pi.mediaItemId = o.getLong("mediaItemId");

                            // outFocus and vignetting are filled in place, so the photo item must
                            // already hold those objects after construction.
                            pi.outFocus.type = o.getInt("outFocusType");
                            pi.outFocus.linearRadian = (float) o.getDouble("outFocusLinearRadian");
                            pi.outFocus.linearRadius = (float) o.getDouble("outFocusLinearRadius");
                            pi.outFocus.linearX = (float) o.getDouble("outFocusLinearX");
                            pi.outFocus.linearY = (float) o.getDouble("outFocusLinearY");
                            pi.outFocus.circleRadius = (float) o.getDouble("outFocusCircleRadius");
                            pi.outFocus.circleX = (float) o.getDouble("outFocusCircleX");
                            pi.outFocus.circleY = (float) o.getDouble("outFocusCircleY");

                            pi.vignetting.type = o.getInt("vignettingType");
                            pi.vignetting.centerX = (float) o.getDouble("vignettingCenterX");
                            pi.vignetting.centerY = (float) o.getDouble("vignettingCenterY");
                            pi.vignetting.width = (float) o.getDouble("vignettingWidth");
                            pi.vignetting.height = (float) o.getDouble("vignettingHeight");

                            // Stickers are optional; inside each sticker the path and id fields
                            // are optional, while size, point arrays, rotation, scale, category,
                            // tag, alphas and color are required.
                            if (o.has("sticker") == true) {
                                pi.stickers = new ArrayList<Sticker>();

                                JSONArray stickerArray = o.getJSONArray("sticker");
                                for (int n = 0; n < stickerArray.length(); n++) {
                                    JSONObject stickerJson = (JSONObject) stickerArray.get(n);
                                    Sticker s = new Sticker();

                                    if (stickerJson.has("stickerPath") == true) {
                                        s.label = stickerJson.getString("stickerPath");
                                    }

                                    if (stickerJson.has("shadowPath") == true) {
                                        s.extraData = stickerJson.getString("shadowPath");
                                    }

                                    if (stickerJson.has("stickerId") == true) {
                                        s.zOrder = stickerJson.getInt("stickerId");
                                    }
                                    if (stickerJson.has("shadowId") == true) {
                                        s.typeId = stickerJson.getInt("shadowId");
                                    }
                                    s.width = stickerJson.getInt("imageWidth");
                                    s.height = stickerJson.getInt("imageHeight");


                                    // Each point array is copied into a float array of the same
                                    // length.
                                    JSONArray focus = stickerJson.getJSONArray("focus");
                                    s.center = new float[focus.length()];
                                    for (int p = 0; p < focus.length(); p++) {
                                        s.center[p] = (float) focus.getDouble(p);
                                    }

                                    JSONArray leftTop = stickerJson.getJSONArray("leftTop");
                                    s.topLeftCorner = new float[leftTop.length()];
                                    for (int p = 0; p < leftTop.length(); p++) {
                                        s.topLeftCorner[p] = (float) leftTop.getDouble(p);
                                    }

                                    JSONArray rightTop = stickerJson.getJSONArray("leftBottom");
                                    s.topRightCorner = new float[rightTop.length()];
                                    for (int p = 0; p < rightTop.length(); p++) {
                                        s.topRightCorner[p] = (float) rightTop.getDouble(p);
                                    }

                                    JSONArray rightBottom = stickerJson.getJSONArray("rightTop");
                                    s.bottomRightCorner = new float[rightBottom.length()];
                                    for (int p = 0; p < rightBottom.length(); p++) {
                                        s.bottomRightCorner[p] = (float) rightBottom.getDouble(p);
                                    }

                                    JSONArray leftBottom = stickerJson.getJSONArray("rightBottom");
                                    s.bottomLeftCorner = new float[leftBottom.length()];
                                    for (int p = 0; p < leftBottom.length(); p++) {
                                        s.bottomLeftCorner[p] = (float) leftBottom.getDouble(p);
                                    }

                                    s.rotation = stickerJson.getInt("rotationDegrees");
                                    s.scale = (float) stickerJson.getDouble("scaleFactor");
                                    s.layerIndex = stickerJson.getInt("category");
                                    s.dataKey = stickerJson.getString("tag");
                                    s.setBorderAlpha(stickerJson.getInt("shadowAlpha"));
                                    s.setAlpha(stickerJson.getInt("alpha"));
                                    s.setColorIndex(stickerJson.getInt("color"));
                                    pi.stickers.add(s);
                                }
                            }
                            // Crop details are optional; when present all eight values are
                            // required.
                            if (o.has("cropInfo") == true) {
                                JSONObject cropInfoJson = o.getJSONObject("cropInfo");
                                float scale = (float) cropInfoJson.getDouble("scale");
                                float viewBitmapWidth = (float) cropInfoJson.getDouble("viewBitmapWidth");
                                float viewImageTop = (float) cropInfoJson.getDouble("viewImageTop");
                                float viewImageLeft = (float) cropInfoJson.getDouble("viewImageLeft");
                                float cropTop = (float) cropInfoJson.getDouble("cropTop");
                                float cropLeft = (float) cropInfoJson.getDouble("cropLeft");
                                float cropWidth = (float) cropInfoJson.getDouble("cropWidth");
                                float cropHeight = (float) cropInfoJson.getDouble("cropHeight");

                                pi.cropInfo = new CropInfo(scale, viewBitmapWidth, viewImageTop, viewImageLeft, cropTop, cropLeft, cropWidth, cropHeight);
                            }

                            // cropWidth, cropHeight and preview sizes are required even when no
                            // cropInfo was saved.
                            pi.cropWidth = o.getInt("cropWidth");
                            pi.cropHeight = o.getInt("cropHeight");

                            pi.previewWidth = (float) o.getDouble("previewWidth");
                            pi.previewHeight = (float) o.getDouble("previewHeight");

                            // Added before prepareEdited so list order follows saved order rather
                            // than the order in which preparations finish.
                            getPostInfoList().add(pi);
                            // The completion is posted to mainHandler so onPostInfoLoaded runs on
                            // the main thread.
                            pi.prepareEdited(new PostInfo.EditCallback() {
                                @Override
                                public void onDone() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onPostInfoLoaded();
                                        }
                                    });
                                }
                            });

                        } else if (postType.equals("ClipPostInfo") == true) {
                            // Clip branch: restores encoding parameters for the video.
                            int width = o.getInt("width");
                            int height = o.getInt("height");
                            int videoBitRate = o.getInt("videoBitrate");
                            int startTime = o.getInt("startTime");
                            int endTime = o.getInt("endTime");
                            int filterIndex = o.getInt("filterIndex");

                            VideoPostItem pi = new VideoPostItem(originalPath, originalWidth, originalHeight, latitude, longitude, createTime);
                            pi.index = sortIndex;
                            pi.postingPath = postingPath;
                            pi.postingWidth = postingWidth;
                            pi.caption = caption;
                            pi.encodeParam.width = width;
                            pi.encodeParam.height = height;
                            pi.encodeParam.videoBitrate = videoBitRate;
                            pi.encodeParam.startTime = startTime;
                            pi.encodeParam.endTime = endTime;
                            VideoFilterPresets presets = VideoFilterPresets.getInstance();
                            // filterIndex must be a valid index into the video presets array; the
                            // filter type is looked up there.
                            pi.encodeParam.filterType = presets.presets[filterIndex].filterType;
                            pi.filterIndex = filterIndex;
                            pi.isRepresentative = o.getBoolean("isRep");
                            pi.mediaItemId = o.getLong("mediaItemId");

                            // Clip and gif items need no preparation, so they are counted right
                            // after being added.
                            getPostInfoList().add(pi);
                            onPostInfoLoaded();
                        } else if (postType.equals("GifPostInfo") == true) {
                            // Gif branch: keeps only paths, caption, representative flag and media
                            // id.
                            GifPostItem pi = new GifPostItem(originalPath, originalWidth, originalHeight, latitude, longitude, createTime);
                            pi.index = sortIndex;
                            pi.postingPath = postingPath;
                            pi.postingWidth = postingWidth;
                            pi.caption = caption;
                            pi.isRepresentative = o.getBoolean("isRep");
                            pi.mediaItemId = o.getLong("mediaItemId");

                            getPostInfoList().add(pi);
                            onPostInfoLoaded();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the stored draft so it is not offered again; apply() writes in the background.
     */
    public void clearSavedPostInfo() {
        Context appContext = MainApplication.getAppContext();
        SharedPreferences sp = appContext.getSharedPreferences(
                "pholar_shared_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LayoutConstants.POST_TEMP_SAVE_KEY);
        editor.apply();
    }

    /**
     * Counts one restored item; when the count reaches totalCount it marks the restore finished,
     * deletes the stored draft and calls the callback, which must be set.
     */
    private void onPostInfoLoaded() {
        finishedCount++;

        if (finishedCount == totalCount) {
            isFinished = true;
            clearSavedPostInfo();
            // The callback runs before the representative check below, so it may see a list where
            // no item is flagged yet.
            callback.onFinished();

            boolean hasRep = false;
            for (PostInfo x : getPostInfoList()) {
                if (x.isRepresentative) {
                    hasRep = true;
                    break;
                }
            }

            // If no restored item is representative, the first takes the flag; for example 3
            // saved, 1 missing file and none flagged leaves 2 items with item 0 flagged.
            if (hasRep == false && getPostInfoList().isEmpty() == false) {
                getPostInfoList().get(0).isRepresentative = true;
            }
        }
    }

    /**
     * Returns the live array, not a copy.
     */
    public SparseArray<View> getViewArray() {
        return viewsByIndex;
    }

    /**
     * SparseArray.append() is fast when the index is above all current keys and otherwise behaves
     * like put(), replacing any view at that index.
     */
    public void putViewAt(int index, View view) {
        viewsByIndex.append(index, view);
    }

    /**
     * Does nothing when no view is stored at the index.
     */
    public void removeViewAt(int index) {
        viewsByIndex.remove(index);
    }
}
