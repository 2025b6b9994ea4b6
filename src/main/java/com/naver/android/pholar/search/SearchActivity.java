/*
 * Hosts the search tab. On creation it publishes itself on the application object, reads an
 * optional "tab" string extra into tabName and selects tab index 4, whose content
 * createTabFragment builds as a SearchFragment for any index. Each resume routes a pending scheme,
 * refreshes state, sets the push icon index to 4, and shows the bottom bar only while the current
 * fragment is one of the five search screens. onDestroy withdraws the application reference before
 * the base teardown.
 */
package com.naver.android.pholar.search;

import android.support.v4.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.noti.NotiUtils;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.search.album.SearchAlbumResultFragment;
import com.naver.android.pholar.search.result.SearchResultFragment;
import com.naver.android.pholar.search.tag.TagResultFragment;
import com.naver.android.pholar.search.user.UserResultFragment;

public class SearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Set here and cleared in onDestroy, so code that reads the application's searchActivity
        // finds null once this activity is gone.
        MainApplication.getInstance().searchActivity = this;
        if(getIntent() != null) {
            tabName = getIntent().getStringExtra("tab");
        }

        selectTab(4);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent calls reselectTab only when something is stacked above the first fragment;
        // with a single fragment the screen stays as it is.
        if(fragmentStack.size() > 1) {
            reselectTab(false, 0, true, 300, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        routePendingScheme();
        if(NotiUtils.hasNewMy) {
            updateNotiBadge(false);
        }
        refreshState();
        NpushPrefs.setIconSizeIndex(4);
        if(currentFragment instanceof SearchFragment || currentFragment instanceof SearchResultFragment || currentFragment instanceof TagResultFragment || currentFragment instanceof UserResultFragment || currentFragment instanceof SearchAlbumResultFragment) {
            setBottomBarVisible(true);
        }
    }

    @Override
    public void onDestroy() {
        app.searchActivity = null;
        super.onDestroy();
    }

    @Override
    protected Fragment createTabFragment(int index) {
        return new SearchFragment();
    }
}
