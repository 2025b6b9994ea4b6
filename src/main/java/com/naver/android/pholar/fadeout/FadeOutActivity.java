/*
 * Shows the fade-out notice page full screen: the activity inflates its layout and loads the URL
 * that FadeOutManager last stored in preferences into the in-app web view.
 */
package com.naver.android.pholar.fadeout;

import android.app.Activity;
import android.os.Bundle;

import com.naver.android.pholar.R;
import com.nhn.android.inappwebview.InAppBaseWebView;

/**
 * @brief 페이드아웃 페이지를 현시하는 액티비티
 */
public class FadeOutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fadeout);

        InAppBaseWebView inAppWebView = (InAppBaseWebView) findViewById(R.id.inappWebView);
        inAppWebView.loadUrl(FadeOutManager.getFadeOutUrl());
    }
}
