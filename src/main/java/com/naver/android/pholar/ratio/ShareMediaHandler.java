/*
 * Receives media picked by MediaPicker, writes each result's path, location and rotation (and
 * image size for new imports) into a draft in the shared PostInfoManager list, then reports to the
 * owning ImportCallback. Every listener method moves its work onto the activity's UI thread. A
 * target id of -1 fills the newest draft; any other id updates the entry whose mediaItemId
 * matches, without changing that id. Failures show a toast and call onError, which the shown
 * caller uses to drop the draft.
 */
package com.naver.android.pholar.ratio;

import android.app.Activity;
import android.media.ExifInterface;
import android.widget.Toast;

import com.image.picker.api.PickedImage;
import com.media.picker.api.MediaPickerListener;
import com.media.picker.api.PickedVideo;
import com.naver.android.pholar.R;
import com.naver.android.pholar.post.attachment.GifPostItem;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.FileTypeUtils;
import com.naver.android.pholar.util.GifUtils;
import com.naver.android.pholar.util.UriUtils;
import com.nhn.android.videosdklib.VideoSDKMediaRetriever;

import java.io.File;

public class ShareMediaHandler implements MediaPickerListener {
    /**
     * Results go to onPathReady or onError; getTargetId chooses between filling the newest draft
     * (-1) and updating the item with that mediaItemId.
     */
    public interface ImportCallback {
        void onPathReady(String path);
        void onError();
        long getTargetId();
    }

    private ImportCallback callback;
    private Activity activity;

    public ShareMediaHandler(Activity activity, ImportCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onImagePicked(final PickedImage media) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String importPath = UriUtils.getFilePath(media.getFilePath());
                // Both GifUtils checks, one on the path and one on the file, must pass; otherwise
                // the file goes through the still-image branch.
                if (GifUtils.isGifPath(importPath) && GifUtils.isGifFile(importPath)) {
                    File importFile = new File(importPath);
                    // 10 MB
                    if (importFile.length() > 10485760L) {
                        Toast.makeText(activity, activity.getString(R.string.gif_max_size_over_message), Toast.LENGTH_LONG).show();
                        callback.onError();
                    } else if (GifUtils.getGifFrameCount(importPath) == -1) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.exception_read_gif_file), Toast.LENGTH_LONG).show();
                        callback.onError();
                    } else {
                        int indexToSave = PostInfoManager.getInstance().getPostInfoList().size();
                        // The GIF replaces the newest draft in place; with an empty list nothing
                        // is stored and no callback fires.
                        if (indexToSave > 0) {
                            GifPostItem postItem = new GifPostItem(importPath, 0, 0, 0.0, 0.0, importPath.hashCode());
                            attachMedia(postItem, importPath);
                            PostInfoManager.getInstance().getPostInfoList().set(indexToSave - 1, postItem);
                            callback.onPathReady(importPath);
                        }
                    }
                } else {
                    // -1 means a new import sized into the newest draft; any other id points the
                    // matching existing item at this path.
                    if (callback.getTargetId() == -1L) {
                        applyImageSize(importPath);
                    } else {
                        updateClipPath(importPath);
                    }
                    callback.onPathReady(importPath);
                }
            }
        });
    }

    @Override
    public void onVideoPicked(final PickedVideo capture) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String path = UriUtils.getFilePath(capture.getFilePath());
                String fileName = new File(path).getName();
                if (FileTypeUtils.isVideoFile(fileName)) {
                    VideoSDKMediaRetriever retriever = null;
                    try {
                        // Constructing the retriever is the validity probe: a NullPointerException
                        // maps to camera_error_4 and an IllegalArgumentException to
                        // camera_error_1, each followed by onError.
                        retriever = new VideoSDKMediaRetriever(path);
                        retriever.release();
                        // Nulling right after release keeps the finally block from releasing it
                        // again.
                        retriever = null;
                        // setPhotoPath always writes list index 0, casting it to VideoPostItem.
                        setPhotoPath(path);
                        callback.onPathReady(path);
                    } catch (NullPointerException e) {
                        Toast.makeText(activity, activity.getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
                        callback.onError();
                    } catch (IllegalArgumentException e) {
                        Toast.makeText(activity, activity.getString(R.string.camera_error_1), Toast.LENGTH_LONG).show();
                        callback.onError();
                    } finally {
                        if (retriever != null) {
                            retriever.release();
                        }
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.camera_error_1), Toast.LENGTH_LONG).show();
                    callback.onError();
                }
            }
        });
    }

    @Override
    public void onError(String s) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, activity.getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
                callback.onError();
            }
        });
    }

    private void applyImageSize(String path) {
        // size holds width at index 0 and height at index 1, stored as the newest draft's original
        // dimensions, e.g. a 4000x3000 result gives originalWidth 4000 and originalHeight 3000.
        int[] size = DisplayUtil.getImageSize(path);
        int indexToSave = PostInfoManager.getInstance().getPostInfoList().size();
        // With an empty list nothing is updated, but onImagePicked still calls onPathReady.
        if (indexToSave > 0) {
            PostInfo postInfo = PostInfoManager.getInstance().getPostInfoList().get(indexToSave - 1);
            attachMedia(postInfo, path);
            postInfo.originalWidth = size[0];
            postInfo.originalHeight = size[1];
        }
    }

    private void setPhotoPath(String path) {
        if (!PostInfoManager.getInstance().getPostInfoList().isEmpty()) {
            VideoPostItem postItem = (VideoPostItem)PostInfoManager.getInstance().getPostInfoList().get(0);
            postItem.prepare(path);
            attachMedia(postItem, path);
        }
    }

    private void updateClipPath(String path) {
        for (PostInfo postInfo : PostInfoManager.getInstance().getPostInfoList()) {
            // Only the first item whose mediaItemId equals the target id is updated.
            if (postInfo.mediaItemId == callback.getTargetId()) {
                fillMediaInfo(postInfo, path, false);
                break;
            }
        }
    }

    private void attachMedia(PostInfo postInfo, String path) {
        fillMediaInfo(postInfo, path, true);
    }

    /**
     * Path, latitude and longitude are always written; mediaItemId is replaced by path.hashCode()
     * only when checkId is true, and rotation only for PicPostInfo entries.
     */
    private void fillMediaInfo(PostInfo postInfo, String path, boolean checkId) {
        int degree = DisplayUtil.getRotationDegrees(path);
        ExifInterface exifInterface = DisplayUtil.getExif(path);
        postInfo.originalPath = path;
        postInfo.latitude = DisplayUtil.getLatitude(exifInterface);
        postInfo.longitude = DisplayUtil.getLongitude(exifInterface);
        if (checkId) {
            // The same path always yields the same id, which updateClipPath later compares with
            // getTargetId.
            postInfo.mediaItemId = path.hashCode();
        }

        if (postInfo instanceof PicPostInfo) {
            PicPostInfo picPostInfo = (PicPostInfo) postInfo;
            picPostInfo.originalDegrees = degree;
        }
    }
}
