/*
 * Holds the primary, SSL and fallback endpoint URLs, which update() replaces together, and lets
 * subclasses react to the optional JSON through overridable hooks.
 */
package com.naver.android.gpop.config;

import org.json.JSONObject;

public class GpopConfig {
    private static String TAG = "GPOPConfig";
    private String url;
    private String sslUrl;
    private String fallbackUrl;
    private String fallbackSslUrl;
    private String cachedUrl;
    private String cachedSslUrl;

    public void update(String url, String sslUrl, String fallbackUrl, String fallbackSslUrl, JSONObject optional) {
        this.url = url;
        this.sslUrl = sslUrl;
        this.fallbackUrl = fallbackUrl;
        this.fallbackSslUrl = fallbackSslUrl;

        // The cached copies receive the same values as url and sslUrl on each update.
        this.cachedUrl = url;
        this.cachedSslUrl = sslUrl;

        // Called after the fields are set, so overrides can read the new URLs.
        onOptionalConfig(optional);
    }

    protected void onOptionalConfig(JSONObject object) {
        // override
    }

    protected void onConfigChanged() {
        // override
    }

    public String getUrl() {
        return url;
    }

    public String getSslUrl() {
        return sslUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getFallbackSslUrl() {
        return fallbackSslUrl;
    }

    public String getCachedUrl() {
        return cachedUrl;
    }

    public String getCachedSslUrl() {
        return cachedSslUrl;
    }
}
