/*
 * Shows statistics pages in a web view switched by four tabs; each tab maps to one key passed to
 * PholarApiUrls.statsUrl. The today tab is selected and loaded when the view is created.
 * selectedTab holds the current tab, and switching hides the old tab's indicator, shows the new
 * one's and reloads the web view. A progress bar is shown on each switch and hidden by the web
 * view client when a page finishes, while links the page follows open outside the web view.
 */
package com.naver.android.pholar.statistic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.StatLogger;
import com.nhn.android.navernotice.NoticeHelper;
import com.nhn.android.neoid.NeoIdSdkManager;

/**
 * 통계분석
 *
 */
public class StatisticFragment extends BaseFragment {

    private final String tag = "StatisticFragment";

    private final String todayKey = "today";
    private final String visitKey = "visit";
    private final String usersKey = "users";
    private final String ranksKey = "ranks";
    private View progressBar;
    private WebView webView;

    private ViewGroup selectedTab;

    public StatisticFragment() {
        enabled = false;
        screenName = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_statistic, container, false);

        v.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.STATISTIC_TOP_PRE);
                activity.closeFragment(true);
            }
        });

        progressBar = v.findViewById(R.id.statistic_progressbar);

        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so the same page isn't
                // reloaded.
                if (v == selectedTab) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // selectedTab must be set before any click can arrive; the initial selectTab call
                // below guarantees that.
                selectedTab.setSelected(false);
                // Each tab is a ViewGroup whose last child is its selection indicator; this hides
                // the old tab's indicator.
                selectedTab.getChildAt(selectedTab.getChildCount() - 1).setVisibility(View.GONE);
                selectTab(v);

                String url = null;

                switch (v.getId()) {
                    case R.id.statistic_today_tab:
                        StatLogger.logClick(NClicks.STATISTIC_TOP_TODAY);
                        url = PholarApiUrls.statsUrl(new String[]{todayKey});
                        break;
                    case R.id.statistic_visit_tab:
                        StatLogger.logClick(NClicks.STATISTIC_TOP_VISIT);
                        url = PholarApiUrls.statsUrl(new String[]{visitKey});
                        break;
                    case R.id.statistic_user_tab:
                        StatLogger.logClick(NClicks.STATISTIC_TOP_USER);
                        url = PholarApiUrls.statsUrl(new String[]{usersKey});
                        break;
                    case R.id.statistic_rank_tab:
                        StatLogger.logClick(NClicks.STATISTIC_TOP_RANK);
                        url = PholarApiUrls.statsUrl(new String[]{ranksKey});
                    default:
                        break;
                }

                // url stays null only for an id outside the switch, and then the web view keeps
                // its current page.
                if (url != null) {
                    webView.loadUrl(url);
                }
            }
        };

        // This must run before the next line, which registers the listener through selectedTab.
        selectTab(v.findViewById(R.id.statistic_today_tab));
        selectedTab.setOnClickListener(tabClickListener);
        v.findViewById(R.id.statistic_visit_tab).setOnClickListener(tabClickListener);
        v.findViewById(R.id.statistic_user_tab).setOnClickListener(tabClickListener);
        v.findViewById(R.id.statistic_rank_tab).setOnClickListener(tabClickListener);

        String url = PholarApiUrls.statsUrl(new String[]{todayKey});

        // webView is assigned after the tab listener is created, which works because clicks only
        // arrive after onCreateView returns.
        webView = (WebView) v.findViewById(R.id.statistic_web_view);
        // The session cookie is injected before the first load so that the first stats request
        // already carries it.
        NeoIdSdkManager.injectSessionCookie(activity, ".service.example");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new StatisticWebViewClient());
        webView.loadUrl(url);

        return v;
    }

    private void selectTab(View view) {
        // The cast requires every tab view to be a ViewGroup with at least one child.
        selectedTab = (ViewGroup) view;
        selectedTab.setSelected(true);
        selectedTab.getChildAt(selectedTab.getChildCount() - 1).setVisibility(View.VISIBLE);
    }

    private class StatisticWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar shown by a tab switch; this also runs after the initial load.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 페이지 이동은 웹뷰 대신 외부에서 연다
            NoticeHelper.openUrl(activity, url);
            // Returning true stops the web view from navigating. Only navigations started by the
            // page come here, not this fragment's own loadUrl calls.
            return true;
        }
    }
}
