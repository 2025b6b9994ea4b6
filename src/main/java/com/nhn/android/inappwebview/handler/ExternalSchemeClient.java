/*
 * A web plugin that takes URLs which Android's URLUtil does not accept as valid. handleCommand
 * first tries the scheme handlers registered in UrlSchemes. If none of them takes the URL, it
 * either shows a dialog for a tel URL on a device without telephony or opens the URL generically.
 */
package com.nhn.android.inappwebview.handler;

import android.app.Activity;

import com.nhn.android.inappwebview.ui.DialogHelper;
import com.nhn.android.logging.AppLog;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.UrlUtils;
import com.nhn.webkit.WebPlugin;

/**
 * 외부 앱 scheme 처리.
 */
public class ExternalSchemeClient extends WebPlugin {
    public ActivityProvider listener = null;

    public ExternalSchemeClient(ActivityProvider listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return !UrlSchemes.isValidUrl(url);
    }

    @Override
    public boolean handleCommand(NaverWebView webView, String url, Object context) {
        // The result is false when handleScheme throws. It is also false for a tel URL on a device
        // without telephony when defaultChannel is null. Once the dialog is shown or openUrl is
        // called, the result is true, whatever openUrl returns.
        boolean result = false;
        Activity activity = listener.getActivity2();
        boolean handled;
        try {
            handled = UrlSchemes.handleScheme(activity, url);
            result = true;
        } catch (Exception e) {
            AppLog.logMessage(e);
            return result;
        }
        try {
            if (!handled && !UrlSchemes.hasTelephony(activity) && UrlUtils.isTelephonyUrl(url)) {
                if (defaultChannel != null) {
                    // 전화 기능이 없는 단말에서 tel url이면 안내 다이얼로그를 띄운다.
                    DialogHelper.createThreeGDialog(activity).show();
                    return result;
                }
            } else if (!handled) {
                UrlSchemes.openUrl(activity, url);
                return result;
            }
            return handled;
        } catch (Exception e) {
            AppLog.logMessage(e);
        }
        return handled;
    }

    @Override
    public int getPriority() {
        return 1001;
    }
}
