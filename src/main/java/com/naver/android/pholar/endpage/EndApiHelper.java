/*
 * Wraps the post-detail screen's server calls and a few static helpers that fill views. Request
 * methods build a URL through PholarApiUrls and pass it to the activity's requestJson, which
 * delivers the JSON reply to a listener. parseEnd turns such a reply into an End using the
 * activity's ObjectMapper. The alarm lookup writes its result straight into a popup menu row, and
 * reporting opens a page after a session cookie has been injected. The static helpers fill collage
 * image views and file-type icons from AlbumPost lists, pairing list items and views by index.
 */
package com.naver.android.pholar.endpage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.AlbumPost;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.PopupMenuDialog;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class EndApiHelper {
    /**
     * Jackson mapper taken from the activity when this helper is built; parseEnd uses it to bind
     * the "result" object to End.
     */
    protected ObjectMapper mapper;
    private BaseActivity activity;

    public EndApiHelper(BaseActivity activity) {
        this.activity = activity;
        this.mapper = activity.getObjectMapper();
    }

    /**
     * The reply reaches the listener unparsed; pass it to parseEnd to get an End.
     */
    public void requestPost(long postNo, long memberNo, Response.Listener<JSONObject> listener) {
        String url = PholarApiUrls.postDetailUrl(postNo, memberNo, activity);
        activity.requestJson(url, listener);
    }

    /**
     * "result" is read before "resultStatus", so a reply without "result" yields null rather than
     * a failed End. A success status binds the whole result into End. Any other status gives a
     * bare End holding only success false, errorCode and errorMessage. Any exception, including a
     * failure reply missing errorCode or errorMessage, returns null, so callers must check for
     * null.
     */
    public End parseEnd(JSONObject response) {
        End end;
        try {
            JSONObject resultObject = response.getJSONObject("result");
            if ("success".equals(response.getString("resultStatus"))) {
                end = mapper.readValue(resultObject.toString(), End.class);
                // success is set after binding, so it follows the status flag whatever the JSON
                // itself held.
                end.success = true;
            } else {
                end = new End();
                end.success = false;
                end.errorCode = resultObject.getInt("errorCode");
                end.errorMessage = resultObject.getString("errorMessage");
            }
        } catch (Exception e) {
            end = null;
        }
        return end;
    }

    public void deletePost(long postNo, final Response.Listener<JSONObject> successListener,
                           final Response.ErrorListener errorListener) {
        // Both outcomes go to the caller's listeners; nothing here inspects the reply.
        String url = PholarApiUrls.removePostLongUrl(postNo);
        activity.requestJson(url, successListener, errorListener);
    }

    /**
     * Builds the report URL for the post and opens it through NoticeHelper. The session cookie is
     * injected first so that the opened page receives it.
     */
    public void shareEnd(End end) {
        long postNo = end.postNo;
        long memberNo = end.memberNo;

        // java.sql.Date takes epoch milliseconds. SimpleDateFormat renders it in the device's
        // default time zone as a 14-digit year-to-second string.
        java.sql.Date registDate = new java.sql.Date(end.modifyDate);
        String registDate2 = new SimpleDateFormat("yyyyMMddHHmmss").format(registDate);
        String uniqueKey = end.profile.neoIdNo;
        // Post number and member number are joined by an underscore; for example, post 42 by
        // member 7 gives "42_7".
        String contentNo = String.valueOf(postNo) + "_" + String.valueOf(memberNo);
        String writeMemberNo = String.valueOf(memberNo);
        // A null or empty body is sent as a single space, so the subject parameter is never empty.
        String accusationSubject = TextUtils.isEmpty(end.body) ? " " : end.body;
        String profileUniqueKey = end.profile.neoIdNo;

        String url = PholarApiUrls.reportItemUrl("PHL_CONT", contentNo, accusationSubject, writeMemberNo,
                profileUniqueKey, uniqueKey, end.profile.nickname, registDate2);
        com.nhn.android.neoid.NeoIdSdkManager.injectSessionCookie(activity, ".photo-app.example");
        com.nhn.android.navernotice.NoticeHelper.openUrl(activity, url);
    }

    /**
     * Fills popupItem with the alarm label that matches the server's current alarm state for this
     * post.
     */
    public void loadAlarmStatus(final PopupMenuDialog popupMenu, final TextView popupItem, long postNo, long memberNo) {
        String url = PholarApiUrls.picAlarmConfigUrl(postNo, memberNo);
        Logger.logVerbose("##", "url = " + url);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply can arrive after the user has closed the menu; in that case the row is
                // left untouched.
                if (!popupMenu.isShowing()) return;
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        JSONObject result = response.getJSONObject("result");
                        boolean alarm = result.getBoolean("activityAlarm");
                        // When the alarm is on, the row shows dialog_06, which EndViewHolder maps
                        // to turning the alarm off; otherwise it shows dialog_05, which turns it
                        // on. A non-success status or malformed JSON leaves the row with the text
                        // it was created with.
                        if (alarm) {
                            popupItem.setText(activity.getString(R.string.myfeed_list_dialog_06));
                        } else {
                            popupItem.setText(activity.getString(R.string.myfeed_list_dialog_05));
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Sends the new alarm setting and updates no view from the reply.
     */
    public void setActivityAlarm(long postNo, long memberNo, boolean activityAlarm) {
        String url = PholarApiUrls.modifyPicAlarmConfigUrl(postNo, memberNo, activityAlarm);
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // the result status is read but not acted on
                    if ("success".equals(response.getString("resultStatus"))) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void scrollToItem(final RecyclerView recyclerView, long delayMillis,
                                    final boolean smooth, final int position) {
        // The check and the scroll run after delayMillis on the view's message queue, so the item
        // count is read at that time, not at call time.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Position 0 is never scrolled to, and positions at or past the item count are
                // ignored; with 5 items, position 4 scrolls and position 5 does nothing.
                if (recyclerView != null && position > 0
                        && recyclerView.getLayoutManager().getItemCount() > position) {
                    if (smooth) {
                        recyclerView.smoothScrollToPosition(position);
                    } else {
                        recyclerView.scrollToPosition(position);
                    }
                }
            }
        }, delayMillis);
    }

    public static void bindCollageImages(final Context context, List<AlbumPost> posts, int defaultImageId,
                                         UrlSetableImageView... image) {
        // Fills only as many views as the smaller of the two counts; 3 posts with 4 views leave
        // the fourth view unchanged.
        for (int i = 0; i < posts.size() && i < image.length; i++) {
            AlbumPost each = posts.get(i);
            String thumbUrl = each.postImageUrl;
            // A post with a blank image URL gets defaultImageId, centred over a flat colour that
            // alternates by index: even indices use the righttop colour, odd indices the
            // rightbottom colour.
            if (StringUtils.isBlank(thumbUrl)) {
                image[i].setScaleType(ImageView.ScaleType.CENTER);
                image[i].setImageResource(defaultImageId);
                int colorId;
                if (i % 2 == 0) {
                    colorId = R.color.end_collage_no_image_righttop;
                } else {
                    colorId = R.color.end_collage_no_image_rightbottom;
                }
                image[i].setBackgroundColor(ContextCompat.getColor(context, colorId));
            } else {
                image[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The post's own colour is set as the background behind the cropped image.
                image[i].setBackgroundColor(each.getColorInt());
                // Only index 0 gets the big thumbnail size; every other index gets the small one.
                Thumb thumb = i == 0 ? Thumb.MYFEED_ALBUM_THUMB_BIG : Thumb.MYFEED_ALBUM_THUMB_SMALL;
                // The size suffix from ThumbUrlBuilder is appended to the raw image URL.
                String url = each.postImageUrl + ThumbUrlBuilder.getThumbUrlForHost(thumb, thumbUrl);
                image[i].setImageUrl(url);
            }
        }
    }

    /**
     * A null or unrecognised fileType leaves that icon exactly as it was, including any visibility
     * set on an earlier call.
     */
    public static void bindFileTypeIcons(List<AlbumPost> posts, ImageView... thumbFileTypeIcons) {
        for (int i = 0; i < posts.size() && i < thumbFileTypeIcons.length; i++) {
            AlbumPost item = posts.get(i);
            if (item.fileType != null) {
                switch (item.fileType) {
                    case "ANIGIF":
                        thumbFileTypeIcons[i].setImageResource(R.drawable.gif_s);
                        thumbFileTypeIcons[i].setVisibility(View.VISIBLE);
                        break;
                    case "CLIP":
                        thumbFileTypeIcons[i].setImageResource(R.drawable.play_s);
                        thumbFileTypeIcons[i].setVisibility(View.VISIBLE);
                        break;
                    case "PIC":
                        thumbFileTypeIcons[i].setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * postImageWidth and postImageHeight are strings. Integer.parseInt throws
     * NumberFormatException if either is null or not a decimal integer, and then no Attachment is
     * returned.
     */
    public static Attachment toAttachment(AlbumPost post) {
        Attachment attachment = new Attachment();
        attachment.imageUrl = post.postImageUrl;
        attachment.width = Integer.parseInt(post.postImageWidth);
        attachment.height = Integer.parseInt(post.postImageHeight);
        attachment.setColor(post.getColor());
        attachment.fileType = post.fileType;
        return attachment;
    }
}
