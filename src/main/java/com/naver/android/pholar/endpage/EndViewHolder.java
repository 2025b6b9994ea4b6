/*
 * Base list row for a post's detail view that owns the post's overflow menu and its actions.
 * setEnd must be called before showPopupMenu, since every action reads the held End. The viewer's
 * own post and other people's posts get different menu items, and one click listener dispatches on
 * the clicked row's text. Actions run through EndApiHelper, PostInfoManager, ScreenNavigator or a
 * direct Volley request, and report back through the activity's messages and onPostDeleted.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.api.model.MentionedUser;
import com.naver.android.pholar.common.AnalyticsEvents;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.PopupMenuDialog;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.util.ClipboardHelper;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EndViewHolder extends RecyclerView.ViewHolder implements OnEndItemClickListener {
    protected List<Object> items;
    BaseActivity activity;
    EndApiHelper helper;

    End end;

    public EndViewHolder(View itemView, BaseActivity activity) {
        super(itemView);
        this.activity = activity;
        this.helper = new EndApiHelper(activity);
        this.items = new ArrayList<>();
    }

    protected void setEnd(End end) {
        this.end = end;
    }

    protected void showPopupMenu() {
        // The post counts as the viewer's own when its profile member number equals the logged-in
        // member; a post with no profile counts as someone else's.
        boolean isMyEnd = end.profile != null && (LoginSession.getInstance().getMemberNo() == end.profile.memberNo);

        final PopupMenuDialog popupMenu = new PopupMenuDialog(activity);
        final View.OnClickListener onMenuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch compares the row's visible text with string resources, so every label
                // must differ. The alarm row acts on whichever label loadAlarmStatus last set.
                String popupItemText = ((TextView) v).getText().toString();
                if (popupItemText.equals(activity.getString(R.string.popup_menu_copy_url))) {
                    copyUrl();
                } else if (popupItemText.equals(activity.getString(R.string.popup_menu_modify))) {
                    StatLogger.logClick(NClicks.END_MODIFY);
                    // repholType 7 opens the write screen directly, passing a new copy of the
                    // mentioned-user list; every other type is edited through modifyPost.
                    if (end.repholType == 7) {
                        ScreenNavigator.openPostWrite(activity, end.memberNo, end.postNo, end.body, end.album, end.originalPageInfo, new ArrayList<MentionedUser>(end.mentionedUsers));
                    } else {
                        modifyPost();
                    }
                } else if (popupItemText.equals(activity.getString(R.string.popup_menu_delete))) {
                    StatLogger.logClick(NClicks.END_DELETE);
                    confirmDelete();
                } else if (popupItemText.equals(activity.getString(R.string.popup_menu_report))) {
                    StatLogger.logClick(NClicks.END_REPORT);
                    reportPost();
                } else if (popupItemText.equals(activity.getString(R.string.myfeed_list_dialog_05))) {
                    StatLogger.logClick(NClicks.END_ALARM_ON);
                    helper.setActivityAlarm(end.postNo, end.memberNo, true);
                    popupMenu.dismiss();
                } else if (popupItemText.equals(activity.getString(R.string.myfeed_list_dialog_06))) {
                    StatLogger.logClick(NClicks.END_ALARM_OFF);
                    helper.setActivityAlarm(end.postNo, end.memberNo, false);
                    popupMenu.dismiss();
                }

                // Runs after every branch, including text that matches no label, so any click
                // closes the menu.
                popupMenu.dismiss();
            }
        };

        if (isMyEnd) {
            // For a post with a penalty, the owner is offered only delete.
            if (end.penalty == null) {
                popupMenu.addItem(activity.getString(R.string.popup_menu_copy_url), onMenuClick);
                popupMenu.addItem(activity.getString(R.string.popup_menu_modify), onMenuClick);
            }
            popupMenu.addItem(activity.getString(R.string.popup_menu_delete), onMenuClick);
        } else {
            popupMenu.addItem(activity.getString(R.string.popup_menu_copy_url), onMenuClick);
            // The alarm row starts with the turn-on label. It is relabelled if the status reply
            // arrives while the menu is still open.
            TextView alramView = popupMenu.addItem(activity.getString(R.string.myfeed_list_dialog_05), onMenuClick);
            popupMenu.addItem(activity.getString(R.string.popup_menu_report), onMenuClick);

            helper.loadAlarmStatus(popupMenu, alramView, end.postNo, end.memberNo);
        }

        popupMenu.setCanceledOnTouchOutside(true);
        popupMenu.show();
    }

    /**
     * Requests a short link for the post; the short URL is copied on success. The long URL is
     * copied instead if the reply lacks result.url or the request fails, so the clipboard always
     * receives one of the two.
     */
    private void copyUrl() {
        StatLogger.logClick(NClicks.END_URLCOPY);
        final String longUrl = PholarApiUrls.postUrl(end.memberNo, end.postNo);
        final String shortUrl = PholarApiUrls.shortUrlCreateUrl(longUrl);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, shortUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String text = longUrl;
                        try {
                            JSONObject result = response.getJSONObject("result");
                            text = result.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ClipboardHelper.copy(activity, 1, text);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ClipboardHelper.copy(activity, 1, longUrl);
                    }
                });

        // Sent on the shared Volley queue with the default retry policy.
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }


    private void modifyPost() {
        // Editing starts only when PostInfoManager is idle or done; while another post is being
        // sent, a toast is shown instead.
        if (PostInfoManager.getInstance().isIdleOrDone()) {
            // release() runs first so earlier upload state is cleared before the edit data is
            // loaded.
            PostInfoManager.getInstance().release();
            // end.album may be null
            String albumTitle = end.album != null ? end.album.title : null;
            PostInfoManager.getInstance().setEditData(activity, end.attachments, end.body, end.postNo, end.albumNo, end.location, albumTitle, end.mentionedUsers);
        } else {
            Toast.makeText(activity, activity.getString(R.string.camera_start_fail_during_sending_post), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletes only after the user confirms. On success, an analytics event is sent and then
     * onPostDeleted(true) is called. A non-success status shows the server's errorMessage. A
     * malformed reply or a network error shows the exception's localized message.
     */
    private void confirmDelete() {
        new MaterialDialog.Builder(activity)
                .content(R.string.end_delete)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        helper.deletePost(end.postNo, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            if ("success".equals(response.getString("resultStatus"))) {
                                                AnalyticsEvents.sendDetailPostEvent(MainApplication.getInstance(), end.postNo, end.memberNo, end.albumNo);
                                                activity.onPostDeleted(true);
                                            } else {
                                                JSONObject result =
                                                        response.getJSONObject("result");
                                                String errorMessage =
                                                        result.getString("errorMessage");
                                                activity.showMessage(errorMessage);
                                            }
                                        } catch (JSONException e) {
                                            activity.showMessage(e.getLocalizedMessage());
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError e) {
                                        activity.showMessage(e.getLocalizedMessage());
                                    }
                                });
                    }
                })
                .show();
    }

    /**
     * Reporting opens the report page that EndApiHelper.shareEnd builds from the held End.
     */
    private void reportPost() {
        helper.shareEnd(end);
    }
}
