/*
 * Rewrites image URLs so that a configured photo domain replaces the default image host. It uses
 * static state set by setPhotoInfraDomain and a server mode fixed when the class loads.
 */
package com.naver.android.pholar.config;

import org.apache.commons.lang3.StringUtils;

public class ServerHostRewriter {
    private static int serverMode;

    static {
        // Compares two fixed build strings. As written the first comparison matches, so serverMode
        // is 0.
        if ("gatewayreal".equals("gatewayreal")) {
            serverMode = 0;
        } else if ("gatewayreal".equals("gatewaystage")) {
            serverMode = 1;
        } else {
            serverMode = 2;
        }
    }

    private static boolean customHostEnabled = false;

    private static boolean isDefaultHost = false;

    private static String customHost = "images.cdn.example";

    /**
     * A null or blank domain disables rewriting. The default host itself is flagged so that
     * rewriteImageUrl returns early and leaves URLs unchanged.
     */
    public static void setPhotoInfraDomain(String domain) {
        customHost = domain;

        if (StringUtils.isNotBlank(domain)) {
            customHostEnabled = true;
        } else {
            customHostEnabled = false;
        }

        if ("images.cdn.example".equals(domain)) {
            isDefaultHost = true;
        } else {
            isDefaultHost = false;
        }
    }

    public static String rewriteImageUrl(String baseUrl) {
        String result = baseUrl;

        if (!customHostEnabled) {
            return result;
        }
        if (isDefaultHost) {
            return result;
        }

        switch (serverMode) {
            case 0:  // 운영모드
            case 1:  // 스테이지모드
                String host = extractHost(baseUrl);
                // Only URLs whose host equals the default host are changed. replace swaps every
                // occurrence of that string in the URL, not just the host part.
                if (host.equals("images.cdn.example")) {
                    result = baseUrl.replace("images.cdn.example", customHost);
                }
                break;
            default: // 로컬모드
                // 암것도 안함
                break;
        }
        return result;
    }

    private static String extractHost(String url) {
        if (!url.contains("://")) {
            return url;
        }

        String[] split = url.split("://");

        if (split.length > 1) {
            split = split[1].split("/");
        }

        return split[0];
    }
}
