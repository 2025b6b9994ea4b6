/*
 * Hosts the recommend tab and, when started with an "snsCd" extra, links a Facebook account to the
 * signed-in session. On create it registers itself on the application object, reads the "tab"
 * extra and selects tab 1; onDestroy removes that registration. A Facebook login started from the
 * connect dialog returns through onActivityResult into the callback manager. Its success handler
 * sends both tokens to the server in mapSnsAccount. handleMappingResult reads the JSON reply, and
 * only a zero result code goes on to contact collection; failures log out of the provider and show
 * a dialog.
 */
package com.naver.android.pholar.recommend;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.ContactSyncApi;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.login.LogoutHelper;
import com.naver.android.pholar.noti.NotiUtils;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Arrays;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity {

    /**
     * Created only when the user confirms the connect dialog, so it stays null until then;
     * onActivityResult checks for that.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means the base class restores no saved state,
        // so the screen is rebuilt from the intent on each creation.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // Publishes the live instance on the application object; onDestroy sets it back to null.
        app.recommendActivity = this;

        if(getIntent() != null){
            // Stored in the inherited tabName field before selectTab(1) runs.
            tabName = getIntent().getStringExtra("tab");
        }
        selectTab(1);

        // A "facebook" code goes straight to contact collection; any other non-null code first
        // asks the user to connect Facebook.
        if(hasSnsMappingRequest()) {
            if("facebook".equals(getIntent().getStringExtra("snsCd"))) {
                startSnsMapping();
            } else {
                showFacebookLoginDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        routePendingScheme();

        // The badge is touched only while NotiUtils.hasNewMy is set.
        if(NotiUtils.hasNewMy) {
            updateNotiBadge(false);
        }

        refreshState();

        NpushPrefs.setIconSizeIndex(1);
    }

    @Override
    public void onDestroy(){
        app.recommendActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers its login result through this forward; without it the
        // callbacks registered in registerFacebookCallback never fire. Before any login has
        // started, callbackManager is null and only the base class sees the result.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** MyfeedActivity forwards an SNS login here with its "snsCd". */
    private boolean hasSnsMappingRequest() {
        return getIntent() != null && getIntent().getStringExtra("snsCd") != null;
    }

    private void startSnsMapping() {
        new ContactSyncApi().collectContacts(this);
    }

    private void showFacebookLoginDialog() {
        (new MaterialDialog.Builder(this))
                .content(R.string.invite_friend_alarm_my_joining_facebook3)
                .positiveText(R.string.common_connect)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback is registered before the login starts, so the result has a
                        // manager to arrive at.
                        registerFacebookCallback();
                        // Only the user_friends read permission is requested.
                        LoginManager.getInstance().logInWithReadPermissions(
                                RecommendActivity.this,
                                Arrays.asList("user_friends"));
                    }
                })
                .show();
    }

    private void registerFacebookCallback() {
        // Each confirmation creates a new manager that replaces any earlier one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Pairs the Facebook access token with the app's own session token, which is
                // passed as loginId.
                mapSnsAccount(loginResult.getAccessToken().getToken(),
                        LoginSession.getInstance().getToken());
            }

            @Override
            public void onCancel() {
                // A cancelled login is only logged; the user sees no message.
                NeloLog.error("facebook", "facebook login canceled",
                        "facebookCallbackManager.onCancel()");
            }

            @Override
            public void onError(FacebookException e) {
                NeloLog.error(e, "facebook", e.getLocalizedMessage(),
                        "facebookCallbackManager.onError()");
                Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void mapSnsAccount(String accessToken, String loginId) {
        final String provider = "facebook";
        final String OUAPKEY_FACEBOOK = "YOUR_FACEBOOK_APP_ID";
        // The Facebook token, the app key and the session token all travel in the URL, and the
        // request body is null.
        String url = PholarApiUrls.snsLoginUrl(provider, accessToken, OUAPKEY_FACEBOOK, loginId);
        AuthJsonRequest request = new AuthJsonRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (handleMappingResult(jsonObject, provider)) {
                            startSnsMapping();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a transport failure the code logs out of the provider before showing
                        // the error dialog.
                        LogoutHelper.logoutFromProvider(RecommendActivity.this, provider);
                        showMessage(getString(R.string.sns_mapping_error));
                    }
                });
        // Timeout of 20000 ms, one retry and a backoff multiplier of 1.0, so the retry also waits
        // up to 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * Returns true only when resultStatus is "success" and result.rtn_cd is 0. Any other status
     * falls through to false with no message. A missing key or a wrong type throws JSONException
     * and takes the catch path, which logs out of the provider and shows the error dialog.
     */
    private boolean handleMappingResult(JSONObject jsonObject, String snsCd) {
        try {
            if ("success".equals(jsonObject.getString("resultStatus"))) {
                JSONObject result = jsonObject.getJSONObject("result");
                int resultCode = result.getInt("rtn_cd");
                if (resultCode == 0) { // 성공
                    return true;
                } else if (resultCode == 120) { // 가입이 되어있는 계정
                    LogoutHelper.logoutFromProvider(this, snsCd);
                    showMessage(getString(R.string.sns_mapping_exist_user));
                } else {
                    showMessage(getString(R.string.sns_mapping_error));
                }
            }
        } catch (Exception e) {
            new ContactSyncApi().requestFacebookFriends();
            LogoutHelper.logoutFromProvider(this, snsCd);
            showMessage(getString(R.string.sns_mapping_error));
        }

        return false;
    }

    /**
     * Shows a dialog with the text and a single confirm button.
     */
    public void showMessage(String msg) {
        new MaterialDialog.Builder(this)
                .content(msg)
                .positiveText(R.string.confirm)
                .show();
    }

    /**
     * Every tab index yields a new RecommendFragment.
     */
    @Override
    protected Fragment createTabFragment(int index) {
        return new RecommendFragment();
    }
}
