/*
 * Static entry point of the SDK: initialize loads the client id, endpoint URLs and flags from the
 * app manifest's meta-data into NeoIdConfig and keeps the Context for later calls. Token state and
 * the session token are read from NeoIdPreferenceManager through that Context, and the token can
 * be pushed into the WebView cookie store. Network calls run in AsyncTasks that call
 * NeoIdLoginConnection off the main thread and return the response through deliverResult, which
 * posts it to a DataResultHandler. The handler passed to startTokenLogin is kept statically as the
 * fallback target when a task was given no handler.
 */
package com.nhn.android.neoid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nhn.android.neoid.connection.NeoIdLoginConnection;
import com.nhn.android.neoid.connection.url.NeoIdUrlBuilder;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdApiType;
import com.nhn.android.neoid.data.NeoIdConfig;
import com.nhn.android.neoid.data.NeoIdContentParser;
import com.nhn.android.neoid.data.NeoIdPreferenceManager;
import com.nhn.android.neoid.data.NeoIdTokenState;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import java.util.List;

public class NeoIdSdkManager {

    private static final String TAG = "NeoIdSDK|NeoIdSdkManager";

    private static final String SDK_CONFIG_CLIENT_ID = "com.nhn.android.neoid.ClientId";
    private static final String SDK_CONFIG_URL_TOKEN_LOGIN = "com.nhn.android.neoid.url.tokenLogin";
    private static final String SDK_CONFIG_URL_GET_PROFILE = "com.nhn.android.neoid.url.getProfile";
    private static final String SDK_CONFIG_URL_CHECK_TOKEN = "com.nhn.android.neoid.url.checkToken";
    private static final String SDK_CONFIG_URL_REVOKE_TOKEN = "com.nhn.android.neoid.url.revokeToken";
    private static final String SDK_CONFIG_URL_ID_LOGIN = "com.nhn.android.neoid.url.idLogin";
    private static final String SDK_CONFIG_URL_GUEST_LOGIN = "com.nhn.android.neoid.url.guestLogin";
    private static final String SDK_CONFIG_URL_MAP_TOKEN_TO_GUEST = "com.nhn.android.neoid.url.mapTokenToGuest";
    private static final String SDK_CONFIG_URL_JOIN = "com.nhn.android.neoid.url.join";
    private static final String SDK_CONFIG_URL_FINISH = "com.nhn.android.neoid.url.finish";
    private static final String SDK_CONFIG_URL_WEBVIEW_PERMITTED = "com.nhn.android.neoid.url.webviewPermitted";
    private static final String SDK_CONFIG_USE_COOKIE_AUTH = "com.nhn.android.neoid.useCookieAuth";
    private static final String SDK_CONFIG_KEY_DEV_LOG = "com.nhn.android.neoid.DevLog";

    /**
     * Set by initialize; getTokenState treats null as "not initialized", and getSessionToken
     * builds its preference manager from it.
     */
    private static Context context;
    /**
     * Stored by startTokenLogin and used by deliverResult whenever a caller passes a null handler.
     */
    private static DataResultHandler resultHandler;

    /**
     * Both collaborators are created lazily by their getters unless a caller installs its own
     * through the setters.
     */
    private static NeoIdUrlBuilder connectionManager;
    private static NeoIdContentParser store;

    /**
     * Must run before the token and login methods. The Context is stored before the meta-data is
     * read, so a failure while reading is only printed, yet getTokenState no longer reports
     * NEED_INIT.
     */
    public static void initialize(Context context) {
        Log.i(TAG, "neoId SDK | version:" + getVersion() + " | package : " + context.getPackageName());

        NeoIdSdkManager.context = context;

        try {

            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            NeoIdConfig.clientId = info.metaData.getString(SDK_CONFIG_CLIENT_ID);

            NeoIdConfig.tokenLoginUrl = info.metaData.getString(SDK_CONFIG_URL_TOKEN_LOGIN);
            NeoIdConfig.getProfileUrl = info.metaData.getString(SDK_CONFIG_URL_GET_PROFILE);
            NeoIdConfig.checkTokenUrl = info.metaData.getString(SDK_CONFIG_URL_CHECK_TOKEN);
            NeoIdConfig.revokeTokenUrl = info.metaData.getString(SDK_CONFIG_URL_REVOKE_TOKEN);
            NeoIdConfig.idLoginUrl = info.metaData.getString(SDK_CONFIG_URL_ID_LOGIN);
            NeoIdConfig.guestLoginUrl = info.metaData.getString(SDK_CONFIG_URL_GUEST_LOGIN);
            NeoIdConfig.mapTokenToGuestUrl = info.metaData.getString(SDK_CONFIG_URL_MAP_TOKEN_TO_GUEST);
            NeoIdConfig.joinUrl = info.metaData.getString(SDK_CONFIG_URL_JOIN);
            NeoIdConfig.finishUrl = info.metaData.getString(SDK_CONFIG_URL_FINISH);
            NeoIdConfig.webviewPermittedUrl = info.metaData.getString(SDK_CONFIG_URL_WEBVIEW_PERMITTED);

            Boolean bFlag = info.metaData.getBoolean(SDK_CONFIG_USE_COOKIE_AUTH);
            NeoIdConfig.useCookieAuth = false;
            if (bFlag != null) {
                NeoIdConfig.useCookieAuth = bFlag;
            }

            // Debug logging is on only when the DevLog meta-data equals "print", ignoring case;
            // any other value or a missing key leaves it off.
            String strFlag = info.metaData.getString(SDK_CONFIG_KEY_DEV_LOG);
            NeoIdConfig.debug = false;
            if (strFlag != null) {
                if ("print".equalsIgnoreCase(strFlag)) {
                    NeoIdConfig.debug = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns false without touching cookies when there is no stored token or the domain is null
     * or empty; otherwise it writes the cookies and returns true.
     */
    public static boolean injectSessionCookie(Context context, String domain) {
        CookieSyncManager.createInstance(context);

        String sesCookie = getSessionToken();
        if (sesCookie == null || sesCookie.isEmpty()) {
            return false;
        }

        if (domain == null || domain.isEmpty()) {
            return false;
        }

        // The cookie carries its own domain attribute, so it is sent to every host under that
        // domain.
        String neoSesCookie = "NEO_SES=" + sesCookie + "; domain=" + domain + ";";
        String neoCookieURL;
        if (domain.startsWith(".")) {
            neoCookieURL = "http://any" + domain;
        } else {
            neoCookieURL = "http://" + domain;
        }
        CookieManager.getInstance().setCookie(neoCookieURL, neoSesCookie);


        // An expiry date in the past makes the cookie manager drop any existing NEO_CHK cookie for
        // the domain.
        String neoChkCookie = "NEO_CHK=expired;expires=Wed, 02-Jun-1999 00:00:00 GMT;domain=" + domain + ";";
        //set cookie
        CookieManager.getInstance().setCookie(neoCookieURL, neoChkCookie);
        if (NeoIdConfig.debug) {
            Log.i(TAG, "cookie injected to cookieManager! URL:" + neoCookieURL);
            Log.i(TAG, "cookie injected to cookieManager! URL:" + neoCookieURL + ", value:" + neoChkCookie);
        }
        // Flushes the in-memory cookies to persistent storage; createInstance at the top of the
        // method is needed before getInstance can be used here.
        CookieSyncManager.getInstance().sync();

        return true;
    }

    /**
     * Returns at once; the result reaches the handler later on the main thread and may be null if
     * the call failed.
     */
    public static void requestFinishUrl(Context context, String finishUrl, DataResultHandler handler) {
        if (NeoIdConfig.debug) Log.i(TAG, "webview finish, call url : " + finishUrl);

        FinishUrlTask task = new FinishUrlTask();
        task.setup(context, finishUrl, handler);
        task.execute();
    }


    /**
     * Each request is put into the Intent under its own key, so two requests with the same key
     * leave only the later one. The handler is saved statically because the started activity has
     * no other way to reach it.
     */
    public static void startTokenLogin(Activity activity, List<NeoIdApiRequestData> requests, DataResultHandler handler) {
        resultHandler = handler;

        Intent intent = new Intent(activity, NeoIdTokenLoginActivity.class);
        for (NeoIdApiRequestData request : requests) {
            intent.putExtra(request.getKey(), request);
        }

        activity.startActivity(intent);
    }

    /**
     * Reports NEED_INIT before initialize has run and NEED_LOGIN when the stored access token is
     * null or empty. Only the presence of a token is checked, not whether the server still accepts
     * it.
     */
    public static NeoIdTokenState getTokenState() {
        if (context == null) {
            if (NeoIdConfig.debug) Log.i(TAG, "need init");
            return NeoIdTokenState.NEED_INIT;
        } else {
            NeoIdPreferenceManager manager = new NeoIdPreferenceManager(context);
            String token = manager.getAccessToken();
            if (TextUtils.isEmpty(token)) {
                if (NeoIdConfig.debug) Log.i(TAG, "need login");
                return NeoIdTokenState.NEED_LOGIN;
            } else {
                if (NeoIdConfig.debug) Log.i(TAG, "state = ok");
                return NeoIdTokenState.OK;
            }
        }
    }


    public static String getSessionToken() {
        NeoIdPreferenceManager manager = new NeoIdPreferenceManager(context);
        return manager.getAccessToken();
    }

    /**
     * A null handler falls back to the one saved by startTokenLogin; if that is also null the
     * response is dropped. The message code is always 0, so receivers tell results apart only by
     * the response object.
     */
    public static void deliverResult(NeoIdApiResponse response, DataResultHandler handler) {
        if (handler == null) {
            handler = resultHandler;
        }

        if (handler != null) {
            Message message = new Message();
            message.what = 0;
            message.obj = response;
            handler.sendMessage(message);
        }
    }


    public static void setConnectionManager(NeoIdUrlBuilder connectionManager) {
        NeoIdSdkManager.connectionManager = connectionManager;
    }

    /**
     * The first call creates a default instance and later calls reuse it; setting null makes the
     * next call create a fresh one.
     */
    public static NeoIdUrlBuilder getConnectionManager() {
        if (connectionManager == null) {
            connectionManager = new NeoIdUrlBuilder();
        }

        return connectionManager;
    }

    public static void setStore(NeoIdContentParser store) {
        NeoIdSdkManager.store = store;
    }

    public static NeoIdContentParser getStore() {
        if (store == null) {
            store = new NeoIdContentParser();
        }

        return store;
    }

    public static String getVersion() {
        return "0.1.6";
    }

    /**
     * setup must be called before execute. Any exception from the network call is printed and
     * turns into a null response, so the handler always receives one message.
     */
    private static class FinishUrlTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        private Context context;
        private DataResultHandler handler;
        private String url;


        public void setup(Context context, String url, DataResultHandler handler) {
            this.context = context;
            this.url = url;
            this.handler = handler;
        }


        @Override
        protected NeoIdApiResponse doInBackground(Void... params) {
            NeoIdApiResponse response = null;
            try {
                response = NeoIdLoginConnection.callFinish(context, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }


        @Override
        protected void onPostExecute(NeoIdApiResponse response) {
            // Runs on the main thread after doInBackground, so the handler gets the message from
            // the UI thread.
            deliverResult(response);
        }


        protected void deliverResult(NeoIdApiResponse response) {
            super.onPostExecute(response);

            NeoIdSdkManager.deliverResult(response, handler);
        }
    }

    /**
     * setup fixes the API type to TOKEN_LOGIN, so executeRequest takes only the token-login
     * branch; if execute runs without setup the type is null, no branch matches and the result is
     * null.
     */
    public static class TokenLoginTask extends AsyncTask<Void, Void, NeoIdApiResponse> {

        private NeoIdApiType apiType;
        private Context context;
        private DataResultHandler handler;
        private List<NeoIdApiRequestData> requests;


        public void setup(Context context, List<NeoIdApiRequestData> requests, DataResultHandler handler) {
            this.apiType = NeoIdApiType.TOKEN_LOGIN;
            this.context = context;
            this.requests = requests;
            this.handler = handler;
        }


        @Override
        protected NeoIdApiResponse doInBackground(Void... params) {
            return executeRequest(params);
        }


        @Override
        protected void onPostExecute(NeoIdApiResponse response) {
            deliverResult(response);
        }


        /**
         * Chooses the NeoIdLoginConnection call by apiType and passes the configured client id
         * with the requests; exceptions are printed and give a null response.
         */
        protected NeoIdApiResponse executeRequest(Void... params) {
            NeoIdApiResponse response = null;
            try {
                if (NeoIdApiType.TOKEN_LOGIN.equals(apiType)) {
                    response = NeoIdLoginConnection.tokenLogin(context, NeoIdConfig.clientId, requests);
                } else if (NeoIdApiType.GUEST_LOGIN.equals(apiType)) {
                    response = NeoIdLoginConnection.guestLogin(context, NeoIdConfig.clientId, requests);
                } else if (NeoIdApiType.MAP_TOKEN_TO_GUEST.equals(apiType)) {
                    response = NeoIdLoginConnection.mapTokenToGuest(context, NeoIdConfig.clientId, requests);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }


        protected void deliverResult(NeoIdApiResponse response) {
            super.onPostExecute(response);

            NeoIdSdkManager.deliverResult(response, handler);
        }
    }
}
