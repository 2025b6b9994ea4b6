/*
 * Shows which external sign-in providers (Naver and Facebook) are linked to the logged-in member,
 * lets the user link or unlink them, and manages which TalkTalk account is exposed. On view
 * creation it sets up both login SDKs, builds the rows and requests the linked-provider list; the
 * provider buttons stay unclickable until that list is applied. Linking runs the provider's own
 * login, then sends the resulting token to the server in mapSnsAccount. When Naver shows as
 * linked, the talk accounts are fetched and listed. The talk switch state and chosen account live
 * in view state and fields, and are sent to the server when the user leaves through the back
 * button or canGoBack.
 */
package com.naver.android.pholar.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.TalkAccount;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.login.LogoutHelper;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected state of each provider's check button doubles as the record of whether that
 * provider is linked, and each click handler reads the other provider's button to decide what it
 * may do.
 */
public class AccountFragment extends BaseFragment {
    private View rootView;

    private View naverItem;
    private Button naverCheckButton;

    private View facebookItem;
    private Button facebookCheckButton;

    private View talkTalkItem;
    private TextView naverConnectRequestText;
    private LinearLayout talkTalkAccountsLayout;
    /**
     * Initialised in initNaverLogin; handleNaverClick and naverLoginListener both depend on it.
     */
    private OAuthLogin naverLoginModule;

    /**
     * Created in setupFacebookCallback; onActivityResult forwards every result to it, so it must
     * exist before any activity result arrives.
     */
    private CallbackManager callbackManager;

    private final String tag = "AccountFragment";
    private final String mappedSnsPreferenceKey = "preference_mapped_sns";

    /**
     * Empty until talk accounts are shown; set by the first selected account, by the default pick,
     * or by a row tap, and sent by updateTalkTalkSetting when the switch is on.
     */
    private String selectedTalkAccountId = "";
    private Button talkTalkCheckButton;

    public AccountFragment() {
        enabled = false;
        screenName = "AccountFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_setting_account, container, false);

        // Order matters: the views and the Naver module must exist before requestSnsList's
        // asynchronous response calls the setConnected methods, which return early if their views
        // are null.
        setupBackButton();
        initNaverLogin();
        setupFacebookCallback();
        setupSnsItems();

        requestSnsList();

        return rootView;
    }

    private void setupBackButton() {
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The talk setting is pushed to the server before the fragment closes, so a
                // changed choice is saved on this exit path.
                updateTalkTalkSetting();
                activity.closeFragment(true);
            }
        });
    }

    private void setupFacebookCallback() {
        // The callback is registered on the LoginManager singleton; Facebook reports the result
        // through onActivityResult, which passes it to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                // The Facebook token is mapped to the currently logged-in member's session.
                mapSnsAccount("facebook", token, "YOUR_FACEBOOK_APP_ID", LoginSession.getInstance().getToken());
            }

            @Override
            public void onCancel() {
                // Cancelling only logs; the Facebook row keeps its unlinked state.
                NeloLog.error("-1", "facebook login canceled", "AccountFragment.facebookCallbackManager.onCancel()");
            }

            @Override
            public void onError(FacebookException error) {
                NeloLog.error(error, "-1", error.getLocalizedMessage(), "AccountFragment.facebookCallbackManager.onError()");
                // Errors are logged and shown as a short toast with the SDK's message.
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each row reuses a shared item layout with txtTitle, txtTitleHint, imgSns and chkBtn
     * children; the rows are filled in here and their linked state is set later.
     */
    private void setupSnsItems() {
        naverItem = rootView.findViewById(R.id.itemSnsMappingNaver);
        // Tapping the row and tapping its check button both end in handleNaverClick;
        // itemClickListener dispatches by view id.
        naverItem.setOnClickListener(itemClickListener);
        ((TextView) naverItem.findViewById(R.id.txtTitle)).setText(activity.getString(R.string.setting_item_naver));
        ImageView naverImage = (ImageView) naverItem.findViewById(R.id.imgSns);
        naverImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.setting_naver));
        naverImage.setVisibility(View.VISIBLE);
        naverCheckButton = (Button) naverItem.findViewById(R.id.chkBtn);
        naverCheckButton.setVisibility(View.VISIBLE);
        naverCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNaverClick();
            }
        });
        naverCheckButton.setClickable(false); // disable until response with mapped-list is handled
        naverConnectRequestText = (TextView) rootView.findViewById(R.id.account_tv_request_naver_connect);

        facebookItem = rootView.findViewById(R.id.itemSnsMappingFacebook);
        facebookItem.setOnClickListener(itemClickListener);
        ((TextView) facebookItem.findViewById(R.id.txtTitle)).setText(activity.getString(R.string.setting_item_facebook));
        ImageView facebookImage = (ImageView) facebookItem.findViewById(R.id.imgSns);
        facebookImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.setting_fb));
        facebookImage.setVisibility(View.VISIBLE);
        facebookCheckButton = (Button) facebookItem.findViewById(R.id.chkBtn);
        facebookCheckButton.setVisibility(View.VISIBLE);
        facebookCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFacebookClick();
            }
        });
        facebookCheckButton.setClickable(false); // disable until response with mapped-list is handled

        View deleteAccountItem = rootView.findViewById(R.id.itemDeleteAccount);
        deleteAccountItem.setOnClickListener(itemClickListener);
        ((TextView) deleteAccountItem.findViewById(R.id.txtTitle)).setText(activity.getString(R.string.setting_item_delete_account));
        deleteAccountItem.findViewById(R.id.btnMore).setVisibility(View.VISIBLE);


        talkTalkItem = rootView.findViewById(R.id.itemExposeTalkTalk);
        // Hidden until showTalkTalkAccounts has a non-empty list to display.
        talkTalkItem.setVisibility(View.GONE);
        talkTalkAccountsLayout = (LinearLayout) rootView.findViewById(R.id.talktalk_id_layout);

        // Same chkBtn id as the provider rows, looked up inside the talk row; its click listener
        // is attached in showTalkTalkAccounts.
        talkTalkCheckButton = (Button) talkTalkItem.findViewById(R.id.chkBtn);

    }

    /**
     * Passes a null user id, so a linked row falls back to the default Naver title.
     */
    private void setNaverConnectedDefault(boolean connected) {
        setNaverConnected(connected, null);
    }

    private void setNaverConnected(boolean connected, String userId) {
        // Returns quietly if the rows have not been built yet.
        if (naverItem == null || naverCheckButton == null) {
            return;
        }
        TextView title = (TextView) naverItem.findViewById(R.id.txtTitle);
        TextView connectedTitle = (TextView) naverItem.findViewById(R.id.txtTitleHint);
        connectedTitle.setVisibility(View.VISIBLE);

        // While linked, the row dims to half opacity and neither the row nor the button responds
        // to taps; unlinking restores full opacity and interaction.
        naverCheckButton.setSelected(connected);
        naverItem.setAlpha(connected ? 0.5f : 1.0f);
        naverItem.setClickable(!connected);
        naverCheckButton.setEnabled(!connected);

        if (connected) {
            if (!PostTextUtils.isEmptyString(userId)) {
                title.setText(userId);
            } else {
                title.setText(R.string.setting_item_naver);
            }
            connectedTitle.setText(R.string.setting_connected);
            naverConnectRequestText.setVisibility(View.GONE);

            // 네이버 연동이 되었을 경우에만 톡톡 계정을 요청
            requestTalkTalkAccounts();

        } else {
            // The unlinked state shows a red guide text and clears the talk row and its account
            // list, since those are only fetched while Naver is linked.
            title.setText(activity.getString(R.string.setting_account_request_connect_naver));
            connectedTitle.setText(activity.getString(R.string.setting_not_connected));

            naverConnectRequestText.setVisibility(View.VISIBLE);
            naverConnectRequestText.setText(R.string.login_naver_connect_guide);
            naverConnectRequestText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

            talkTalkItem.setVisibility(View.GONE);
            talkTalkAccountsLayout.removeAllViews();
        }
    }


    /**
     * Linked with Facebook also linked asks for unlink confirmation; linked alone shows an alert
     * instead, so this path never removes the last provider; not linked starts the Naver OAuth
     * activity, whose result reaches naverLoginListener.
     */
    private void handleNaverClick() {
        if (naverCheckButton.isSelected()) {
            if (facebookCheckButton.isSelected()) {
                confirmUnmapping("naver");
                StatLogger.logClick(NClicks.SETTINGS_ACCOUNT_NAVERLOGOUT);
            } else {
                showDisconnectAlert();
            }
        } else {
            naverLoginModule.startOauthLoginActivity(getActivity(), naverLoginListener);
            StatLogger.logClick(NClicks.SETTINGS_ACCOUNT_NAVERLOGIN);
        }
    }


    /**
     * isOn becomes true if any account is flagged selected, and the first such account's id is
     * stored as the current choice.
     */
    private void showTalkTalkAccounts(ArrayList<TalkAccount> accounts) {
        talkTalkItem.setVisibility(View.VISIBLE);
        ((TextView) talkTalkItem.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_expose_talktalk));
        boolean isOn = false;

        for (TalkAccount account : accounts) {
            if (account.isSelected) {
                isOn = true;
                selectedTalkAccountId = account.accountId;
                break;
            }
        }

        TextView txtDesc = (TextView) talkTalkItem.findViewById(R.id.txtTitleHint);
        txtDesc.setText(R.string.setting_item_expose_talktalk_description);
        txtDesc.setVisibility(View.VISIBLE);

        // The switch only shows or hides the account list here; the server is updated later in
        // updateTalkTalkSetting.
        talkTalkCheckButton.setSelected(isOn);
        talkTalkCheckButton.setVisibility(View.VISIBLE);
        talkTalkCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                talkTalkCheckButton.setSelected(!talkTalkCheckButton.isSelected());

                if(talkTalkCheckButton.isSelected()){
                    talkTalkAccountsLayout.setVisibility(View.VISIBLE);
                    StatLogger.logClick(NClicks.SETTING_ACCOUNT_TALKTALK_ON);
                } else {
                    StatLogger.logClick(NClicks.SETTING_ACCOUNT_TALKTALK_OFF);
                    talkTalkAccountsLayout.setVisibility(View.GONE);
                }
            }
        });

        // Clearing first keeps rows from doubling, since this can run more than once, for example
        // after both the list response and a fresh Naver link.
        talkTalkAccountsLayout.removeAllViews();
        for (final TalkAccount account : accounts) {

            // 톡톡 리스트 아이템 디바이더 추가
            talkTalkAccountsLayout.addView(createDivider());

            SettingItemView talkTalAccount = new SettingItemView(activity);
            // The account id is stored as the view tag so the previous selection can be found with
            // findViewWithTag.
            talkTalAccount.setTag(account.accountId);
            talkTalAccount.setTitle(account.profileName);
            talkTalAccount.setButtonVisibility(View.VISIBLE);
            talkTalAccount.setButtonSelected(account.isSelected);
            // The button ignores taps, so every tap on the row reaches the row's own listener
            // below.
            talkTalAccount.setButtonClickable(false);
            talkTalAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Compares by reference; the field is assigned from TalkAccount.accountId, so
                    // tapping the current choice returns without changes.
                    if (selectedTalkAccountId == account.accountId) {
                        return;
                    }

                    ((SettingItemView) view).setButtonSelected(true);

                    // Radio-style selection: the tapped row is marked and the previous one
                    // unmarked; the lookup is null when no row carries the old id, e.g. the
                    // initial empty string.
                    SettingItemView prevAccount = ((SettingItemView) talkTalkAccountsLayout.findViewWithTag(selectedTalkAccountId));
                    if (prevAccount != null) {
                        prevAccount.setButtonSelected(false);
                    }

                    selectedTalkAccountId = account.accountId;

                }
            });

            talkTalkAccountsLayout.addView(talkTalAccount);
        }

        // With nothing selected, the list is hidden and the first account is pre-marked, so
        // turning the switch on already has a choice; e.g. accounts [A, B] with no selection store
        // A's id and mark A, keeping the list hidden until the switch is tapped.
        if (isOn) {
            talkTalkAccountsLayout.setVisibility(View.VISIBLE);
        } else {
            talkTalkAccountsLayout.setVisibility(View.GONE);

            // Each account adds a divider and a row, so n accounts give 2n children and the first
            // account's row is sure to exist for the tag lookup.
            if (!accounts.isEmpty() && talkTalkAccountsLayout.getChildCount() > 0) {
                selectedTalkAccountId = accounts.get(0).accountId;
                ((SettingItemView) talkTalkAccountsLayout.findViewWithTag(selectedTalkAccountId)).setButtonSelected(true);
            }
        }

    }

    /**
     * Unlike the Naver row, the Facebook row stays clickable; only the hint text and the button's
     * selected state change.
     */
    private void setFacebookConnected(boolean connected) {
        if (facebookItem == null || facebookCheckButton == null) {
            return;
        }
        TextView connectedTxt = (TextView) facebookItem.findViewById(R.id.txtTitleHint);
        connectedTxt.setText(activity.getString(connected ? R.string.setting_connected : R.string.setting_not_connected));
        connectedTxt.setVisibility(View.VISIBLE);
        facebookCheckButton.setSelected(connected);
    }

    @NonNull
    private View createDivider() {
        // A 0.5 dp high line inset 16 dp from the left, drawn in translucent black.
        View divider = new View(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(0.5f));
        layoutParams.setMargins(DisplayUtil.dpToPx(16.0f), 0, 0, 0);

        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(Color.parseColor("#19000000"));

        return divider;
    }

    /**
     * Mirrors handleNaverClick: unlinking Facebook is offered only while Naver is also linked,
     * otherwise the alert is shown.
     */
    private void handleFacebookClick() {
        if (facebookCheckButton.isSelected()) {
            if (naverCheckButton.isSelected()) {
                confirmUnmapping("facebook");
                StatLogger.logClick(NClicks.SETTINGS_ACCOUNT_FACEBOOKLOGOUT);
            } else {
                showDisconnectAlert();
            }
        } else {
            loginWithFacebook();
            StatLogger.logClick(NClicks.SETTINGS_ACCOUNT_FACEBOOKLOGIN);
        }
    }

    private void loginWithFacebook() {
        // Passes no explicit permission list; the result arrives through onActivityResult and the
        // registered FacebookCallback.
        LoginManager.getInstance().logInWithReadPermissions(this, null);
    }

    private void showDisconnectAlert() {
        new MaterialDialog.Builder(this.getContext())
                .content(R.string.disconnect_snsmapping_alert)
                .positiveText(R.string.confirm)
                .show();
    }

    /**
     * The unlink request is sent only from the positive button; the negative button just dismisses
     * the dialog.
     */
    private void confirmUnmapping(final String provider) {
        new MaterialDialog.Builder(this.getContext())
                .content(R.string.setting_confirm_unmapping_sns).positiveText(R.string.common_disconnect).negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        unmapSns(provider);
                    }
                })
                .show();
    }

    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(this.getContext())
                .content(message)
                .positiveText(R.string.confirm)
                .show();
    }

    ///////////////////////////////////////////////
    // 네이버 로그인 인터페이스
    private void initNaverLogin() {
        // The OAuthLogin singleton is initialised with client credentials, an app name and a
        // callback intent action; this must happen before startOauthLoginActivity is used.
        naverLoginModule = OAuthLogin.getInstance();
        naverLoginModule.init(getActivity(), "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET",
                "pholar", "com.naver.android.pholar.action.OAUTH_LOGIN");
    }

    /**
     * A failed Naver login does nothing; on success the Naver access token is mapped to the
     * current member's session token.
     */
    private OAuthLoginHandler naverLoginListener = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                String accessToken = naverLoginModule.getAccessToken(activity);
                mapSnsAccount("naver", accessToken, "YOUR_NAVER_CLIENT_ID", LoginSession.getInstance().getToken());
            }
        }
    };


    ///////////////////////////////////////////////
    //
    // API 요청
    //
    ///////////////////////////////////////////////

    private void mapSnsAccount(final String snsCode, String accessToken, String clientId, String memberNo) {

        // The mapping request is a GET built from the provider code, the provider's access token,
        // the client id and the member session token.
        String url = PholarApiUrls.snsLoginUrl(snsCode, accessToken, clientId, memberNo);
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response or a status other than "success" only logs the provider
                        // out locally, with no dialog.
                        if (response == null) {
                            clearSnsLogin(snsCode);
                            return;
                        }

                        try {
                            String status = response.getString("resultStatus");
                            if (!status.equals("success")) {
                                clearSnsLogin(snsCode);
                                return;
                            }

                            JSONObject result = response.getJSONObject("result");
                            int resultCode = result.getInt("rtn_cd");
                            // rtn_cd 0 marks the link as done; 120 shows the dialog for an account
                            // already in use; any other code shows the generic mapping error, and
                            // both failure cases also log the provider out.
                            if (resultCode == 0) {
                                if (snsCode.equals("naver")) {
                                    String email = result.getJSONObject("rtn_data").getString("email");
                                    if(!PostTextUtils.isEmptyString(email)) {
                                        setNaverConnected(true, email.replace("@naver.com", ""));
                                    } else {
                                        setNaverConnectedDefault(true);
                                    }
                                } else if (snsCode.equals("facebook")) {
                                    setFacebookConnected(true);
                                }
                            } else {
                                clearSnsLogin(snsCode);
                                if (resultCode == 120) {
                                    showErrorDialog(activity.getString(R.string.sns_mapping_exist_user));
                                } else {
                                    showErrorDialog(activity.getString(R.string.sns_mapping_error));
                                }
                            }

                        } catch (JSONException e) {
                            // A missing key in the response lands here and is treated like a
                            // failed mapping.
                            clearSnsLogin(snsCode);
                            showErrorDialog(activity.getString(R.string.sns_mapping_error));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                clearSnsLogin(snsCode);
                showErrorDialog(activity.getString(R.string.sns_mapping_error));
            }
        });
        // 20 second timeout with one retry; the multiplier of 1.0 keeps the retry's timeout at 20
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * Fetches the providers already linked to this member; a failed request is only printed, so
     * both provider buttons stay unclickable.
     */
    private void requestSnsList() {
        String url = PholarApiUrls.snsRelationInfoUrl(LoginSession.getInstance().getToken());
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                applySnsList(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));

        VolleyManager.getRequestQueue().add(request);
    }

    private void applySnsList(JSONObject response) {
        try {
            // Expects result.rtn_data.sns_list; if any key is missing, the error dialog is shown
            // and the buttons stay unclickable.
            JSONArray list = response.getJSONObject("result").getJSONObject("rtn_data").getJSONArray("sns_list");
            // Both providers are reset first so any provider missing from the list shows as
            // unlinked; a repeated entry just applies the linked state again.
            setNaverConnectedDefault(false);
            setFacebookConnected(false);
            for (int i = 0; i < list.length(); i++) {
                JSONObject sns = list.getJSONObject(i);
                String snsCode = sns.getString("sns_cd");
                String snsId = sns.getString("sns_id");
                if (snsCode.equals("facebook")) {
                    setFacebookConnected(true);
                } else if (snsCode.equals("naver")) {
                    // Each Naver entry also triggers requestTalkTalkAccounts through
                    // setNaverConnected.
                    setNaverConnected(true, snsId);
                }
            }
            naverCheckButton.setClickable(true); // enable after response
            facebookCheckButton.setClickable(true);
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog(activity.getString(R.string.sns_mapping_error));
        }
    }

    private void unmapSns(final String snsCode) {
        // "naver" in any case shows a processing_failed toast and returns without a request, so
        // only other providers reach the delete call.
        if("naver".equalsIgnoreCase(snsCode)) {
            Toast.makeText(getContext(), R.string.processing_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = PholarApiUrls.deleteSnsTokenUrl(snsCode, LoginSession.getInstance().getToken());
        AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }

                try {
                    // rtn_msg is read before the status, so a response without it throws and is
                    // only printed.
                    JSONObject result = response.getJSONObject("result");
                    String msg = result.getString("rtn_msg");
                    String status = response.getString("resultStatus");
                    // Both the top-level status and rtn_msg must be "success"; otherwise rtn_msg
                    // is shown to the user as a toast.
                    if (status.equals("success") && msg.equals("success")) {
                        if (snsCode.equals("naver")) {
                            setNaverConnectedDefault(false);
                        } else if (snsCode.equals("facebook")) {
                            setFacebookConnected(false);
                        }
                        // After the server removes the link, the provider's local login is cleared
                        // too.
                        LogoutHelper.logoutFromProvider(activity, snsCode);
                    } else {
                        activity.showToast(msg, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Uses the shared retry policy instead of the fixed 20 second policy of the other
        // requests.
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());

        VolleyManager.getRequestQueue().add(request);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the three known row ids are handled; any other view id does nothing.
            switch (view.getId()) {
                case R.id.itemSnsMappingNaver:
                    handleNaverClick();
                    break;
                case R.id.itemSnsMappingFacebook:
                    handleFacebookClick();
                    break;
                case R.id.itemDeleteAccount:
                    activity.showFragment(new DeleteAccountFragment());
                    StatLogger.logClick(NClicks.SETTINGS_ACCOUNT_DELETE);
                    break;
            }
        }
    };

    

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the FacebookCallback registered in setupFacebookCallback would
        // never be called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs out of the provider's local session; used when the server rejects or fails a mapping so
     * the local session does not stay signed in.
     */
    public void clearSnsLogin(String snsProvider) {
        LogoutHelper.logoutFromProvider(activity, snsProvider);
    }

    @Override
    public boolean canGoBack() {
        // Saves the talk setting on system back as well as on the toolbar back button.
        updateTalkTalkSetting();
        return super.canGoBack();
    }

    private void requestTalkTalkAccounts() {
        String url = PholarApiUrls.talkAccountUrl();

        // Sent without an explicit method; only a "success" response with a non-empty accounts
        // array makes the talk row appear.
        AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(tag, response.toString());
                try {
                    String status = response.getString("resultStatus");
                    if (status.equals("success")) {
                        JSONObject data = response.getJSONObject("result");

                        JSONArray accountsInJson = data.getJSONArray("accounts");
                        if (accountsInJson != null) {
                            ArrayList<TalkAccount> accounts = new ArrayList<>();

                            for (int i = 0; i < accountsInJson.length(); i++) {
                                JSONObject json = accountsInJson.getJSONObject(i);
                                // Each JSON item is converted to a TalkAccount with the activity's
                                // Jackson ObjectMapper; a parse failure anywhere is only printed
                                // and the row stays hidden.
                                accounts.add(activity.getObjectMapper().readValue(json.toString(), TalkAccount.class));
                            }

                            // An empty list leaves the talk row hidden, so updateTalkTalkSetting
                            // will send nothing.
                            if (!accounts.isEmpty()) {
                                showTalkTalkAccounts(accounts);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(tag, error.toString());
            }

        });

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleyManager.getRequestQueue().add(request);
    }

    private void updateTalkTalkSetting() {
        // The row is visible only after showTalkTalkAccounts ran and Naver is still linked;
        // otherwise there is nothing to save.
        if (talkTalkItem.getVisibility() != View.VISIBLE) {
            return;
        }
        final boolean isOn = talkTalkCheckButton.isSelected();
        // When the switch is on, the selected account id is sent; when it is off, null is passed.
        // If the TalkTalk row was never shown, nothing is sent.
        String url = isOn
                ? PholarApiUrls.modifyTalkAccountUrl(selectedTalkAccountId)
                : PholarApiUrls.modifyTalkAccountUrl(null);

        AuthJsonRequest request = new AuthJsonRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // On success an event map with key "talktalk", the switch state and the
                        // stored account id is posted to the app event bus; the id is included
                        // even when the switch is off.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("event", "talktalk");
                        map.put("isTalkTalkOn", isOn);
                        map.put("accountId", selectedTalkAccountId);
                        app.getEventBus().post(map);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

        });

        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        VolleyManager.getRequestQueue().add(request);
    }

}
