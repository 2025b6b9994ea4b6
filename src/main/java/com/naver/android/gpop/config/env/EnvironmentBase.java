package com.naver.android.gpop.config.env;

/**
 * The type every environment shares: its four base URLs and the preference keys under which the
 * URLs fetched from the server are saved. Subclasses fill the fields in their constructors.
 */
public abstract class EnvironmentBase {
    protected String url;
    protected String sslUrl;
    protected String fallbackUrl;
    protected String fallbackSslUrl;

    protected String buildDateKey;
    protected String urlKey;
    protected String sslKey;
    protected String fallbackUrlKey;
    protected String fallbackSslKey;
    protected String optionalKey;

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

    public String getBuildDateKey() {
        return buildDateKey;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public String getSslKey() {
        return sslKey;
    }

    public String getFallbackUrlKey() {
        return fallbackUrlKey;
    }

    public String getFallbackSslKey() {
        return fallbackSslKey;
    }

    public String getOptionalKey() {
        return optionalKey;
    }
}
