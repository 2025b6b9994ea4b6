package com.naver.android.pholar.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.fadeout.FadeOutCallback;
import com.naver.android.pholar.fadeout.FadeOutManager;
import com.naver.android.pholar.login.LoginActivity;

/**
 * The launcher: shows the logo while the service's fade-out state is looked up, then shows the
 * fade-out page when there is one, else the login screen, which goes on home when a session is
 * saved.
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
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                finish();
            }
        });
    }
}
