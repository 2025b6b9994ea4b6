// Stand-in for the Naver sign-in SDK's OAuthLogin (not served by any registry; the app also called
// it through an obfuscated name). No network and no sign-in screen: a login hands over the access
// token of the account the run names in the system property "naverlogin.accessToken" (or the token
// kept from an earlier login). With neither, the login ends as if the user cancelled. The result
// reaches the handler on the main thread, after the call returns.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {
    private static final String TAG = "OAuthLogin";
    private static final String PREFS = "naverlogin";
    private static final String KEY_TOKEN = "accessToken";
    private static final String KEY_ERROR_CODE = "lastErrorCode";
    private static final String KEY_ERROR_DESC = "lastErrorDesc";
    /** System property naming the signed-in account's access token. */
    public static final String TOKEN_PROPERTY = "naverlogin.accessToken";

    private static OAuthLogin instance;

    private String clientId;
    private boolean logEnabled;

    public static synchronized OAuthLogin getInstance() {
        if (instance == null) {
            instance = new OAuthLogin();
        }
        return instance;
    }

    /** The secret, client name and callback intent are not needed without a real sign-in. */
    public void init(Context context, String clientId, String clientSecret, String clientName, String callbackIntent) {
        this.clientId = clientId;
    }

    public void setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
    }

    public void startOauthLoginActivity(final Activity activity, final OAuthLoginHandler handler) {
        final Context context = activity.getApplicationContext();
        String token = System.getProperty(TOKEN_PROPERTY);
        if (TextUtils.isEmpty(token)) {
            token = getAccessToken(context);
        }
        final boolean success = !TextUtils.isEmpty(token);
        SharedPreferences.Editor editor = prefs(context).edit();
        if (success) {
            editor.putString(KEY_TOKEN, token)
                    .putString(KEY_ERROR_CODE, OAuthErrorCode.NONE.name())
                    .putString(KEY_ERROR_DESC, "");
        } else {
            editor.putString(KEY_ERROR_CODE, OAuthErrorCode.CLIENT_USER_CANCEL.name())
                    .putString(KEY_ERROR_DESC, "user cancel");
        }
        editor.apply();
        if (logEnabled) {
            Log.d(TAG, "login " + (success ? "succeeded" : "cancelled") + " for client " + clientId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.run(success);
                }
            }
        });
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return OAuthErrorCode.valueOf(prefs(context).getString(KEY_ERROR_CODE, OAuthErrorCode.NONE.name()));
    }

    public String getLastErrorDesc(Context context) {
        return prefs(context).getString(KEY_ERROR_DESC, "");
    }

    public void logout(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
