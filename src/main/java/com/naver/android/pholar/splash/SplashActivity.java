package com.naver.android.pholar.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.api.model.ProfileInfo;
import com.naver.android.pholar.fadeout.FadeOutCallback;
import com.naver.android.pholar.fadeout.FadeOutManager;
import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * The launcher: shows the logo while the service's fade-out state is looked up, then shows the
 * fade-out page when there is one, else the login screen, which goes on home when a session is
 * saved. A saved session first gets the member's own profile, as a login's answer gives it.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findViewById(R.id.as_logo).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.splash_logo_fade_in));
        findViewById(R.id.as_logo_back).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.splash_logo_fade_out));

        FadeOutManager.requestFadeOutInfo(new FadeOutCallback() {
            @Override
            public void onResult(boolean isSuccess, int statusCode) {
                if (isSuccess && FadeOutManager.hasFadeOutPage()) {
                    FadeOutManager.showFadeOutActivity(SplashActivity.this);
                    finish();
                } else {
                    loadProfileThenLogin();
                }
            }
        });
    }

    private void loadProfileThenLogin() {
        final LoginSession session = LoginSession.getInstance();
        session.loadFromPreferences(getApplicationContext());
        if (!session.isLoggedIn() || session.getProfile() != null) {
            moveToLogin();
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if ("success".equals(response.getString("resultStatus"))) {
                        session.setProfile(new ObjectMapper()
                                .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                                .readValue(response.getJSONObject("result").toString(), ProfileInfo.class).profile);
                    }
                } catch (Exception e) {
                    // Without a profile the start goes on as before.
                }
                moveToLogin();
            }
        };
        VolleyManager.getRequestQueue().add(new AuthJsonRequest(Request.Method.GET,
                PholarApiUrls.userInfoUrl(session.getMemberNo(), false), null, listener, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        moveToLogin();
                    }
                }));
    }

    private void moveToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
