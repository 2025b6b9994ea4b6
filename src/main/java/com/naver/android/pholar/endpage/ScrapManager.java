/*
 * Scraps and unscraps the post shown by an EndFragment, updating that End before each request and
 * rolling it back on failure. Before scrapping, checkScrapAlbumCount fetches the user's album
 * counts and then either scraps into a new album, reports the album limit, or lets the user pick
 * an album. The checked post is remembered so that retryScrap repeats the scrap only for that same
 * post. After each reply is handled, the LoadStateListener gets the scrap state, and each success
 * is also posted as a map on the app's event bus.
 */
package com.naver.android.pholar.endpage;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.End;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.ScreenNavigator;
import com.naver.android.pholar.custom.AlbumDialog;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.StatLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScrapManager {
    BaseActivity activity;
    /**
     * The post captured by the last album-count check, or 0 and 0 when none is held; cleared after
     * a retry or when the album dialog is cancelled.
     */
    long scrapMemberNo;
    long scrapPostNo;
    /**
     * Receives the resulting scrap state after each handled scrap or unscrap reply, whether it
     * succeeded or failed.
     */
    LoadStateListener scrapView;
    EndFragment fragment;

    public ScrapManager(EndFragment fragment, LoadStateListener loadStateListener) {
        scrapView = loadStateListener;
        this.fragment = fragment;
        // The fragment's activity is captured once here, so every later dialog and request uses
        // it.
        this.activity = (BaseActivity) fragment.getActivity();
    }

    public void confirmCancelScrap() {
        new MaterialDialog.Builder(activity)
                .content(R.string.scrap_cancel_body)
                .positiveText(R.string.scrap_cancel_unscrap)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        cancelScrap();
                    }
                })
                .show();
    }

    private void cancelScrap() {
        final End end = fragment.getEnd();
        // Nothing happens when the fragment holds no End.
        if (end == null) return;
        final long albumNo = end.scrapAlbumNo;

        // Local state changes before the request; for example, scrapCount 3 becomes 2 at once and
        // returns to 3 if the server refuses or the reply cannot be read.
        end.isScrap = false;
        end.scrapAlbumNo = 0;
        end.scrapCount--;

        String url = PholarApiUrls.managePostInAlbumUrl(albumNo, 0, end.postNo + "");
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) return;
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        // sendScrapEvent reads scrapAlbumNo from the End, so the old album number
                        // is restored for the event and then cleared again.
                        end.scrapAlbumNo = albumNo;
                        sendScrapEvent(end);
                        end.scrapAlbumNo = 0;
                        Toast.makeText(activity, activity.getString(R.string.scrap_cancel_complete_toast), Toast.LENGTH_SHORT).show();
                    } else {
                        end.isScrap = true;
                        end.scrapAlbumNo = albumNo;
                        end.scrapCount++;

                        JSONObject result = response.getJSONObject("result");
                        String errorMessage = result.getString("errorMessage");
                        activity.showToast(errorMessage, Toast.LENGTH_SHORT);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    end.isScrap = true;
                    end.scrapAlbumNo = albumNo;
                    end.scrapCount++;
                } finally {
                    // Runs after success, rollback or a parse error, so for every non-null reply
                    // the view matches end.isScrap.
                    updateScrapView(end.isScrap);
                }
            }
        });
    }

    public void checkScrapAlbumCount() {
        final End end = fragment.getEnd();
        // The counts come from the logged-in member's albums, not the post owner's.
        String url = PholarApiUrls.simpleAlbumListUrl(LoginSession.getInstance().getMemberNo(), "SCRAP");
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) return;
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        // Remembering the pair here lets retryScrap act later only for this same
                        // post.
                        if (end != null) {
                            scrapMemberNo = end.memberNo;
                            scrapPostNo = end.postNo;
                        } else {
                            scrapMemberNo = 0;
                            scrapPostNo = 0;
                        }
                        JSONObject result = response.getJSONObject("result");
                        JSONObject albumCount = result.getJSONObject("albumCount");
                        final int scrapCount = albumCount.getInt("SCRAP");
                        final int normalCount = albumCount.getInt("NORMAL");
                        final int max = albumCount.getInt("max");
                        // With SCRAP 0, NORMAL 9 and max 10, the post is scrapped into a new
                        // album. With SCRAP 0, NORMAL 10 and max 10, the failure dialog shows. Any
                        // SCRAP above 0 opens the album picker, whatever NORMAL is.
                        if (scrapCount == 0 && normalCount != max) {
                            // no scrap album yet: scrap with albumNo 0
                            scrapPost(0, end.memberNo, end.postNo);
                        } else if (scrapCount == 0 && normalCount == max) {
                            showScrapFailure(max);
                        } else {
                            showAlbumSelectDialog(end.memberNo, end.postNo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Acts only while the fragment's End still matches the pair from the last check. Clearing the
     * pair afterwards allows one retry per check.
     */
    public void retryScrap(long albumNo) {
        final End end = fragment.getEnd();
        if (end != null && end.memberNo == scrapMemberNo && end.postNo == scrapPostNo) {
            scrapPost(albumNo, scrapMemberNo, scrapPostNo);
            scrapMemberNo = 0;
            scrapPostNo = 0;
        }
    }

    /**
     * memberNo and postNo address the request, while the End that is updated and rolled back is
     * the fragment's current one.
     */
    public void scrapPost(final long albumNo, final long memberNo, final long postNo) {
        final End end = fragment.getEnd();
        if (end.isScrap) {
            //scrap 된 상태에서 누른경우에는 아무동작도 하지 않는다.
            return;
        }

        // For example, scrapCount 5 becomes 6 before the request and goes back to 5 if the reply
        // is a failure or cannot be read.
        end.isScrap = true;
        end.scrapAlbumNo = albumNo;
        end.scrapCount++;
        String url = PholarApiUrls.scrapPostToAlbumUrl(albumNo, memberNo, postNo);

        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    if ("success".equals(object.getString("resultStatus"))) {
                        JSONObject result = object.getJSONObject("result");
                        if (albumNo == 0) {
                            // A scrap made with albumNo 0 keeps the album the server made, for a
                            // later unscrap, and offers to open it.
                            end.scrapAlbumNo = result.getLong("albumNo");
                            showAlbumMoveDialog(result.getLong("memberNo"), result.getLong("albumNo"));
                        } else {
                            Toast toast = activity.makeToast(activity.getResources().getString(R.string.scrap_complete_toast));
                            toast.show();
                        }
                        // Subscribers read the keys "event", "isScrap", "albumNo" and "postNo",
                        // and sendScrapEvent posts the same set.
                        Map<String, Object> map = new HashMap<>();
                        map.put("event", "ecs");
                        map.put("isScrap", true);
                        map.put("albumNo", end.scrapAlbumNo);
                        map.put("postNo", postNo);
                        MainApplication.getInstance().getEventBus().post(map);
                    } else {
                        JSONObject result = object.getJSONObject("result");
                        activity.showToast(result.getString("errorMessage"), Toast.LENGTH_SHORT);
                        // A refused scrap undoes the three changes made before the request.
                        end.isScrap = false;
                        end.scrapAlbumNo = 0;
                        end.scrapCount--;
                    }
                } catch (Exception e) {
                    end.isScrap = false;
                    end.scrapAlbumNo = 0;
                    end.scrapCount--;
                } finally {
                    // Runs for every outcome, so the listener always sees the final isScrap.
                    updateScrapView(end.isScrap);
                }
            }
        });
    }

    private void updateScrapView(boolean scraped) {
        // The flag reaches the listener's onLoading unchanged.
        scrapView.onLoading(scraped);
    }

    /**
     * Shown after a scrap made with albumNo 0 succeeds; the positive button opens that album's
     * gallery, and both buttons log a click.
     */
    private void showAlbumMoveDialog(final long memberNo, final long toAlbumNo) {
        new MaterialDialog.Builder(activity)
                .content(R.string.scrap_complete_first_body)
                .positiveText(R.string.album_view)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        ScreenNavigator.openAlbumGalleryDefault(activity, memberNo, toAlbumNo);
                        StatLogger.logClick(NClicks.MOVE_ALBUM_CREATEPOPUP_GO_ALBUM);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        StatLogger.logClick(NClicks.MOVE_ALBUM_CREATEPOPUP_CANCEL);
                    }
                })
                .show();
    }

    /**
     * max is passed to String.format, so the message resource must take one integer placeholder;
     * the button opens the logged-in member's profile.
     */
    private void showScrapFailure(int max) {
        new MaterialDialog.Builder(activity)
                .title(R.string.scrap_failure_title)
                .content(String.format(activity.getString(R.string.scrap_failure_message), max))
                .positiveText(R.string.album_list)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        ScreenNavigator.openProfileDefault(activity, LoginSession.getInstance().getMemberNo());
                    }
                })
                .show();
    }

    /**
     * Picking an album scraps the post into it and closes the dialog. Cancelling clears the
     * remembered pair, so a later retryScrap does nothing.
     */
    public void showAlbumSelectDialog(final long memberNo, final long postNo) {
        final AlbumDialog albumDialog = new AlbumDialog(activity, "SCRAP", true, memberNo, postNo);
        albumDialog.setOnAlbumSelectListener(new AlbumDialog.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelected(long albumNo, String albumDesc) {
                scrapPost(albumNo, memberNo, postNo);
                albumDialog.dismiss();
            }
        });
        albumDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                scrapMemberNo = 0;
                scrapPostNo = 0;
            }
        });
        albumDialog.show();
    }

    /**
     * Posts isScrap false with the End's current scrapAlbumNo, so the caller must set the album
     * being left before calling.
     */
    private void sendScrapEvent(End end) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "ecs");
        map.put("isScrap", false);
        map.put("albumNo", end.scrapAlbumNo);
        map.put("postNo", end.postNo);
        MainApplication.getInstance().getEventBus().post(map);
    }
}
