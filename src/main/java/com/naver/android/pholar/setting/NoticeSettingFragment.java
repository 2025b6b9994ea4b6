/*
 * Builds the push-notification settings screen and keeps its toggle buttons in step with the local
 * push preferences in NpushPrefs and with pushSettingModel. onCreate creates the requester, the
 * vibrator and the preview sound player, and onDestroy releases the player. onCreateView inflates
 * the layout and wires each row's toggle. It seeds the master, sound and vibration rows from
 * NpushPrefs, then calls loadPushSettings to fetch the per-category flags and overwrite the
 * selected state of the eight category buttons. On each toggle, the button's selected state serves
 * as the on/off value; the click flips it, stores or forwards the new value, and logs the click
 * through StatLogger.
 */
package com.naver.android.pholar.setting;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.setting.disturb.AlarmSettingRequester;
import com.naver.android.pholar.util.DateUtils2;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 푸시 알림 설정
 */
public class NoticeSettingFragment extends BaseFragment {
    /**
     * Also handed to screenName in the constructor, so it is fixed at construction.
     */
    private final String tag = "NoticeFragment";

    /**
     * Set in onCreateView; every setup method looks up its row through it, so they can only run
     * after the inflate.
     */
    private View rootView;

    /**
     * Created in onCreate. It receives the master switch and each category change from the click
     * listeners.
     */
    private AlarmSettingRequester pushSettingModel;

    /**
     * Used only to preview the alert sound. It is null after onDestroy, and also when
     * MediaPlayer.create could not build a player.
     */
    private MediaPlayer notiSoundPlayer;

    /**
     * Obtained once in onCreate from the application context and reused by every vibration
     * preview.
     */
    private Vibrator vibrator;

    /**
     * 알림 받기
     */
    private Button notiOnButton;

    /**
     * 알림 받기 옵션 레이어
     */
    private View noticeOptionLayer;

    /**
     * 소리
     */
    private Button soundButton;

    /**
     * 진동
     */
    private Button vibrationButton;

    /**
     * 새 팔로워
     */
    private Button newFollowerButton;

    /**
     * 새 글 덧글
     */
    private Button commentButton;

    /**
     * 새 글 좋아요
     */
    private Button likeButton;

    /**
     * 새 글 '담은 이'
     */
    private Button scrapButton;

    /**
     * 멘션
     */
    private Button mentionButton;

    /**
     * 팔로잉
     */
    private Button followingButton;

    /**
     * 팔로잉한 유저의 새 글
     */
    private Button newPostingButton;

    /**
     * 폴라 공지
     */
    private Button pholarNoticeButton;

    /**
     * Sets two fields inherited from BaseFragment before any lifecycle call runs.
     */
    public NoticeSettingFragment() {
        enabled = false;
        screenName = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView, so the requester survives view re-creation and
        // already exists when any listener fires.
        pushSettingModel = new AlarmSettingRequester();

        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // MediaPlayer.create returns an already prepared player, which is why playNoticeSound can
        // call start without a prepare step.
        notiSoundPlayer = MediaPlayer.create(app, R.raw.noti_pholar_pholar_25);
    }

    @Override
    public void onDestroy() {
        // Releasing frees the native player; clearing the field afterwards keeps a released
        // instance from being used again.
        if (notiSoundPlayer != null) {
            notiSoundPlayer.release();
            notiSoundPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting_notice, container, false);

        // Must be looked up before setupNotiOnItem, which may call updateOptionLayerVisibility and
        // read this field.
        noticeOptionLayer = rootView.findViewById(R.id.noticeOptLayer);

        setupBackButton();
        // BooleanUtils.toBoolean maps "Y" to true and "N" or null to false. An unset preference
        // therefore shows as off, and the listeners write back the same "Y"/"N" form.
        setupNotiOnItem(BooleanUtils.toBoolean(NpushPrefs.getReceiveYn()));
        setupSoundItem(BooleanUtils.toBoolean(NpushPrefs.getSoundYn()));
        setupVibrationItem(BooleanUtils.toBoolean(NpushPrefs.getVibrateYn()));
        // The category rows get no initial state here. Their buttons keep the layout's default
        // until the loadPushSettings response arrives.
        setupNewFollowerItem();
        setupCommentItem();
        setupLikeItem();
        setupScrapItem();
        setupMentionItem();
        setupFollowingItem();
        setupNewPostingItem();
        setupPholarNoticeItem();

        // The request is asynchronous, so this view is returned first and the category buttons are
        // updated later from the response.
        loadPushSettings();

        return rootView;
    }

    private void setupBackButton() {
        // The left1 view acts as the back control and closes this fragment through the hosting
        // activity.
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.closeFragment(true);
            }
        });
    }

    private void setupNotiOnItem(boolean checked) {
        View item = rootView.findViewById(R.id.itemNoticeOn);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_on));

        notiOnButton = (Button) item.findViewById(R.id.chkBtn);
        // Only the off case touches the option layer here, hiding it. In the on case the layer
        // keeps whatever visibility the layout gives it.
        if (checked) {
            notiOnButton.setSelected(true);
        } else {
            notiOnButton.setSelected(false);
            updateOptionLayerVisibility();
        }
        notiOnButton.setVisibility(View.VISIBLE);
        notiOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state is the current value, so a click inverts it. For example, a
                // selected button becomes unselected and writes "N".
                if (notiOnButton.isSelected()) {
                    notiOnButton.setSelected(false);
                    NpushPrefs.setReceiveYn("N");

                    // The master switch goes through setAllAlarms, and then the target fragment is
                    // told to redraw its own notification item. The target must be a
                    // SettingFragment for the cast to succeed.
                    pushSettingModel.setAllAlarms(false);

                    ((SettingFragment)getTargetFragment()).setupNotificationItem(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_ONOFF_OFF);
                } else {
                    notiOnButton.setSelected(true);
                    NpushPrefs.setReceiveYn("Y");

                    pushSettingModel.setAllAlarms(true);

                    ((SettingFragment)getTargetFragment()).setupNotificationItem(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_ONOFF);
                }

                // Runs after either branch, so the option layer is visible exactly when the master
                // button ends up selected.
                updateOptionLayerVisibility();
            }
        });
    }

    private void setupSoundItem(boolean checked) {
        View item = rootView.findViewById(R.id.itemSoundOn);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_sound));

        // Every row includes its own chkBtn, so the lookup is scoped to the row view rather than
        // rootView.
        soundButton = (Button) item.findViewById(R.id.chkBtn);
        if (checked) {
            soundButton.setSelected(true);
        } else {
            soundButton.setSelected(false);
        }
        soundButton.setVisibility(View.VISIBLE);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning sound off is silent; only turning it on gives a preview.
                if (soundButton.isSelected()) {
                    soundButton.setSelected(false);
                    NpushPrefs.setSoundYn("N");
                    StatLogger.logClick(NClicks.SETTINGS_NOTI_SOUND_OFF);
                } else {
                    soundButton.setSelected(true);
                    NpushPrefs.setSoundYn("Y");
                    StatLogger.logClick(NClicks.SETTINGS_NOTI_SOUND);

                    AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                    // A normal ringer both plays the clip and vibrates, and vibrate mode only
                    // vibrates. Silent mode matches no case, so nothing happens beyond saving the
                    // preference.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            playNoticeSound();
                            vibrateDevice();
                            break;

                        case AudioManager.RINGER_MODE_VIBRATE:
                            vibrateDevice();
                            break;
                    }
                }
            }
        });
    }

    private void setupVibrationItem(boolean checked) {
        View item = rootView.findViewById(R.id.itemVibrationOn);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_vibration));

        vibrationButton = (Button) item.findViewById(R.id.chkBtn);
        if (checked) {
            vibrationButton.setSelected(true);
        } else {
            vibrationButton.setSelected(false);
        }

        vibrationButton.setVisibility(View.VISIBLE);
        vibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning vibration off saves "N" with no feedback; turning it on saves "Y" and
                // may preview below.
                if (vibrationButton.isSelected()) {
                    vibrationButton.setSelected(false);
                    NpushPrefs.setVibrateYn("N");
                    StatLogger.logClick(NClicks.SETTINGS_NOTI_VIBRATION_OFF);
                } else {
                    vibrationButton.setSelected(true);
                    NpushPrefs.setVibrateYn("Y");
                    StatLogger.logClick(NClicks.SETTINGS_NOTI_VIBRATION);

                    AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                    // Both listed ringer modes give the same vibration preview. In silent mode no
                    // case matches and the device stays still.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_NORMAL:
                            vibrateDevice();
                            break;

                        case AudioManager.RINGER_MODE_VIBRATE:
                            vibrateDevice();
                            break;
                    }
                }
            }
        });
    }

    private void playNoticeSound() {
        // Once a previous playback has completed, start plays the clip again from the beginning,
        // so repeated taps replay it.
        notiSoundPlayer.start();
    }

    private void vibrateDevice() {
        // Vibrator patterns alternate off and on durations in milliseconds, starting with off.
        // Here that means no delay, 100 ms buzz, 200 ms pause, then a 300 ms buzz, about 600 ms in
        // total.
        long pattern[] = { 0, 100, 200, 300 };
        // A repeat index of -1 plays the pattern once instead of looping.
        vibrator.vibrate(pattern, -1);
    }

    private void setupNewFollowerItem() {
        View item = rootView.findViewById(R.id.itemNoticeNewFollower);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_follower));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_follower_sub));
        // Category rows show a second, hint line that the master, sound and vibration rows leave
        // hidden.
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        newFollowerButton = (Button) item.findViewById(R.id.chkBtn);
        newFollowerButton.setVisibility(View.VISIBLE);
        newFollowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Category toggles do not write NpushPrefs. The only record of them is what is
                // forwarded to pushSettingModel and what the server returns in loadPushSettings.
                if (newFollowerButton.isSelected()) {
                    newFollowerButton.setSelected(false);

                    // The value passed is the button's new state, so the button and the requester
                    // always receive the same boolean.
                    pushSettingModel.setFollowerAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWFOLLOWER_OFF);
                } else {
                    newFollowerButton.setSelected(true);

                    pushSettingModel.setFollowerAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWFOLLOWER);
                }
            }
        });
    }

    /**
     * Follows the same flip, forward and log pattern as the new-follower row, with the comment
     * setter and comment click codes.
     */
    private void setupCommentItem() {
        View item = rootView.findViewById(R.id.itemNoticeComment);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_comment));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_comment_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        commentButton = (Button) item.findViewById(R.id.chkBtn);
        commentButton.setVisibility(View.VISIBLE);
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentButton.isSelected()) {
                    commentButton.setSelected(false);

                    pushSettingModel.setCommentAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWCOMMENT_OFF);
                } else {
                    commentButton.setSelected(true);

                    pushSettingModel.setCommentAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWCOMMENT);
                }
            }
        });
    }

    /**
     * Same pattern for likes: the new state goes to setLikeAlarm and the matching on or off code
     * is logged.
     */
    private void setupLikeItem() {
        View item = rootView.findViewById(R.id.itemNoticeLike);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_like));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_like_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        likeButton = (Button) item.findViewById(R.id.chkBtn);
        likeButton.setVisibility(View.VISIBLE);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (likeButton.isSelected()) {
                    likeButton.setSelected(false);

                    pushSettingModel.setLikeAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWLIKE_OFF);
                } else {
                    likeButton.setSelected(true);

                    pushSettingModel.setLikeAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWLIKE);
                }
            }
        });
    }

    /**
     * Same pattern for the scrap row, forwarding through setScrapAlarm.
     */
    private void setupScrapItem() {
        View item = rootView.findViewById(R.id.itemNoticeScrap);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_scrap));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_scrap_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        scrapButton = (Button) item.findViewById(R.id.chkBtn);
        scrapButton.setVisibility(View.VISIBLE);
        scrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scrapButton.isSelected()) {
                    scrapButton.setSelected(false);

                    pushSettingModel.setScrapAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_SCRAP_OFF);
                } else {
                    scrapButton.setSelected(true);

                    pushSettingModel.setScrapAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_SCRAP);
                }
            }
        });
    }

    /**
     * Same pattern for mentions; its click codes use the NEWME names.
     */
    private void setupMentionItem() {
        View item = rootView.findViewById(R.id.itemNoticeMention);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_mention));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_mention_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        mentionButton = (Button) item.findViewById(R.id.chkBtn);
        mentionButton.setVisibility(View.VISIBLE);
        mentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mentionButton.isSelected()) {
                    mentionButton.setSelected(false);

                    pushSettingModel.setMentionAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWME_OFF);
                } else {
                    mentionButton.setSelected(true);

                    pushSettingModel.setMentionAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_NEWME);
                }
            }
        });
    }

    /**
     * Same pattern for the following row, forwarding through setFollowingAlarm.
     */
    private void setupFollowingItem() {
        View item = rootView.findViewById(R.id.itemNoticeFollowing);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_following));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_following_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        followingButton = (Button) item.findViewById(R.id.chkBtn);
        followingButton.setVisibility(View.VISIBLE);
        followingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (followingButton.isSelected()) {
                    followingButton.setSelected(false);

                    pushSettingModel.setFollowingAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_FOLLOWING_OFF);
                } else {
                    followingButton.setSelected(true);

                    pushSettingModel.setFollowingAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_FOLLOWING);
                }
            }
        });
    }

    /**
     * Same pattern for new posts by followed users, forwarding through setNewPostingAlarm.
     */
    private void setupNewPostingItem() {
        View item = rootView.findViewById(R.id.itemNoticeNewPosting);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_notice_follow_user_new));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_notice_follow_user_new_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        newPostingButton = (Button) item.findViewById(R.id.chkBtn);
        newPostingButton.setVisibility(View.VISIBLE);
        newPostingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (newPostingButton.isSelected()) {
                    newPostingButton.setSelected(false);

                    pushSettingModel.setNewPostingAlarm(false);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_FOLLOW_USER_NEW_OFF);
                } else {
                    newPostingButton.setSelected(true);

                    pushSettingModel.setNewPostingAlarm(true);

                    StatLogger.logClick(NClicks.SETTINGS_NOTI_FOLLOW_USER_NEW);
                }
            }
        });
    }

    /**
     * Unlike the other category rows, this one also confirms each change with a dialog.
     */
    private void setupPholarNoticeItem() {
        View item = rootView.findViewById(R.id.itemPholarNotice);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_pholar_notice));
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_pholar_notice_sub));
        item.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

        pholarNoticeButton = (Button) item.findViewById(R.id.chkBtn);
        pholarNoticeButton.setVisibility(View.VISIBLE);
        pholarNoticeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pholarNoticeButton.isSelected()) {
                    pholarNoticeButton.setSelected(false);

                    pushSettingModel.setNoticeAlarm(false);
                    // The message is the localized text, a space, and the current time formatted
                    // by DateUtils2, so the dialog stamps when the change was made.
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.setting_pholar_notice_off_popup_title)
                            .content(activity.getString(R.string.setting_pholar_notice_off_popup_message) + " " + DateUtils2.formatDate(System.currentTimeMillis()))
                            .positiveText(R.string.confirm)
                            .show();

                    StatLogger.logClick(NClicks.SETTINGS_NOTIFICATION_NOTICE_OFF);
                } else {
                    pholarNoticeButton.setSelected(true);

                    pushSettingModel.setNoticeAlarm(true);
                    // The dialog is built from getContext, while its strings come from the
                    // activity; both must be available when the click arrives.
                    new MaterialDialog.Builder(getContext())
                            .title(R.string.setting_pholar_notice_on_popup_title)
                            .content(activity.getString(R.string.setting_pholar_notice_on_popup_message) + " " + DateUtils2.formatDate(System.currentTimeMillis()))
                            .positiveText(R.string.confirm)
                            .show();

                    StatLogger.logClick(NClicks.SETTINGS_NOTIFICATION_NOTICE_ON);
                }
            }
        });
    }

    /**
     * '알림 받기' 상태에 따라 옵션 레이어의 표시 여부를 설정한다.
     */
    private void updateOptionLayerVisibility() {
        // Reads the master button rather than NpushPrefs, so it must be called after that button's
        // state has been set.
        if (notiOnButton.isSelected()) {
            noticeOptionLayer.setVisibility(View.VISIBLE);
        } else {
            noticeOptionLayer.setVisibility(View.GONE);
        }
    }

    /**
     * 푸시 설정 정보를 서버에서 가져온다.
     */
    public void loadPushSettings() {
        // Both the URL and the authentication come from project helpers; the request itself
        // carries no parameters here.
        String url = PholarApiUrls.userPushSettingUrl();
        // A GET request sends no JSON body, so null is passed.
        JSONObject body = null;

        AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, body,
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    // An empty response leaves every button as it was.
                    if (response == null) {
                        return;
                    }

                    try {
                        // Any resultStatus other than "success" is ignored, and the buttons keep
                        // their current state.
                        if ("success".equals(response.getString("resultStatus"))) {
                            JSONObject result = response.getJSONObject("result");
                            // The flags are read from the nested path result, then
                            // userPushSetting.
                            JSONObject settings = result.getJSONObject("userPushSetting");

                            // getBoolean throws JSONException when a key is missing or not a
                            // boolean. The updates run in order, so if allowedLikeAlarm were
                            // missing, the follower and comment buttons would already be set while
                            // the later ones keep their old state.
                            newFollowerButton.setSelected(settings.getBoolean("allowedNewFollowerAlarm"));
                            commentButton.setSelected(settings.getBoolean("allowedCommentAlarm"));
                            likeButton.setSelected(settings.getBoolean("allowedLikeAlarm"));
                            scrapButton.setSelected(settings.getBoolean("allowedScrapAlarm"));
                            mentionButton.setSelected(settings.getBoolean("allowedMentionAlarm"));
                            followingButton.setSelected(settings.getBoolean("allowedFollowingAlarm"));
                            newPostingButton.setSelected(settings.getBoolean("allowedNewPostingAlarm"));
                            // setSelected does not fire the click listeners, so loading the server
                            // state sends nothing back to pushSettingModel and logs no clicks.
                            pholarNoticeButton.setSelected(settings.getBoolean("allowedNoticeAlarm"));
                        }
                    } catch (JSONException e) {
                        // Parse failures are only printed; the screen shows no error.
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(final VolleyError error) {
                    // Network or server errors are only printed, and the category buttons stay at
                    // the layout defaults or their last loaded state.
                    error.printStackTrace();
                }
            }
        );

        // The shared retry policy decides the timeout and retries before the error listener is
        // called.
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

        // Adding the request to the queue starts it. Both listeners run later, and neither is
        // called before this method returns.
        VolleyManager.getRequestQueue().add(request);
    }
}
