/*
 * Sets the development endpoints, using the same host for primary and fallback, in both plain and
 * SSL form.
 */
package com.naver.android.gpop.config.env;

public class DevEnvironment extends EnvironmentBase {

    public DevEnvironment() {
        super();

        url = "http://" + "dev-global.apis.example";
        sslUrl = "https://" + "dev-global.apis.example";
        fallbackUrl = "http://" + "dev-global.apis.example";
        fallbackSslUrl = "https://" + "dev-global.apis.example";

        // The DEV_ prefix keeps cached development settings apart from the production keys.
        buildDateKey = "DEV_" + "GPOP_BUILD_DATE_KEY";
        urlKey = "DEV_" + "GPOP_URL_KEY";
        sslKey = "DEV_" + "GPOP_SSL_KEY";
        fallbackUrlKey = "DEV_" + "GPOP_FALLBACK_URL_KEY";
        fallbackSslKey = "DEV_" + "GPOP_FALLBACK_SSL_KEY";
        optionalKey = "DEV_" + "GPOP_OPTIONAL_KEY";
    }
}
