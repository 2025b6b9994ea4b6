/*
 * A plugin that claims any URL containing either of two fixed host markers preceded by "//",
 * anywhere in the string.
 */
package com.nhn.android.inappwebview.handler;

import com.nhn.webkit.WebPlugin;

/**
 * 특정 링크 host를 처리하는 plugin.
 */
public class TrackingLinkClient extends WebPlugin {

    @Override
    public int getPriority() {
        return 1009;
    }

    @Override
    public boolean shouldHandleUrl(String url) {
        return url.indexOf("//cc.portal.example/") >= 0 || url.indexOf("//cr.portal.example/") >= 0;
    }
}
