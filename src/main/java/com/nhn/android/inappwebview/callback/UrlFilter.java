package com.nhn.android.inappwebview.callback;

/**
 * url을 차단할 수 있는 기능 제공.
 */
public interface UrlFilter {
    /**
     * 차단할 url 패턴과 일치하는지 검사한다.
     */
    boolean shouldBlockUrl(String url);
}
