/*
 * Runs a token login for every NeoIdApiRequestData found in the intent extras, using
 * NeoIdSdkManager.TokenLoginTask, which reports to the static resultCallback. A
 * CLIENT_ERROR_PARSING_FAIL response, while the screen is alive, opens NeoIdInAppBrowserActivity
 * for result with the response tag as URL and its content as HTML. The URL it returns then goes to
 * requestFinishUrl. Any other response finishes the screen and goes to
 * NeoIdSdkManager.deliverResult. The saved loginStarted flag stops a recreated screen from
 * starting the task again.
 */
package com.nhn.android.neoid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.neoid.DataResultHandler;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdApiRequestData;
import com.nhn.android.neoid.data.NeoIdApiResponse;
import com.nhn.android.neoid.data.NeoIdErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 토큰로그인 화면 Activity
 */
public class NeoIdTokenLoginActivity extends Activity {

    private List<NeoIdApiRequestData> requestList = new ArrayList<NeoIdApiRequestData>();
    /**
     * Static so the static resultCallback can reach the screen. It refers to the live instance of
     * the screen, and is null once that instance is destroyed.
     */
    private static Context currentActivity;
    /**
     * Set once the task has been launched and kept across recreation through the instance-state
     * bundle.
     */
    private boolean loginStarted = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read here because onRestoreInstanceState runs after onCreate, which would be too late to
        // stop startLogin.
        if (null != bundle) {
            loginStarted = bundle.getBoolean("IsLoginActivityStarted");
        }
        currentActivity = this;

        startLogin();
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still refers to this instance, so destroying an older instance
        // never removes the reference to a newer one.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            loginStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsLoginActivityStarted", loginStarted);
    }

    private void startLogin() {
        if (loginStarted) {
            return;
        }
        loginStarted = true;
        Bundle extras = this.getIntent().getExtras();
        currentActivity = this;
        requestList = new ArrayList<NeoIdApiRequestData>();
        for (String key : extras.keySet()) {
            // Libraries may add extras of their own (the Facebook SDK's app-event tracking marks
            // every activity's intent with a Boolean); only the requests are taken.
            Object extra = this.getIntent().getSerializableExtra(key);
            if (extra instanceof NeoIdApiRequestData) {
                requestList.add((NeoIdApiRequestData) extra);
            }
        }

        NeoIdSdkManager.TokenLoginTask task = new NeoIdSdkManager.TokenLoginTask();
        task.setup(this, requestList, resultCallback);
        task.execute(new Void[0]);
    }

    private static DataResultHandler resultCallback = new DataResultHandler() {
        public void onResult(NeoIdApiResponse responseData) {

            // If the screen is already gone, the parse-failure case falls to the else branch and
            // is delivered directly.
            if (NeoIdErrorCode.CLIENT_ERROR_PARSING_FAIL.equals(responseData.getErrorCode()) && null != currentActivity) {
                openInAppBrowser((Activity) currentActivity, responseData.getTag(), responseData.getContent());
            } else {
                if (null != currentActivity) {
                    ((Activity) currentActivity).finish();
                }
                NeoIdSdkManager.deliverResult(responseData, null);
            }
        }
    };

    private static void openInAppBrowser(Activity context, String url, String content) {
        //인앱브라우저를 acitivity 형태로 열기
        Intent intent = new Intent(context, NeoIdInAppBrowserActivity.class);
        intent.putExtra("from_token_login", true);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        // Request code 100 is the one onActivityResult checks.
        context.startActivityForResult(intent, 100);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (100 == requestCode) {
            // The browser returns no data when it closes without a result, e.g. through its close
            // button, and an empty URL is then passed on.
            String url = (data != null) ? data.getStringExtra("url") : "";
            NeoIdSdkManager.requestFinishUrl(currentActivity, url, null);
        }
        // The screen finishes after any returned activity, whatever the request code.
        this.finish();
    }

}
