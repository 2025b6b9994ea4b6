/*
 * Acts as the entry screen for external launches, either shares (ACTION_SEND /
 * ACTION_SEND_MULTIPLE) or URI links, while the splash logo animates. It first asks FadeOutManager
 * for fade-out info. Only when that request fails or there is no fade-out page does routeScheme
 * copy the relevant parts of the incoming intent into a fresh intent and forward it. The target is
 * LoginActivity when logged out, otherwise the class of the application's current BaseActivity or
 * MyfeedActivity. routeScheme fills currentActivity before buildHomeIntent reads it, so that order
 * must hold.
 */
package com.naver.android.pholar.scheme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.animation.AnimationUtils;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.fadeout.FadeOutCallback;
import com.naver.android.pholar.fadeout.FadeOutManager;
import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedActivity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SchemeActivity extends Activity {
    /**
     * Set only in the URI branch of routeScheme; for share actions it stays null, so
     * buildHomeIntent falls back to MyfeedActivity.
     */
    private BaseActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Routing waits for this callback: a failed request or no fade-out page forwards the
        // intent; otherwise the fade-out activity is shown and this activity finishes without
        // forwarding anything. The logo animations below start immediately, independent of when
        // the callback arrives.
        FadeOutManager.requestFadeOutInfo(new FadeOutCallback() {
            @Override
            public void onResult(boolean isSuccess, int statusCode) {
                if (isSuccess == false) {
                    routeScheme();
                    return;
                }

                if (FadeOutManager.hasFadeOutPage() == false) {
                    routeScheme();
                    return;
                }

                FadeOutManager.showFadeOutActivity(SchemeActivity.this);
                finish();
            }
        });


        findViewById(R.id.as_logo).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.splash_logo_fade_in));
        findViewById(R.id.as_logo_back).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.splash_logo_fade_out));

    }


    /**
     * Builds a new intent instead of reusing getIntent(), so only the action, extras and type
     * copied below reach the next screen.
     */
    private void routeScheme() {
        String action = getIntent().getAction();

        Intent schemeIntent = new Intent();

        // Single share: one stream URI, the text and the MIME type are carried over unchanged.
        if (StringUtils.equals(action, Intent.ACTION_SEND)) {
            schemeIntent.setAction(action);
            schemeIntent.putExtra(Intent.EXTRA_STREAM,
                    (Parcelable) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
            schemeIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            schemeIntent.setType(getIntent().getType());

        } else if (StringUtils.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            schemeIntent.setAction(action);
            schemeIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                    getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM));

            // Above API 22 the text is sent as a one-element string list rather than a plain
            // string; if the incoming text extra is absent, the list holds a single null entry.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(getIntent().getStringExtra(Intent.EXTRA_TEXT));
                schemeIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, list);
            } else {
                schemeIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            }

            schemeIntent.setType(getIntent().getType());
        } else {
            // Any other action is treated as a link whose data URI becomes the "scheme_data"
            // string extra.
            Uri uri = getIntent().getData();

            if (SchemeRouter.isKakaoScheme(this, uri)) {
                uri = SchemeRouter.toPholarUri(uri);
            }

            // The running BaseActivity, if any, also receives the link directly, besides the extra
            // put on the forwarded intent.
            currentActivity = MainApplication.getInstance().baseActivity;
            if (currentActivity != null) {
                currentActivity.setSchemeData(uri.toString());
            }

            schemeIntent.putExtra("scheme_data", uri.toString());
        }

        Intent launchIntent;
        if (LoginSession.getInstance().isLoggedIn()) {
            launchIntent = buildHomeIntent(schemeIntent);
        } else {
            launchIntent = buildLoginIntent(schemeIntent);
        }

        startActivity(launchIntent);
        finish();
    }

    /**
     * setFlags replaces any earlier flags; CLEAR_TOP removes activities above an existing
     * LoginActivity in the task before it receives this intent.
     */
    private Intent buildLoginIntent(Intent schemeIntent) {
        schemeIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        schemeIntent.setClass(this, LoginActivity.class);
        return schemeIntent;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP lets an existing instance of the target class receive the intent
     * through onNewIntent instead of being recreated.
     */
    private Intent buildHomeIntent(Intent schemeIntent) {
        schemeIntent
                .setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if (currentActivity != null) {
            schemeIntent.setClass(this, currentActivity.getClass());
        } else {
            schemeIntent.setClass(this, MyfeedActivity.class);
        }
        return schemeIntent;
    }
}
