/*
 * Points all inherited environment endpoints at a single staging host, using http and https for
 * both the main and fallback URLs. It prefixes every storage key with "STG_", so these values are
 * kept under keys that differ from the unprefixed ones.
 */
package com.naver.android.pholar.config;

import com.naver.android.gpop.config.env.EnvironmentBase;

public class StagingConfig extends EnvironmentBase {

    public StagingConfig() {
        super();
        final String host = "staging.gateway.example";
        url = "http://" + host;
        sslUrl = "https://" + host;
        fallbackUrl = "http://" + host;
        fallbackSslUrl = "https://" + host;

        buildDateKey = "STG_" + "GPOP_BUILD_DATE_KEY";
        urlKey = "STG_" + "GPOP_URL_KEY";
        sslKey = "STG_" + "GPOP_SSL_KEY";
        fallbackUrlKey = "STG_" + "GPOP_FALLBACK_URL_KEY";
        fallbackSslKey = "STG_" + "GPOP_FALLBACK_SSL_KEY";
        optionalKey = "STG_" + "GPOP_OPTIONAL_KEY";
    }

}
