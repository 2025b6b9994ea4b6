/*
 * Hosts the feed screen as a single-tab activity and routes incoming intents into it. onCreate and
 * onNewIntent pass intents to handleIntent, which keeps them in pendingIntent. For share intents
 * whose storage permissions are already granted, startSingleShare or startMultiShare forward the
 * share to OtherAppProxyActivity at once; otherwise onTabSelected tries again later. A launch with
 * naverAuth set to 1 asks the server for the member's linked SNS accounts and shows a connect
 * guide or connect request dialog depending on whether an sns_cd of "naver" is among them. A
 * successful return from the share proxy, matched by request code 7, reselects the tab, and the
 * activity registers itself on app until onDestroy clears it.
 */
package com.naver.android.pholar.myfeed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.facebook.appevents.AppEventsLogger;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.custom.NaverConnectGuideDialog;
import com.naver.android.pholar.custom.NaverConnectRequestDialog;
import com.naver.android.pholar.fadeout.FadeOutManager;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.mention.MentionManager;
import com.naver.android.pholar.noti.NotiUtils;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.permission.PermissionHelper;
import com.naver.android.pholar.ratio.OtherAppProxyActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.setting.SnsSettingFragment;
import com.naver.android.pholar.util.EventReporter;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.PreferenceStore;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NoticeManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyfeedActivity extends BaseActivity {
    private static final String TAG = MyfeedActivity.class.getSimpleName();
    /**
     * Holds the last intent passed to handleIntent. It is reset once a share is launched from it,
     * so a later onTabSelected starts a SEND or SEND_MULTIPLE share from it at most once.
     */
    private Intent pendingIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is dropped here: null goes to the superclass instead of
        // savedInstanceState, so nothing saved before a restart is handed on to it.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Keep a static reference to the running feed activity
        app.myfeedActivity = this;
        if (getIntent() != null) {
            // The tab extra is put into tabName before selectTab(0) runs; a missing extra leaves
            // tabName null.
            tabName = getIntent().getStringExtra("tab");
        }
        selectTab(0);

        if (getIntent() != null) {
            // -1 is the default when the extra is absent; only the value 1 starts the SNS mapping
            // check, and any other value skips it.
            int value = getIntent().getIntExtra("naverAuth", -1);
            if (value == 1) {
                checkSnsMappingInfo();
            }
        }
        MentionManager.getInstance().refresh();
        NoticeManager.getInstance().setLanguage(LocaleSettings.getLocaleTag());
        // On dismissal the update notice, if one is found, is recorded in PreferenceStore; with no
        // update notice nothing is written.
        NoticeManager.getInstance().setDismissListener(new NoticeManager.DismissListener() {
            @Override
            public void onDismiss() {
                NaverNoticeData data = NoticeManager.getInstance().findUpdateNotice();
                if (data != null) {
                    PreferenceStore.putString("last_version_name", data.getUpdateVersionName());
                    PreferenceStore.putString("update_link_url", data.getLinkURL());
                    String updateVersion = data.getUpdateVersion();
                    // The version code is stored only when the string is present and all digits,
                    // so "120" is saved as 120, while "1.2.0" is skipped and any earlier
                    // last_version_code stays.
                    if (updateVersion != null && TextUtils.isDigitsOnly(updateVersion)) {
                        PreferenceStore.putInt("last_version_code", Integer.parseInt(updateVersion));
                    }
                }
            }
        });
        NoticeManager.getInstance().requestNotices(this);
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");

        if (getIntent() != null) {
            handleIntent(getIntent());
        }

        if (isSnsLoginIntent()) {
            String loginMode = getIntent().getStringExtra("loginMode");
            String snsCode = getIntent().getStringExtra("snsCd");

            MainApplication.debugMode = false;

            Intent intent = new Intent(getApplicationContext(), RecommendActivity.class);
            intent.putExtra("loginMode", loginMode);
            intent.putExtra("snsCd", snsCode);
            // CLEAR_TASK together with NEW_TASK clears the existing task, this activity included,
            // so a newly joined member lands on RecommendActivity with nothing beneath it to go
            // back to.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        // Show the fade-out popup when required
        if (FadeOutManager.shouldShowPopup()) {
            FadeOutManager.showDialog(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Intents with a missing or blank from extra are handled as new share or scheme
            // intents; those that carry one only refresh the state, and pendingIntent keeps its
            // previous value.
            if (StringUtils.isBlank(intent.getStringExtra("from"))) {
                handleIntent(intent);
            } else {
                refreshState();
            }
        }
    }

    @Override
    protected Fragment createTabFragment(int index) {
        // Every tab index gets a new MyfeedFragment; the index itself is not used.
        return new MyfeedFragment();
    }

    /**
     * True when the login screen sent a member who has just joined: they start on the recommend
     * tab, since their own feed is still empty.
     */
    private boolean isSnsLoginIntent() {
        Intent intent = getIntent();
        return intent != null && "login".equals(intent.getStringExtra("from"))
                && "join".equalsIgnoreCase(intent.getStringExtra("loginMode"));
    }

    private void handleIntent(Intent intent) {
        // Stored before the action is checked so that, when permissions are missing, onTabSelected
        // can still start the share later; scheme intents are kept here too, but onTabSelected
        // ignores their actions.
        pendingIntent = intent;
        String action = pendingIntent.getAction();

        if (StringUtils.equals(action, Intent.ACTION_SEND)) {
            // Both storage permissions must be granted for the share to start now; when
            // checkPermissions returns false the intent stays pending.
            if (PermissionHelper.checkPermissions(this, R.string.permission_dialog_res_wes_content,
                    49, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startSingleShare();
            }
        } else if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            if (PermissionHelper.checkPermissions(this, R.string.permission_dialog_res_wes_content,
                    49, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startMultiShare();
            }
        } else {
            // Any other action, including a null one, forwards the scheme_data extra, which is
            // null when absent.
            setSchemeData(pendingIntent.getStringExtra("scheme_data"));
        }
    }

    private void startSingleShare() {
        // Returns early when the intent was already consumed, so a repeated call from
        // onTabSelected cannot launch a second share.
        if (pendingIntent == null) {
            return;
        }
        Intent intent = new Intent(this, OtherAppProxyActivity.class);
        // Only the stream, text, action and type are copied into an explicit intent for
        // OtherAppProxyActivity; other extras of the incoming share are not passed on.
        intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) pendingIntent.getParcelableExtra(Intent.EXTRA_STREAM));
        intent.putExtra(Intent.EXTRA_TEXT, pendingIntent.getStringExtra(Intent.EXTRA_TEXT));
        intent.setAction(pendingIntent.getAction());
        intent.setType(pendingIntent.getType());
        // Cleared before launching so that later tab selections find nothing pending; request code
        // 7 is the one onActivityResult checks for.
        pendingIntent = null;
        startActivityForResult(intent, 7);
    }

    private void startMultiShare () {
        if (pendingIntent == null) {
            return;
        }
        Intent intent = new Intent(this, OtherAppProxyActivity.class);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pendingIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // The text is copied as a CharSequence list above API 22 (LOLLIPOP_MR1) and as a single
        // string on 22 and below; on API 23 a list extra is read, and on API 21 a plain string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent.putCharSequenceArrayListExtra(Intent.EXTRA_TEXT, pendingIntent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, pendingIntent.getStringExtra(Intent.EXTRA_TEXT));
        }
        intent.setAction(pendingIntent.getAction());
        intent.setType(pendingIntent.getType());
        pendingIntent = null;
        startActivityForResult(intent, 7);
    }

    private void checkSnsMappingInfo() {
        Logger.logVerbose(TAG, "checkSnsMappingInfo()");
        // The session token goes into the request URL; the answer arrives later through the
        // listener, so the activity may have finished by then.
        String url = PholarApiUrls.snsRelationInfoUrl(LoginSession.getInstance().getToken());
        requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                if (response == null) {
                    Logger.logError(TAG, "checkSnsMappingInfo() response is null");
                    return;
                }

                // A dialog needs a live window, so an answer that arrives after the activity
                // started finishing or was destroyed is dropped instead of being shown.
                if (MyfeedActivity.this.isFinishing() || MyfeedActivity.this.isDestroyed()) {
                    Logger.logError(TAG, "activity is not running, skip the dialog");
                    return;
                }

                // A "naver" entry shows the guide dialog; no such entry, or a response that fails
                // to parse, shows the request dialog.
                if (hasNaverMappingInfo(response)) {
                    Logger.logVerbose(TAG, "naver mapping info exists");
                    showConnectDialog(true);
                } else {
                    Logger.logVerbose(TAG, "no naver mapping info");
                    showConnectDialog(false);
                }
            }
        });
    }

    private boolean hasNaverMappingInfo(JSONObject response) {
        Logger.logVerbose(TAG, "hasNaverMappingInfo()");
        // Starts false and turns true only on a match, so any parse failure before a match yields
        // false.
        boolean snsMappingStatus = false;
        try {
            // The path read is result, then rtn_data, then the sns_list array; a missing key or a
            // value of the wrong type throws JSONException, which is caught below.
            JSONObject result = response.getJSONObject("result");
            JSONObject resultData = result.getJSONObject("rtn_data");
            JSONArray snsArray = resultData.getJSONArray("sns_list");
            for (int i = 0; i < snsArray.length(); i++) {
                JSONObject snsObj = snsArray.getJSONObject(i);
                String snsCd = snsObj.getString("sns_cd");
                // Exact, case-sensitive match: a list of facebook then naver returns true at index
                // 1, while NAVER or an empty list gives false. The loop stops at the first match,
                // so later entries are never parsed.
                if (snsCd.equals("naver")) {
                    snsMappingStatus = true;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return snsMappingStatus;
    }

    private void showConnectDialog(boolean isMapped) {
        if (isMapped) {
            final NaverConnectGuideDialog dialog = new NaverConnectGuideDialog(this);
            dialog.setActionListener(new NaverConnectGuideDialog.ActionListener() {
                @Override
                public void onActionClick(View view) {
                    // Only the do-not-show button stores a value, saving naverAuth as true; other
                    // buttons of the guide dialog do nothing in this listener.
                    if (view.getId() == R.id.dialog_naver_connect_guide_confirm_btn_do_not_show) {
                        LoginSession.getInstance().saveNaverAuth(getApplicationContext(), true);
                    }
                }
            });
            dialog.show();
        } else {

            final NaverConnectRequestDialog dialog = new NaverConnectRequestDialog(this);
            dialog.setActionListener(new NaverConnectRequestDialog.ActionListener() {
                @Override
                public void onActionClick(View view) {
                    // Connect opens the SNS settings screen; show-later stores the current time in
                    // milliseconds through saveNaverAuthDelayed; any other button id is ignored.
                    switch (view.getId())   {
                        case R.id.dialog_naver_connect_guide_request_btn_connect:
                            showFragment(new SnsSettingFragment());
                            break;
                        case R.id.dialog_naver_connect_guide_request_btn_show_later:
                            LoginSession.getInstance().saveNaverAuthDelayed(getApplicationContext(), System.currentTimeMillis());
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Retries a share that handleIntent left pending because permissions were not yet granted;
        // the tab index plays no part. With nothing pending, or with a non-share action, nothing
        // happens.
        if (pendingIntent == null) {
            return;
        }
        String action = pendingIntent.getAction();

        if (StringUtils.equals(action, Intent.ACTION_SEND)) {
            if (PermissionHelper.checkPermissions(this, R.string.permission_dialog_res_wes_content,
                    49, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startSingleShare();
            }
        } else if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            if (PermissionHelper.checkPermissions(this, R.string.permission_dialog_res_wes_content,
                    49, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startMultiShare();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        routePendingScheme();
        if (NotiUtils.hasNewMy) {
            updateNotiBadge(false);
        }

        refreshState();

        NpushPrefs.setIconSizeIndex(0);
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the application no longer holds this activity once it
        // is torn down.
        app.myfeedActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends the views and clicks gathered while the screen showed (logViewV2).
        EventReporter.flush();
        // currentFragment may be null or another fragment type; instanceof is false for null, so
        // neither case calls onSelectedRefresh.
        if(currentFragment instanceof MyfeedFragment) {
            ((MyfeedFragment) currentFragment).onSelectedRefresh();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        // Only a successful result from the share proxy (request 7) triggers a refresh; the shared
        // media then go on to the composer.
        if (resCode == Activity.RESULT_OK && reqCode == 7) {
            // Both conditions are needed: a cancelled share, or a result for another request code,
            // changes nothing.
            reselectTab(false, 0, true, 0, true);
            onEditDataSet();
        }
    }

}
