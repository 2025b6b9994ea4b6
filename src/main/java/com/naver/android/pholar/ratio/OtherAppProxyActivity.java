/*
 * Imports media shared from another app into the shared PostInfoManager as draft post items, one
 * at a time. onCreate collects the shared Uris and body text, checks the MIME type and caps the
 * count, then processNext adds an empty draft and feeds the next Uri to a MediaPicker whose
 * listener, ShareMediaHandler, fills or drops that draft. Both callback methods return to
 * onItemProcessed, which starts the next Uri or finishes with RESULT_OK when drafts remain, and
 * aborts otherwise. uploadIndex picks the next Uri and processedCount counts finished ones.
 */
package com.naver.android.pholar.ratio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.media.picker.api.MediaPicker;
import com.naver.android.pholar.R;
import com.naver.android.pholar.post.attachment.PicPostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public class OtherAppProxyActivity extends Activity {
    private final String TAG = OtherAppProxyActivity.class.getSimpleName();

    private String mimeType;
    private ArrayList<Uri> uris;
    private ProgressDialog progressDialog;
    private int processedCount;
    private int uploadIndex;

    private ShareMediaHandler mediaCallback = new ShareMediaHandler(this, new ShareMediaHandler.ImportCallback() {
        @Override
        public void onPathReady(String path) {
            onItemProcessed();
        }

        @Override
        public void onError() {
            // Drops the last draft, the one createDraftPost added for the item that failed, before
            // moving on.
            PostInfoManager.getInstance().getPostInfoList().remove(PostInfoManager.getInstance().getPostInfoList().size() - 1);
            onItemProcessed();
        }

        @Override
        public long getTargetId() {
            // -1 makes ShareMediaHandler fill the newest draft instead of searching for an
            // existing item by id.
            return -1L;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mimeType = intent.getType();
        String action = intent.getAction();
        uploadIndex = 0;
        processedCount = 0;
        // release runs before any draft is added, and abortShare calls it again.
        PostInfoManager.getInstance().release();

        // A single share carries one Uri, wrapped into a list so both actions use the same loop;
        // for any other action a missing list leaves uris null and the share is aborted below.
        if (StringUtils.equals(action, Intent.ACTION_SEND)) {
            Uri source = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
            uris = new ArrayList<Uri>();
            uris.add(source);
        } else {
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            // On API 23 and later, EXTRA_TEXT of a multiple share is read as a CharSequence list
            // and only its first entry becomes the body; earlier versions read it as a String.
            if(Build.VERSION.SDK_INT > 22) {
                ArrayList<CharSequence> shareContentBody = getIntent().getCharSequenceArrayListExtra(Intent.EXTRA_TEXT);
                if(shareContentBody != null) {
                    CharSequence charSequence = shareContentBody.get(0);
                    if(charSequence != null)
                        PostInfoManager.getInstance().body = charSequence.toString();
                }
            } else {
                PostInfoManager.getInstance().body = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            }
        } else {
            PostInfoManager.getInstance().body = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        }

        if (uris == null) {
            abortShare();
            return;
        }

        // Matching is by substring, so image/jpeg, video/mp4 or image/gif all pass; a null type
        // matches nothing and ends in the last error branch.
        if (StringUtils.contains(mimeType, "image") || StringUtils.contains(mimeType, "video") || StringUtils.contains(mimeType, "gif")) {
            prepareSelection();
            processNext();
        } else if (StringUtils.contains(mimeType, "*/*")) {
            Toast.makeText(OtherAppProxyActivity.this, getString(R.string.other_app_share_error_1), Toast.LENGTH_LONG).show();
            abortShare();
        } else {
            Toast.makeText(OtherAppProxyActivity.this, getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
            abortShare();
        }
    }

    private void prepareSelection() {
        boolean isVideo = StringUtils.contains(mimeType, "video");
        progressDialog = ProgressDialog.show(this, "", "Loading..", true);
        PostInfoManager.getInstance().isClip = isVideo;
        String onlyOneCountMsg = isVideo ? getString(R.string.other_app_share_error_2) : getString(R.string.other_app_share_error_3);
        // Videos are capped at PostInfoManager.defaultSortIndex and images at maxAttachmentCount.
        int maxCount = isVideo ? PostInfoManager.defaultSortIndex : PostInfoManager.maxAttachmentCount;
        if (uris.size() > maxCount) {
            Toast.makeText(OtherAppProxyActivity.this, onlyOneCountMsg, Toast.LENGTH_LONG).show();
            Iterator<Uri> uriIterator = uris.iterator();
            while (uriIterator.hasNext()) {
                Uri uri = uriIterator.next();
                // Keeps the first maxCount Uris: with a cap of 3 and five Uris, indexes 3 and 4
                // are removed. indexOf finds the first equal Uri, so a repeat of an earlier Uri
                // past the cap stays.
                if (uris.indexOf(uri) > maxCount - 1) {
                    uriIterator.remove();
                }
            }
        }
    }

    private void createDraftPost() {
        // Any type without "image", including video types, gets a VideoPostItem draft.
        if (StringUtils.contains(mimeType, "image")) {
            PostInfoManager.getInstance().addPostInfo(new PicPostInfo("", 0, 0, 0, 0.0, 0.0, -1L));
        } else {
            PostInfoManager.getInstance().addPostInfo(new VideoPostItem("", 0, 0, 0.0, 0.0, -1L));
        }
    }

    private void processNext() {
        createDraftPost();
        Intent cameraIntent = new Intent();
        // The Uri at uploadIndex is wrapped as the data of a synthetic intent and handed to
        // handleResult with the same 300 given to the constructor.
        cameraIntent.setDataAndType(uris.get(uploadIndex), mimeType);
        MediaPicker importer = new MediaPicker(this, 300, "pholar_tmp", false);
        importer.setListener(mediaCallback);
        importer.handleResult(300, cameraIntent);
        uploadIndex++;
    }

    private void onItemProcessed() {
        // Counts successes and failures alike, so the loop advances past items that fail.
        processedCount++;
        if (processedCount < uris.size()) {
            processNext();
        } else {
            completeShare();
        }
    }

    private void completeShare() {
        // If every item failed and removed its draft, the list is empty and the share aborts
        // instead of returning RESULT_OK.
        if (PostInfoManager.getInstance().getPostInfoList().isEmpty()) {
            abortShare();
        } else {
            PostInfoManager.getInstance().isSaved = true;
            dismissProgress();
            setResult(RESULT_OK);
            finish();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void abortShare() {
        PostInfoManager.getInstance().release();
        dismissProgress();
        finish();
    }
}
