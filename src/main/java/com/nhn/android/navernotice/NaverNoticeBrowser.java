/*
 * Notice web screen. When the base class calls noteFragmentStateNotSaved, it inflates the layout,
 * takes the URL from the launching intent's data and builds a NoticePopupActivity fragment from
 * the same intent's extras. The fragment is handed this activity's progress bar and event toolbar,
 * then placed in the web_holder container and kept in the inherited fragment field.
 */
package com.nhn.android.navernotice;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nhn.android.minibrowser.NoticeWebViewActivity;
import com.nhn.android.resources.R;

public class NaverNoticeBrowser extends NoticeWebViewActivity implements View.OnClickListener {

    @Override
    protected void noteFragmentStateNotSaved() {
        setContentView(R.layout.naver_notice_webview_layout2);

        Intent intent = getIntent();
        url = intent.getData().toString();
        NoticePopupActivity frag = new NoticePopupActivity();
        frag.readIntentExtras(intent);

        frag.progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        frag.toolbar = (ViewGroup)findViewById(R.id.navernotice_webview_eventlayout);
        // The toolbar stays visible only in mode 2, and only when eventType is set or closeOption2
        // is present. Every other combination hides it.
        if (frag.mode != 2) {
            frag.toolbar.setVisibility(View.GONE);
        } else if (frag.eventType || frag.closeOption2 != null) {
            ;
        } else {
            frag.toolbar.setVisibility(View.GONE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.web_holder, frag);
        fragmentTransaction.commit();

        fragment = frag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
