/*
 * Follows a sign-in that passes through the login SDK's token-login activity and its in-app
 * browser, then checks the session that results. The login button must start
 * NeoIdTokenLoginActivity, which must in turn start NeoIdInAppBrowserActivity. Each started intent
 * is taken from StandIn.awaitStarted and built into an activity with Robolectric. After Confirm is
 * tapped in the page, the browser's result is handed back to the token-login activity. Both
 * LoginSession and NeoIdSdkManager must then hold a session that the server maps to member 1002,
 * followed by a Myfeed start and a stored cookie.
 */
package com.naver.android.pholar.neoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.testing.StandInWebEngine;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.ui.NeoIdInAppBrowserActivity;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J53: a token login that the NeoID server has confirmed in its page in the SDK's in-app browser; the session and its cookie. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Cross.class, shadows = StandInWebEngine.class)
public class NeoIdBrowserJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void aLoginConfirmedInTheInAppBrowserOpensTheSessionAndSetsItsCookie() {
        StandIn.signInAs("naver-token-minho");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.activity_login_btn_start_naver).performClick();
        // Robolectric does not create started activities on its own, so the intent started by the
        // login click is built into an activity here.
        ActivityController<NeoIdTokenLoginActivity> tokenLogin = Robolectric.buildActivity(NeoIdTokenLoginActivity.class,
                StandIn.awaitStarted(NeoIdTokenLoginActivity.class)).setup();

        Intent page = StandIn.awaitStarted(NeoIdInAppBrowserActivity.class);
        NeoIdInAppBrowserActivity browser = Robolectric.buildActivity(NeoIdInAppBrowserActivity.class, page).setup().get();
        // The browser's layout is reached by index: child 1 of the root is the WebView, and child
        // 2 is a group whose child 1 is the close button's ImageView.
        ViewGroup root = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap close = ((BitmapDrawable) ((ImageView) ((ViewGroup) root.getChildAt(2)).getChildAt(1)).getDrawable()).getBitmap();
        assertTrue(close.getWidth() > close.getHeight());   // the close button's placeholder is a worded button, not a square
        StandInWebEngine.tap((WebView) root.getChildAt(1), "Confirm");
        // Tapping Confirm must finish the browser immediately, before its result is read below.
        assertTrue(browser.isFinishing());
        // The two built activities are not linked, so the browser's result code and intent are
        // delivered to the token-login activity by hand, with the page intent as the request.
        shadowOf(tokenLogin.get()).receiveResult(page, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        // Both the app's LoginSession and the SDK's session token must be set before the server
        // lookup below.
        StandIn.idleUntil("session", () -> LoginSession.getInstance().isLoggedIn() && NeoIdSdkManager.getSessionToken() != null);
        assertEquals(1002L, StandIn.server().state().memberBySession(NeoIdSdkManager.getSessionToken()).memberNo);
        // A pause and resume of the login screen must move on to starting MyfeedActivity.
        login.pause().resume();
        StandIn.awaitStarted(MyfeedActivity.class);
        assertTrue(CookieManager.getInstance().hasCookies());
    }
}
