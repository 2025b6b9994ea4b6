/*
 * Confirms and performs account deletion. The delete button acts only after the agreement check is
 * selected. A confirmed tap unregisters push messaging and requests the push config through
 * NpushConfigFetcher. Whether that request succeeds or fails, it then sends the leave request. A
 * zero rtn_cd logs the user out locally and finishes the activity; any other code, a parse failure
 * or a network error shows a system error toast.
 */
package com.naver.android.pholar.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.ErrorToast;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.login.LogoutHelper;
import com.naver.android.pholar.npush.NpushConfigFetcher;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.navercorp.npush.FcmMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountFragment extends BaseFragment {
    @SuppressWarnings("unused")
    private final String tag = "DeleteAccountFragment";

    View rootView;
    TextView deleteButton;
    View agreeCheckBox;

    public DeleteAccountFragment() {
        enabled = false;
        screenName = "DeleteAccountFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_delete_account, container, false);
        deleteButton = ((TextView)rootView.findViewById(R.id.btnDeleteAccount));

        // The button starts in the colour used for the unselected agreement state.
        deleteButton.setBackgroundColor(Color.parseColor("#969696"));
        // This listener uses agreeCheckBox, which is assigned a few lines below. That works
        // because clicks can only arrive after onCreateView has returned.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is gated by the check's selected state. setEnabled is first called on
                // the first tap of the check, so the button starts enabled.
                if (agreeCheckBox.isSelected()) {
                    deleteAccount();
                    StatLogger.logClick(NClicks.SETTINGS_ACCOUNT_OK);
                }
            }
        });

        agreeCheckBox = rootView.findViewById(R.id.chkBtn);
        agreeCheckBox.setSelected(false);
        agreeCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inverts the selection, then sets the button's enabled state and colour
                // to match it.
                agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
                deleteButton.setEnabled(agreeCheckBox.isSelected());

                if (agreeCheckBox.isSelected()) {
                    deleteButton.setBackgroundColor(Color.parseColor("#2c2c2c"));
                } else {
                    deleteButton.setBackgroundColor(Color.parseColor("#969696"));
                }
            }
        });

        setupBackButton();
        return rootView;
    }

    private void setupBackButton() {
        rootView.findViewById(R.id.left1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.closeFragment(true);
            }
        });
    }
    
    private void deleteAccount() {
        // Push messaging is unregistered before the config request is sent.
        FcmMessaging.unregister(MainApplication.getInstance().getApplicationContext());
        NpushConfigFetcher configFetcher = new NpushConfigFetcher();
        configFetcher.requestJson(successListener, errorListener);
    }

    /**
     * Both listeners are field initializers, so they are set up during construction, before any
     * click can reach deleteAccount.
     */
    private final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseObject) {
            requestDeleteAccount();
        }
    };
    /**
     * A failed config request still continues to deletion, so a push config error never blocks
     * leaving.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError verror) {
            requestDeleteAccount();
        }
    };
    
    private void requestDeleteAccount() {
        // The leave request is sent with a null body.
        final String url = PholarApiUrls.leaveUrl();
        AuthJsonRequest request = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing result object or rtn_cd throws JSONException, which is caught
                    // below and shown as a system error.
                    if (response.getJSONObject("result").getInt("rtn_cd") == 0) {
                        //회원 로컬 초기화
                        LogoutHelper.logout(activity);
                        activity.finish();
                    }
                    else {
                        ErrorToast.showSystemError(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorToast.showSystemError(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ErrorToast.showSystemError(activity);
            }
        });
        // The first attempt times out after 5000 ms, and there is one retry. Volley grows the
        // timeout by the multiplier, so the retry waits 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
        VolleyManager.getRequestQueue().add(request);
    }
}
