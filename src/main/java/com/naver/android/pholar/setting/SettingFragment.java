/*
 * Builds the settings screen from the fragment_setting layout: each row is looked up by id, given
 * a title, and shown with a value on its right. Those values come from local preferences (push
 * receive, etiquette hours, autoplay modes, data save, notice count) or from server JSON
 * responses. onCreateView sets every row up and then starts the config and blocked-user requests,
 * whose callbacks fill the GIF-download and search toggles, the like count, the tag section and
 * defaultAccountView. Most rows share menuClickListener, which dispatches by view id to a child
 * fragment, an activity, a help URL or the logout dialog. Profile fields come from the arguments
 * and are kept current by event-bus events, registered in onCreate and unregistered in onDestroy.
 */
package com.naver.android.pholar.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.login.LogoutHelper;
import com.naver.android.pholar.npush.NpushConfigFetcher;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.profile.like.ProfileLikeFragment;
import com.naver.android.pholar.setting.disturb.CacheCleaner;
import com.naver.android.pholar.util.AppSettings;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;
import com.navercorp.npush.FcmMessaging;
import com.nhn.android.navernotice.NaverNoticeArchiveActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
    private final String logTag = "SettingFragment";

    /**
     * Inflated layout; every row lookup goes through it, so the public setters such as
     * setProfileImage and setupNotificationItem only work after onCreateView has run.
     */
    private View rootView;
    /**
     * Profile fields read from the arguments in loadArguments and forwarded unchanged to
     * SettingProfileFragment; nickName and message are also replaced by bus events.
     */
    private String nickName;
    private String message;
    private String iconUrl;
    private String email;
    private String changeEmail;
    private String phone;
    /**
     * Kept as fields because the config callback in loadSettings binds their buttons later, after
     * setupGifDownloadItem and setupAllowSearchItem have assigned them.
     */
    private View gifDownloadItem;
    private View allowSearchItem;
    /**
     * Assigned in setupLikePostingItem and filled by setLikeCount once config arrives.
     */
    private TextView likeCountView;
    private View tagSection;
    /**
     * Server counts kept only to decide whether tagSection is shown.
     */
    private int followingTagCount;
    private int repholCount;
    /**
     * Read from config and passed to the profile page; it stays null if the row is tapped before
     * config has loaded.
     */
    private String defaultAccountView;

    /**
     * Used only for the push-config request sent during logout; a null response returns early, and
     * a missing resultStatus key is printed and otherwise ignored.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if (response == null) {
                return;
            }
            try {
                if ("success".equals(response.getString("resultStatus"))) { // 정상 결과가 왔을 때

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Error side of the same logout request: the Volley error is printed and nothing else changes.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
        }
    };

    /**
     * Sets the BaseFragment fields enabled and screenName before any lifecycle call reaches them.
     */
    public SettingFragment() {
        enabled = false;
        screenName = "SettingFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, because setupProfileItem reads iconUrl and the profile
        // click passes on all six fields.
        loadArguments();

        // Registration lets onEvent receive profile changes; it is paired with the unregister in
        // onDestroy.
        app.getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** inflate view */

        rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        /** 메뉴 구성 */
        setupCloseButton();
        // Row setup comes before loadSettings, so gifDownloadItem, allowSearchItem and
        // likeCountView are assigned before the config response can use them.
        setupProfileItem();
        setupAccountItem();
        // BooleanUtils.toBoolean accepts strings such as "Y", "yes", "true" or "on" in any case;
        // null or anything else gives false, and the row then shows the off label.
        setupNotificationItem(BooleanUtils.toBoolean(NpushPrefs.getReceiveYn()));
        // Both times are read now, but setupBlockDisturbItem shows them only when the etiquette
        // flag is "Y".
        setupBlockDisturbItem(NpushPrefs.getEtiquetteStartTime(), NpushPrefs.getEtiquetteEndTime());
        setupCameraItem();
        setupVideoItem();
        setupGifItem();
        setupDataSaveItem();
        setupGifDownloadItem();
        setupAllowSearchItem();
        setupLikePostingItem();
        // This call also builds the blocked-user row. Running it again from onRefresh2 repeats that
        // setup and fetches the count again.
        loadBlockUserCount();
        loadSettings();
        setupAnnouncementItem();
        setupAppInfoItem();
        setupHelpItem();
        setupLogoutItem();

        // Clears the cache through CacheCleaner each time the view is created.
        openSettingsPage();

        return rootView;
    }

    /**
     * Copies six string extras into fields. With no arguments all of them stay null, so the
     * profile row falls back to the placeholder image.
     */
    private void loadArguments() {
        /** 기본정보 가져오기 */
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        nickName = args.getString("nickName");
        message = args.getString("message");
        iconUrl = args.getString("iconUrl");
        email = args.getString("email");
        changeEmail = args.getString("changeEmail");
        phone = args.getString("phone");
    }

    private void setupCloseButton() {
        // The view with id left1 acts as the close control: it logs the click, then asks the
        // activity to close this fragment.
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.SETTINGS_CLOSE);

                activity.closeFragment(true);
            }
        });
    }

    /**
     * Fetches the user's server config and applies it in a fixed order. Any missing key or wrong
     * type throws, the exception is swallowed, and every field after the failing one keeps its old
     * value. For example, a missing likeCount still sets both toggles but leaves
     * defaultAccountView and the tag counts unchanged.
     */
    private void loadSettings() {
        String url = PholarApiUrls.getConfigRequestUrl();
        activity.requestJson(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {

                    if ("success".equals(response.getString("resultStatus"))) { // 정상 결과가 왔을 때
                        JSONObject result = response.getJSONObject("result");

                        // setGifDownloadChecked also installs the toggle's click listener, so the
                        // toggle does nothing until this response arrives.
                        boolean isDownload = result.getBoolean("isGifDownload");
                        setGifDownloadChecked(isDownload);

                        boolean isAllowedSearch = result.getBoolean("isAllowedSearch");

                        setAllowSearchChecked(isAllowedSearch);
                        setLikeCount(result.getInt("likeCount"));
                        defaultAccountView = result.getString("defaultAccountView");


                        followingTagCount = result.getInt("followingTagCount");
                        repholCount = result.getInt("repholCount");

                        // The section appears when the sum is positive, e.g. 0 followed tags + 2
                        // rephols = 2 shows it; 0 + 0 hides it.
                        tagSection.setVisibility(followingTagCount + repholCount > 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * A blank iconUrl (null, empty or only whitespace) shows the bundled placeholder. Otherwise
     * the URL gets the thumbnail suffix for the setting-row size appended.
     */
    private void setupProfileItem() {
        View view = rootView.findViewById(R.id.itemProfile);
        view.setOnClickListener(menuClickListener);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_profile));
        UrlSetableRoundedImageView thumbProfile = (UrlSetableRoundedImageView) view.findViewById(R.id.thumbProfile);

        if (StringUtils.isBlank(iconUrl)) {
            thumbProfile.setImageResource(R.drawable.common_noneprofile_ss);
        } else {
            thumbProfile.setImageUrl(iconUrl + ThumbUrlBuilder.getThumbUrl(Thumb.SETTING_ROW_ICON));
        }
        thumbProfile.setVisibility(View.VISIBLE);

        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    /**
     * Stores the new URL first, so a later tap on the profile row passes it on, then redraws the
     * thumbnail with the same blank-or-URL rule; visibility was already set by setupProfileItem.
     */
    public void setProfileImage(String iconUrl) {
        this.iconUrl = iconUrl;
        View view = rootView.findViewById(R.id.itemProfile);
        UrlSetableRoundedImageView thumbProfile = (UrlSetableRoundedImageView) view.findViewById(R.id.thumbProfile);

        if (StringUtils.isBlank(iconUrl)) {
            thumbProfile.setImageResource(R.drawable.common_noneprofile_ss);
        } else {
            thumbProfile.setImageUrl(iconUrl + ThumbUrlBuilder.getThumbUrl(Thumb.SETTING_ROW_ICON));
        }
    }

    private void setupAccountItem() {
        View view = rootView.findViewById(R.id.itemAccount);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_account));
        view.setOnClickListener(menuClickListener);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    /**
     * Can be called again: each call rewrites the title, the listener and the on/off label from
     * the given flag.
     */
    public void setupNotificationItem(boolean isReceiveYn) {
        View view = rootView.findViewById(R.id.itemNoti);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_noti));
        view.setOnClickListener(menuClickListener);

        String off = activity.getString(R.string.off);

        String flag = isReceiveYn ? activity.getString(R.string.on) : off;

        ((TextView) view.findViewById(R.id.txtRight)).setText(flag);
        view.findViewById(R.id.txtRight).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    /**
     * The right-hand text is the start and end times joined with " - " when NpushPrefs reports
     * "Y"; for any other value the text is cleared, but the view still stays visible.
     */
    public void setupBlockDisturbItem(String startTime, String endTime) {
        View view = rootView.findViewById(R.id.itemBlockDisturb);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_block_disturb));
        view.setOnClickListener(menuClickListener);

        TextView txtRight = (TextView) view.findViewById(R.id.txtRight);

        if ("Y".equals(NpushPrefs.getEtiquetteYn())) {
            txtRight.setText(startTime + " - " + endTime);
        } else {
            txtRight.setText("");
        }

        view.findViewById(R.id.txtRight).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    private void setupCameraItem() {
        View view = rootView.findViewById(R.id.itemCamera);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_camera));
        view.setOnClickListener(menuClickListener);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    /**
     * Asks AutoPlaySettings about media type 1 and picks one of three labels, with the last branch
     * as the fallback. onVisibilityChanged calls it again so a change made on VideoAutoFragment
     * shows up on return.
     */
    private void setupVideoItem() {
        View view = rootView.findViewById(R.id.itemVideo);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_video_autoplay));
        view.setOnClickListener(menuClickListener);

        TextView txtRight = (TextView) view.findViewById(R.id.txtRight);

        if (AutoPlaySettings.isAutoPlayOff(1)) { // Auto play: always
            txtRight.setText(R.string.setting_item_autoplay_mode_always);
        } else if (AutoPlaySettings.isAutoPlayAlways(1)) { // Auto play: off
            txtRight.setText(R.string.setting_item_autoplay_mode_off);
        } else { // Auto play: Wi-Fi only
            txtRight.setText(R.string.setting_item_autoplay_mode_wifi);
        }

        txtRight.setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    /**
     * Same three-way label choice as the video row, but querying media type 2; it is also re-run
     * from onVisibilityChanged.
     */
    private void setupGifItem() {
        View view = rootView.findViewById(R.id.itemGif);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_gif_autoplay));
        view.setOnClickListener(menuClickListener);

        TextView txtRight = (TextView) view.findViewById(R.id.txtRight);

        if (AutoPlaySettings.isAutoPlayOff(2)) { // Auto play: always
            txtRight.setText(R.string.setting_item_autoplay_mode_always);
        } else if (AutoPlaySettings.isAutoPlayAlways(2)) { // Auto play: off
            txtRight.setText(R.string.setting_item_autoplay_mode_off);
        } else { // Auto play: Wi-Fi only
            txtRight.setText(R.string.setting_item_autoplay_mode_wifi);
        }

        txtRight.setVisibility(View.VISIBLE);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    /**
     * Only the chkBtn button toggles data saving. The row also carries menuClickListener, but its
     * switch has no case for itemDataSave, so a tap elsewhere on the row does nothing.
     */
    private void setupDataSaveItem() {
        final View item = rootView.findViewById(R.id.itemDataSave);
        ((TextView) item.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_data_save));
        item.setOnClickListener(menuClickListener);

        final TextView hint = ((TextView) item.findViewById(R.id.txtTitleHint));
        hint.setText(R.string.setting_item_data_save_hine);

        final Button checkButton = (Button) item.findViewById(R.id.chkBtn);
        checkButton.setVisibility(View.VISIBLE);

        final ViewGroup.LayoutParams p = item.getLayoutParams();
        // The cast assumes the row's parent is a LinearLayout. params is captured once and reused
        // by the click listener.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) p;

        // A stored "Y" means on: the hint is shown and the row grows from 53dp to 63dp to fit it.
        // Any other value, including none, means off.
        if ("Y".equals(AppSettings.getDataSaveYn())) {
            checkButton.setSelected(true);
            hint.setVisibility(View.VISIBLE);

            params.height = DisplayUtil.dpToPx(63.0F);
            item.setLayoutParams(params);
        } else {
            checkButton.setSelected(false);
            hint.setVisibility(View.GONE);

            params.height = DisplayUtil.dpToPx(53.0F);
            item.setLayoutParams(params);
        }

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current state, persists "Y" or "N", resizes the row and logs the
                // matching click code, so the UI and AppSettings change together.
                if (checkButton.isSelected()) {
                    checkButton.setSelected(false);
                    AppSettings.setDataSaveYn("N");
                    hint.setVisibility(View.GONE);

                    params.height = DisplayUtil.dpToPx(53.0F);
                    item.setLayoutParams(params);
                    StatLogger.logClick(NClicks.SETTINGS_DATA_OFF);
                } else {
                    checkButton.setSelected(true);
                    AppSettings.setDataSaveYn("Y");
                    hint.setVisibility(View.VISIBLE);

                    params.height = DisplayUtil.dpToPx(63.0F);
                    item.setLayoutParams(params);
                    StatLogger.logClick(NClicks.SETTINGS_DATA);
                }

                // Posted after the flip, so "datasave" carries the new state, e.g. true right
                // after turning it on.
                Map<String, Object> eventmap = new HashMap<>();
                eventmap.put("event", "esd");
                eventmap.put("datasave", checkButton.isSelected());
                app.getEventBus().post(eventmap);
            }
        });
    }

    /**
     * Only makes the button and hint visible; the click listener and hint text come later from
     * setGifDownloadChecked.
     */
    private void setupGifDownloadItem() {
        gifDownloadItem = rootView.findViewById(R.id.itemGifDownload);
        ((TextView) gifDownloadItem.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_gif_download));
        gifDownloadItem.findViewById(R.id.chkBtn).setVisibility(View.VISIBLE);
        gifDownloadItem.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces the earlier click listener, so repeated config loads leave exactly one
     * listener per button.
     */
    private void setGifDownloadChecked(boolean isChecked) {
        final Button checkButton = (Button) gifDownloadItem.findViewById(R.id.chkBtn);
        checkButton.setSelected(isChecked);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGifDownload(gifDownloadItem, checkButton);
            }
        });
        ((TextView) gifDownloadItem.findViewById(R.id.txtTitleHint)).setText(getString(isChecked ? R.string.setting_item_gif_download_hint_on : R.string.setting_item_gif_download_hint_off));
    }

    private void setupAllowSearchItem() {
        allowSearchItem = rootView.findViewById(R.id.itemAllowSearching);
        ((TextView) allowSearchItem.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_allow_searching));
        allowSearchItem.findViewById(R.id.chkBtn).setVisibility(View.VISIBLE);
        allowSearchItem.findViewById(R.id.txtTitleHint).setVisibility(View.VISIBLE);

    }

    /**
     * Same binding as the GIF toggle, but the click is logged on every tap, before the server
     * answers.
     */
    private void setAllowSearchChecked(boolean isChecked) {
        final Button checkButton = (Button) allowSearchItem.findViewById(R.id.chkBtn);
        checkButton.setSelected(isChecked);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAllowSearch(allowSearchItem, checkButton);
                StatLogger.logClick(NClicks.SETTINGS_SEARCH);
            }
        });

        ((TextView) allowSearchItem.findViewById(R.id.txtTitleHint)).setText(getString(isChecked ? R.string.setting_item_allow_searching_hint : R.string.setting_item_disallow_searching_hint));
    }

    /**
     * Asks the server to set the inverse of the shown state and redraws only from the value the
     * server returns. For example, selected true sends false; a "false" reply deselects, sets the
     * off hint and logs GIFDOWN_OFF. A failed or non-success reply leaves the button as it was.
     */
    private void requestGifDownload(final View itemView, final Button checkButton) {
        String url = PholarApiUrls.modifyConfigFlagUrl("isGifDownload", !checkButton.isSelected());
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    if ("success".equals(response.getString("resultStatus"))) { // 정상 결과가 왔을 때
                        JSONObject result = response.getJSONObject("result");
                        if (result.getBoolean("isGifDownload")) {
                            checkButton.setSelected(true);
                            ((TextView) itemView.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_gif_download_hint_on));
                            StatLogger.logClick(NClicks.SETTINGS_GIFDOWN);
                        } else {
                            checkButton.setSelected(false);
                            ((TextView) itemView.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_gif_download_hint_off));
                            StatLogger.logClick(NClicks.SETTINGS_GIFDOWN_OFF);
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Same request-then-apply pattern for the search flag: the UI follows the server's returned
     * isAllowedSearch, not the value that was requested.
     */
    private void requestAllowSearch(final View itemView, final Button checkButton) {
        String url = PholarApiUrls.modifyConfigFlagUrl("isAllowedSearch", !checkButton.isSelected());
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    if ("success".equals(response.getString("resultStatus"))) { // 정상 결과가 왔을 때
                        JSONObject result = response.getJSONObject("result");
                        if (result.getBoolean("isAllowedSearch")) {
                            checkButton.setSelected(true);
                            ((TextView) itemView.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_allow_searching_hint));
                        } else {
                            checkButton.setSelected(false);
                            ((TextView) itemView.findViewById(R.id.txtTitleHint)).setText(getString(R.string.setting_item_disallow_searching_hint));
                        }
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Only the blocked-user count is fetched again here. Autoplay rows and server config are
     * reloaded through onVisibilityChanged, with the count.
     */
    @Override
    public void onRefresh2() {
        loadBlockUserCount();
    }

    /**
     * Keeps the right-hand TextView in likeCountView so the config callback can fill it; until
     * then it keeps its layout state.
     */
    private void setupLikePostingItem() {
        View view = rootView.findViewById(R.id.itemLikePosting);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_like_posting));
        view.setOnClickListener(menuClickListener);

        likeCountView = (TextView) view.findViewById(R.id.txtRight);

        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    private void setLikeCount(int likeCount) {
        // Converts the count to text, e.g. 12 becomes "12", and makes the view visible.
        likeCountView.setText(likeCount + "");
        likeCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Rewrites the row's title, listener and arrow on every call, then requests the total. A
     * success shows the number, a non-success status hides it, and a parse error leaves it
     * unchanged.
     */
    private void loadBlockUserCount() {
        View view = rootView.findViewById(R.id.itemBlockUser);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_block_user));
        view.setOnClickListener(menuClickListener);
        final TextView countView = (TextView) view.findViewById(R.id.txtRight);
        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);

        String url = PholarApiUrls.blockMemberTotalCountUrl();

        activity.requestJson(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }

                        try {
                            if ("success".equals(response.getString("resultStatus"))) { // 정상 결과가 왔을 때
                                JSONObject result = response.getJSONObject("result");
                                int totalCount = result.getInt("totalCount");
                                countView.setText(totalCount + "");
                                countView.setVisibility(View.VISIBLE);
                            } else {
                                countView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                        }

                    }
                }
        );
    }

    private void setupAnnouncementItem() {
        View view = rootView.findViewById(R.id.itemAnnouncement);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_announcement));
        view.setOnClickListener(menuClickListener);

        // Defaults to 0 when the key is absent; any non-zero stored count shows the new badge.
        int newNoticeCount = PreferenceStore.getInt("new_notice_count", 0);

        view.findViewById(R.id.icoNew).setVisibility(newNoticeCount == 0 ? View.GONE : View.VISIBLE);
    }

    private void setupAppInfoItem() {
        View view = rootView.findViewById(R.id.itemInfo);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_appinfo));
        view.setOnClickListener(menuClickListener);

        view.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);
    }

    private void setupHelpItem() {
        View view = rootView.findViewById(R.id.itemHelp);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_help));
        view.setOnClickListener(menuClickListener);
    }

    private void setupLogoutItem() {
        View view = rootView.findViewById(R.id.itemLogout);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_logout));
        view.setOnClickListener(menuClickListener);
    }

    /**
     * When the page shows again, re-reads the local autoplay modes and reloads the server config,
     * which also rebinds the toggle listeners, and the blocked-user count.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        setupVideoItem();
        setupGifItem();
        loadSettings();
        loadBlockUserCount();
    }

    /**
     * A field initializer, so it is already set at construction, before any setup method passes it
     * to a row. Ids with no case below fall through and do nothing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.itemProfile:
                    StatLogger.logClick(NClicks.SETTINGS_PROFILE);

                    // Forwards the fields as they stand now, including any updates from onEvent
                    // and defaultAccountView, which is null if config has not loaded.
                    Bundle args = new Bundle();
                    args.putString("iconUrl", iconUrl);
                    args.putString("nickName", nickName);
                    args.putString("message", message);
                    args.putString("email", email);
                    args.putString("changeEmail", changeEmail);
                    args.putString("phone", phone);
                    args.putString("defaultAccountView", defaultAccountView);

                    SettingProfileFragment newFragment = new SettingProfileFragment();
                    newFragment.setArguments(args);

                    activity.showFragment(newFragment);
                    break;

                case R.id.itemAccount:
                    StatLogger.logClick(NClicks.SETTINGS_MYACCOUNT);

                    activity.showFragment(new AccountFragment());
                    break;

                case R.id.itemNoti:
                    StatLogger.logClick(NClicks.SETTINGS_NOTIFICATION);

                    // The settings screen is the target, so the page can update its rows.
                    NoticeSettingFragment noticeFragment = new NoticeSettingFragment();
                    noticeFragment.setTargetFragment(SettingFragment.this, 0);
                    activity.showFragment(noticeFragment);

                    break;

                case R.id.itemBlockDisturb:
                    StatLogger.logClick(NClicks.SETTINGS_DONOTDISTURB);

                    // Like the notification page, this page gets the settings screen as its target
                    // fragment.
                    DisturbFragment disturbFragment = new DisturbFragment();
                    disturbFragment.setTargetFragment(SettingFragment.this, 0);
                    activity.showFragment(disturbFragment);
                    break;

                case R.id.itemCamera:
                    StatLogger.logClick(NClicks.SETTINGS_CAMERA);

                    activity.showFragment(new CameraFragment());
                    break;

                case R.id.itemVideo:
                    StatLogger.logClick(NClicks.SETTINGS_VIDEO);

                    activity.showFragment(new VideoAutoFragment());
                    break;

                case R.id.itemGif:
                    activity.showFragment(new GifAutoFragment());
                    StatLogger.logClick(NClicks.SETTINGS_GIF);
                    break;

                case R.id.itemLikePosting:
                    activity.showFragment(new ProfileLikeFragment());
                    StatLogger.logClick(NClicks.SETTING_MENU_LIKELIST);
                    break;

                case R.id.itemBlockUser:
                    StatLogger.logClick(NClicks.SETTINGS_BLOCK_USER);

                    activity.showFragment(new BlockUserFragment());
                    break;

                case R.id.itemAnnouncement:
                    StatLogger.logClick(NClicks.SETTINGS_NOTICE);

                    // Hides the badge in this view only; PreferenceStore is not touched here.
                    rootView.findViewById(R.id.itemAnnouncement).findViewById(R.id.icoNew).setVisibility(View.GONE);

                    activity.overridePendingTransition(R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_right);


                    activity.startActivity(new Intent(activity, NaverNoticeArchiveActivity.class));
                    break;

                case R.id.itemInfo:
                    StatLogger.logClick(NClicks.SETTINGS_ABOUT);

                    activity.showFragment(new AppinfoFragment());
                    break;

                case R.id.itemHelp:
                    StatLogger.logClick(NClicks.SETTINGS_HELP);

                    // Help is not a fragment here: the help URL is handed to NoticeHelper together
                    // with the activity.
                    com.nhn.android.navernotice.NoticeHelper.openUrl(activity, PholarApiUrls.helpUrl());
                    break;

                case R.id.itemLogout:
                    StatLogger.logClick(NClicks.SETTINGS_LOGOUT);

                    showLogoutDialog();

                    break;
            }
        }
    };

    /**
     * The positive button runs logout and then goToLogin, so push unregistration is started before
     * LogoutHelper acts. The negative button only closes the dialog.
     */
    private void showLogoutDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.setting_logout_confirm)
                .positiveText(R.string.setting_logout)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        logout();
                        goToLogin();
                    }
                })
                .show();
    }


    private void logout() {
        // FCM unregistration uses the application context rather than the activity.
        FcmMessaging.unregister(MainApplication.getInstance().getApplicationContext());
        Logger.logVerbose("##", "★ FCM > 푸시 해제 > FCM 해제");

        // The request is asynchronous, and goToLogin runs right after logout without waiting for
        // successListener or errorListener.
        new NpushConfigFetcher().requestJson(successListener, errorListener);
        Logger.logVerbose("##", "★ FCM > 푸시 해제 > 네이버me 해제");
    }


    /**
     * Dispatches on the "event" value. "eci" redraws the profile image at once, while "ecn" and
     * "ecm" only update fields that the next profile tap forwards. Any other value, such as the
     * "esd" map this class posts, matches no branch.
     */
    @Override
    public void onEvent(Map<String, Object> eventParam) {
        if ("eci".equals(eventParam.get("event"))) {
            setProfileImage((String) eventParam.get("iconImageUrl"));
        } else if ("ecn".equals(eventParam.get("event"))) {
            nickName = (String) eventParam.get("nickname");
        } else if ("ecm".equals(eventParam.get("event"))) {
            message = (String) eventParam.get("message");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the bus stops calling onEvent on a destroyed
        // fragment.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Hands the activity to LogoutHelper.logout; this class does no further cleanup.
     */
    public void goToLogin() {
        LogoutHelper.logout(activity);
    }

    private void openSettingsPage() {
        CacheCleaner mCacheCleaner = new CacheCleaner(activity);
        mCacheCleaner.clearCache();
    }

}
