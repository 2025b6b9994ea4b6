/*
 * Shows a linked or not-linked row for NAVER and for Facebook, filled from the server's list of
 * linked accounts, and uses each provider's own login to link an account. Both buttons start
 * disabled and are enabled by the list response. A successful provider login sends its token to
 * the server in mapSnsAccount, and the row turns linked only when the server accepts; a refused
 * link logs out of the provider. Facebook's login reports through callbackManager, which
 * onActivityResult must feed, and NAVER's through naverLoginHandler.
 */
package com.naver.android.pholar.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.login.LogoutHelper;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the member's NAVER and Facebook accounts to the app account, and unlinks Facebook. It is
 * opened from the NAVER connect request on the feed. The rules of AccountFragment apply: a linked
 * NAVER ID stays linked, and Facebook can be unlinked only while NAVER is linked, so one account
 * always remains.
 */
public class SnsSettingFragment extends BaseFragment {
    private View rootView;
    private View naverItem;
    private Button naverCheckButton;
    private View facebookItem;
    private Button facebookCheckButton;

    private OAuthLogin naverLoginModule;
    private CallbackManager callbackManager;

    public SnsSettingFragment() {
        enabled = false;
        screenName = "SnsSettingFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_sns, container, false);
        rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.closeFragment(true);
            }
        });

        naverLoginModule = OAuthLogin.getInstance();
        naverLoginModule.init(getActivity(), "YOUR_NAVER_CLIENT_ID", "YOUR_NAVER_CLIENT_SECRET",
                "pholar", "com.naver.android.pholar.action.OAUTH_LOGIN");
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token is sent for linking together with the app id.
                mapSnsAccount("facebook", loginResult.getAccessToken().getToken(), "YOUR_FACEBOOK_APP_ID");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        naverItem = rootView.findViewById(R.id.itemSnsMappingNaver);
        naverCheckButton = setupItem(naverItem, R.string.setting_item_naver, R.drawable.setting_naver);
        naverCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                naverLoginModule.startOauthLoginActivity(getActivity(), naverLoginHandler);
            }
        });

        facebookItem = rootView.findViewById(R.id.itemSnsMappingFacebook);
        facebookCheckButton = setupItem(facebookItem, R.string.setting_item_facebook, R.drawable.setting_fb);
        facebookCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFacebookClick();
            }
        });

        // The buttons are enabled once this answer arrives.
        requestSnsList();
        return rootView;
    }

    /** The button stays disabled until the linked list has arrived. */
    private Button setupItem(View item, int titleId, int iconId) {
        ((TextView) item.findViewById(R.id.txtTitle)).setText(titleId);
        ((ImageView) item.findViewById(R.id.imgSns)).setImageResource(iconId);
        Button button = (Button) item.findViewById(R.id.chkBtn);
        button.setEnabled(false);
        return button;
    }

    private void showState(View item, Button button, boolean connected) {
        button.setSelected(connected);
        ((TextView) item.findViewById(R.id.txtTitleHint)).setText(connected ? R.string.setting_connected : R.string.setting_not_connected);
    }

    private void setNaverConnected(boolean connected) {
        showState(naverItem, naverCheckButton, connected);
        // A linked NAVER button can't be pressed again, so NAVER is never unlinked here; while
        // unlinked, the connect request text is shown.
        naverCheckButton.setEnabled(!connected);
        rootView.findViewById(R.id.account_tv_request_naver_connect).setVisibility(connected ? View.GONE : View.VISIBLE);
    }

    private void setFacebookConnected(boolean connected) {
        showState(facebookItem, facebookCheckButton, connected);
        // Facebook stays pressable in both states: a press links it when unlinked and offers
        // unlinking when linked.
        facebookCheckButton.setEnabled(true);
    }

    private void handleFacebookClick() {
        // The button's selected state, set by showState, is the link state read here.
        if (!facebookCheckButton.isSelected()) {
            LoginManager.getInstance().logInWithReadPermissions(this, null);
        } else if (naverCheckButton.isSelected()) {
            new MaterialDialog.Builder(getContext())
                    .content(R.string.setting_confirm_unmapping_sns)
                    .positiveText(R.string.common_disconnect)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            unmapFacebook();
                        }
                    })
                    .show();
        } else {
            showDialog(getString(R.string.disconnect_snsmapping_alert));
        }
    }

    private void showDialog(String message) {
        new MaterialDialog.Builder(getContext())
                .content(message)
                .positiveText(R.string.confirm)
                .show();
    }

    private OAuthLoginHandler naverLoginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                // Only a successful login links; a failed or cancelled NAVER login shows nothing.
                mapSnsAccount("naver", naverLoginModule.getAccessToken(activity), "YOUR_NAVER_CLIENT_ID");
            }
        }
    };

    /** Reads which accounts are linked: "sns_list" of "rtn_data", one "sns_cd" per account. */
    private void requestSnsList() {
        String url = PholarApiUrls.snsRelationInfoUrl(LoginSession.getInstance().getToken());
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    // Any missing key throws JSONException and shows the error dialog, leaving
                    // both buttons disabled.
                    JSONArray list = response.getJSONObject("result").getJSONObject("rtn_data").getJSONArray("sns_list");
                    boolean naver = false;
                    boolean facebook = false;
                    for (int i = 0; i < list.length(); i++) {
                        String snsCode = list.getJSONObject(i).getString("sns_cd");
                        // Codes are compared exactly; repeated or unknown codes change nothing.
                        naver |= "naver".equals(snsCode);
                        facebook |= "facebook".equals(snsCode);
                    }
                    setNaverConnected(naver);
                    setFacebookConnected(facebook);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showDialog(getString(R.string.sns_mapping_error));
                }
            }
        });
    }

    /**
     * Links the account the provider's login returned. When the server refuses (rtn_cd 120: the
     * account belongs to another member), the provider's login is dropped again.
     */
    private void mapSnsAccount(final String snsCode, String accessToken, String clientId) {
        String url = PholarApiUrls.snsLoginUrl(snsCode, accessToken, clientId, LoginSession.getInstance().getToken());
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // -1 remains for a null response, a status other than "success" or an unreadable
                // result, and counts as a refusal.
                int resultCode = -1;
                try {
                    if (response != null && "success".equals(response.getString("resultStatus"))) {
                        resultCode = response.getJSONObject("result").getInt("rtn_cd");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // rtn_cd 0 is success; only then does the row turn linked.
                if (resultCode == 0) {
                    if ("naver".equals(snsCode)) {
                        setNaverConnected(true);
                    } else {
                        setFacebookConnected(true);
                    }
                } else {
                    LogoutHelper.logoutFromProvider(activity, snsCode);
                    // Code 120 gets its own message, every other code the general error.
                    showDialog(getString(resultCode == 120 ? R.string.sns_mapping_exist_user : R.string.sns_mapping_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is handled like a refusal.
                LogoutHelper.logoutFromProvider(activity, snsCode);
                showDialog(getString(R.string.sns_mapping_error));
            }
        });
    }

    private void unmapFacebook() {
        String url = PholarApiUrls.deleteSnsTokenUrl("facebook", LoginSession.getInstance().getToken());
        activity.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    String msg = response.getJSONObject("result").getString("rtn_msg");
                    // Both the status and rtn_msg must read "success"; otherwise rtn_msg is shown
                    // to the user as it is.
                    if ("success".equals(response.getString("resultStatus")) && "success".equals(msg)) {
                        setFacebookConnected(false);
                        // The local Facebook login is dropped only after the server has unlinked
                        // the account.
                        LogoutHelper.logoutFromProvider(activity, "facebook");
                    } else {
                        activity.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login result reaches the callback above only through this manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
