/*
 * Base for one attachment of a post: it keeps the paths, sizes, location, caption and order index
 * shared by every attachment type and writes them to JSON. It also declares the steps each subtype
 * supplies. In PicPostInfo, render writes the output to postingPath and loadInfo uploads that
 * file, while bind and bindLayout show it in a list row. isEdited and isInfoLoaded let those steps
 * return early once done.
 */
package com.naver.android.pholar.post.attachment;

import android.graphics.Bitmap;

import com.naver.android.pholar.post.PostListAdapter;
import com.naver.android.pholar.post.viewholder.PostItemViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostInfo {

    /**
     * -1 until assigned; PicPostInfo puts it in the output file name and in edit events.
     */
    public int index;

    public String originalPath;
    /**
     * null until a subclass writes its rendered output.
     */
    public String postingPath;

    public int originalWidth;
    public int originalHeight;

    public int postingWidth;
    public int postingHeight;

    public double latitude;
    public double longitude;

    public String caption;

    /***
     * 이미지는 직접 편집을 할수 있으므로 편집전 Bitmap
     */
    public Bitmap editedBitmap;

    /**
     * Start false; PicPostInfo sets them after a successful render or upload so later calls return
     * at once.
     */
    protected boolean isEdited;
    protected boolean isInfoLoaded;
    boolean isRepresentative = false;

    final int maxSize = 720;
    public long mediaItemId = 0;

    public PostInfo(
            final String path,
            int w,
            int h,
            double latitude,
            double longitude,
            final long mediaItemId
    ) {
        this.mediaItemId = mediaItemId;

        originalPath = path;

        originalWidth = w;
        originalHeight = h;
        this.postingWidth = 0;
        this.postingHeight = 0;

        // A coordinate of exactly 0 is stored as 200, and toJson writes out that 200.
        if(latitude == 0) {
            this.latitude = 200;
        } else {
            this.latitude = latitude;
        }

        if(longitude == 0) {
            this.longitude = 200;
        } else {
            this.longitude = longitude;
        }

        caption = "";

        postingPath = null;

        index = -1;

        isEdited = false;
        isInfoLoaded = false;
    }

    public void setEditedBitmap(Bitmap bitmap) {
        editedBitmap = bitmap;
    }

    public void clearEditedBitmap() {
        editedBitmap = null;
    }

    /**
     * Subclasses call this first and add their own keys to the returned object.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject data = new JSONObject();

        data.put("index", index);

        data.put("originalPath", originalPath);
        data.put("postingPath", postingPath);

        data.put("originalWidth", originalWidth);
        data.put("originalHeight", originalHeight);

        data.put("postingWidth", postingWidth);
        data.put("postingHeight", postingHeight);

        data.put("caption", caption);

        data.put("latitude", latitude);
        data.put("longitude", longitude);

        data.put("isRep", isRepresentative);
        data.put("mediaItemId", mediaItemId);

        return data;
    }

    public boolean isRepresentative() {
        return isRepresentative;
    }

    public void setRepresentative(boolean isRepresentative) {
        this.isRepresentative = isRepresentative;
    }

    @Override
    public String toString() {
        return "PostInfo index = "+this.index+ " / caption = "+this.caption + "/ path = "+originalPath;
    }


    abstract public String getType();
    abstract public void bindLayout(PostItemViewHolder holder);
    abstract public void bind(PostItemViewHolder holder, PostListAdapter.OnItemKeyListener listener);
    abstract public void render(RenderCallback callback);
    abstract public void loadInfo(InfoCallback callback);
    abstract public PostInfo duplicate();
    abstract public void saveToGallery();

    abstract public String getFileInfoKey();
    abstract public Object getExtra();

    public String getPickImageKey() {
        return "isPickImage";
    }

    /**
     * PicPostInfo calls onDone once prepareEdited finishes, whether or not a preview was built.
     */
    public interface EditCallback {
        void onDone();
    }

    public interface RenderCallback {
        void onSuccess();
        void onFailure();
    }

    public interface InfoCallback {

        void onSuccess();
        void onFailure();
    }
}
