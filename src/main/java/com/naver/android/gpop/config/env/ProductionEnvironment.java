/*
 * Sets the production endpoints and the unprefixed preference keys used to cache their values.
 */
package com.naver.android.gpop.config.env;

public class ProductionEnvironment extends EnvironmentBase {

    public ProductionEnvironment() {
        super();

        url = "http://" + "global.apis.example";
        sslUrl = "https://" + "global.apis.example";
        // Fallback requests go to a different host than the primary ones.
        fallbackUrl = "http://" + "kr.apis.example";
        fallbackSslUrl = "https://" + "kr.apis.example";

        buildDateKey = "GPOP_BUILD_DATE_KEY";
        urlKey = "GPOP_URL_KEY";
        sslKey = "GPOP_SSL_KEY";
        fallbackUrlKey = "GPOP_FALLBACK_URL_KEY";
        fallbackSslKey = "GPOP_FALLBACK_SSL_KEY";
        optionalKey = "GPOP_OPTIONAL_KEY";
    }
}
