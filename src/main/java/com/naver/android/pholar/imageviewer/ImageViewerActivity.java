/*
 * A full-screen pager over a list of attachments handed in through the intent, opening at the
 * given position. AttachmentPagerAdapter builds each page as an ImageFragment for PIC and ANIGIF
 * or as a VideoFragment for CLIP. A page listener compares each newly selected page with
 * currentPosition and logs a backward or forward swipe. The close button finishes the activity.
 * The download button appears only when the intent allows it; it checks storage permissions, then
 * downloads the current page's file, first asking the server for a play path when the page is a
 * CLIP. The final page index is reported when the activity is destroyed.
 */
package com.naver.android.pholar.imageviewer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.common.AnalyticsEvents;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.permission.PermissionHelper;
import com.naver.android.pholar.util.DownloadUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ImageViewerActivity extends FragmentActivity {

    /**
     * Receives the resolved play path, or null when the lookup fails, so implementations must
     * handle null.
     */
    public interface PlayPathCallback {
        void onPlayPathResolved(String playPath);
    }

    /**
     * FragmentStatePagerAdapter creates pages on demand and may destroy off-screen fragments,
     * keeping only their saved state, so getItem builds a fresh fragment from the attachment at
     * that position each time.
     */
    public class AttachmentPagerAdapter extends FragmentStatePagerAdapter {
        public AttachmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            Attachment attachment = attachments.get(pos);
            // Type matching here is exact and case-sensitive, while downloadCurrentItem compares
            // ignoring case.
            if("PIC".equals(attachment.fileType) || "ANIGIF".equals(attachment.fileType)) {
                Bundle args = new Bundle();
                args.putSerializable("attachment", attachment);
                ImageFragment fragment = new ImageFragment();
                fragment.setArguments(args);
                return fragment;
            } else if("CLIP".equals(attachment.fileType)) {
                Bundle args = new Bundle();
                // Video pages also receive the post and member numbers, which VideoFragment hands
                // to its player to load the video.
                args.putLong("postNo", postNo);
                args.putLong("memberNo", memberNo);
                args.putSerializable("attachment", attachment);
                VideoFragment fragment = new VideoFragment();
                fragment.setArguments(args);
                return fragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return attachments.size();
        }
    }

    private ViewPager viewPager;
    private AttachmentPagerAdapter pagerAdapter;

    private ArrayList<Attachment> attachments;
    /**
     * Read from the "gifDownladable" extra, defaulting to false; it alone decides whether the
     * download button is shown.
     */
    private boolean gifDownloadable;
    /**
     * Defaults to 0 when the extra is absent; shared by every CLIP page and by the play-path
     * request.
     */
    private long postNo;
    private long memberNo;

    private View closeButton;
    private View downloadButton;

    /**
     * 현재 페이지의 index
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_media_viewer);

        Intent intent = getIntent();
        // The unchecked cast relies on the caller putting an ArrayList<Attachment> under
        // "imageList".
        attachments = (ArrayList<Attachment>) intent.getSerializableExtra("imageList");
        gifDownloadable = intent.getBooleanExtra("gifDownladable", false);
        postNo = intent.getLongExtra("postNo", 0);
        memberNo = intent.getLongExtra("memberNo", 0);

        int position = intent.getIntExtra("position", 0);

        pagerAdapter = new AttachmentPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.am_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // currentPosition and the starting page are set before the listener is added, so opening
        // at the starting page logs no click.
        currentPosition = position;
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Direction comes from the previous index: moving from page 3 to 2 logs the
                // preview click, from 3 to 4 the next-view click, and staying on 3 logs nothing.
                if(currentPosition > position) {
                    //이전 이미지 목록보기
                    StatLogger.logClick(NClicks.END_VIEWER_PREVIEW);
                } else if(currentPosition < position) {
                    //다음 이미지 목록보기
                    StatLogger.logClick(NClicks.END_VIEWER_NEXTVIEW);
                }
                // Updated only after logging, so the comparison above always sees the page
                // selected before this one.
                currentPosition = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //닫기
                StatLogger.logClick(NClicks.END_VIEWER_CLOSE);
                finish();
            }
        });

        downloadButton = findViewById(R.id.gifDownload);
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //다운로드
                StatLogger.logClick(NClicks.END_VIEWER_DOWNLOAD);
                // Request code 47 must match the case in onRequestPermissionsResult, which starts
                // the same download once both storage permissions are granted.
                if (PermissionHelper.checkPermissions(ImageViewerActivity.this, R.string.permission_dialog_res_wes_content, 47, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    downloadCurrentItem();
                }
            }
        });

        // The setup above hides the button first; from here its visibility depends only on the
        // intent extra.
        if(gifDownloadable) {
            downloadButton.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setVisibility(View.GONE);
        }
    }

    private void downloadCurrentItem() {
        // Uses the pager's current item rather than currentPosition, so the downloaded file
        // belongs to whatever page is on screen.
        Attachment attachment = attachments.get(viewPager.getCurrentItem());
        String message = null;
        // ANIGIF and CLIP are matched ignoring case; every other type, PIC included, is saved as
        // jpg from imageUrl.
        if ("ANIGIF".equalsIgnoreCase(attachment.fileType)) {
            DownloadUtils.downloadFile(this, attachment.imageUrl, "gif");
            message = getString(R.string.image_down);
        } else if ("CLIP".equalsIgnoreCase(attachment.fileType)) {
            // The video URL is not part of the attachment, so it is fetched asynchronously; the
            // mp4 download starts only if a non-blank path comes back, and nothing further happens
            // otherwise.
            requestPlayPath(postNo, memberNo, new PlayPathCallback() {
                @Override
                public void onPlayPathResolved(String playPath) {
                    if (StringUtils.isNotBlank(playPath)) {
                        DownloadUtils.downloadFile(ImageViewerActivity.this, playPath, "mp4");
                    }
                }
            });
            // The toast appears at once, before the play-path request has returned and whether or
            // not a path is found.
            message = getString(R.string.video_down);
        } else {
            DownloadUtils.downloadFile(this, attachment.imageUrl, "jpg");
            message = getString(R.string.image_down);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {

        /*
         * 현재 위치 이벤트 전송
         */
        AnalyticsEvents.sendPositionEvent(MainApplication.getInstance(), viewPager.getCurrentItem());

        // The position event is sent before super.onDestroy and reads the pager's page at the
        // moment the activity goes away.
        super.onDestroy();
    }

    /**
     * Calls callback once per response: with playPath on success, or with null on a network error,
     * an "error" status, a missing field or unparsable JSON, since any exception is caught.
     */
    private void requestPlayPath(long postNo, long memberNo, final PlayPathCallback callback) {
        String reqUrl = PholarApiUrls.picVideoPlayPathUrl(postNo, memberNo);
        AuthJsonRequest clipPlayInfoRequest = new AuthJsonRequest(reqUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String playPath = null;
                    String resultStatus = response.getString("resultStatus");
                    // Only a status equal to "error", ignoring case, skips the result; every other
                    // status must carry result.playPath, or getString throws and the catch reports
                    // null.
                    if (!"error".equalsIgnoreCase(resultStatus)) {
                        JSONObject result = response.getJSONObject("result");
                        playPath = result.getString("playPath");
                    }
                    callback.onPlayPathResolved(playPath);
                } catch (Exception e) {
                    callback.onPlayPathResolved(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onPlayPathResolved(null);
            }
        });
        // 60,000 ms initial timeout, one retry and a backoff multiplier of 1 for this single
        // request.
        int timeout = 1000 * 60;
        clipPlayInfoRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        // Queued on the shared request queue, so this method returns before the path is known and
        // the download happens only inside the callback.
        VolleyManager.getRequestQueue().add(clipPlayInfoRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Denied results are -1 and granted ones 0, so the sum stays 0 only when every permission
        // was granted: two grants give 0, while a grant and a denial give -1.
        int sum = 0;
        for (int result : grantResults) sum = sum + result;
        switch (requestCode) {
            case 47:
                // An empty result array would also sum to 0, so the length check rejects it
                // explicitly.
                if (grantResults.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrentItem();
                } else {
                    Toast.makeText(this, getString(R.string.permission_dialog_res_wes_3_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }
}
