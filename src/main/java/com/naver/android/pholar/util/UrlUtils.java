/*
 * Splits URL strings by plain text matching rather than a URI parser. It extracts the scheme
 * before "://", the part after it up to "?", and the decoded query pairs. Each method expects a
 * non-null url.
 */
package com.naver.android.pholar.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    public static String getScheme(String url) {
        if (!url.contains("://")) {
            return null;
        }
        return url.split("://")[0];
    }

    public static String getPathFromUrl(String url) {
        if (!url.contains("://")) {
            return null;
        }
        String[] splitProtocol = url.split("://");
        String path = null;
        if (splitProtocol.length > 1) {
            String urlWithoutProtocol = splitProtocol[1];
            String[] split = urlWithoutProtocol.split("\\?");
            path = split[0];
        }
        return path;
    }

    public static Map<String, String> getQueryParams(String url) {
        if (!url.contains("?")) {
            return null;
        }
        try {
            Map<String, String> params = new HashMap<>();
            // The ? is escaped because split takes a regex. Keys and values are UTF-8 decoded, a
            // key with no = gets an empty value, and a repeated key keeps its last value.
            String[] split = url.split("\\?");
            if (split.length > 1) {
                String[] queryParams = split[1].split("&");
                for (String queryparam : queryParams) {
                    String[] pair = queryparam.split("=");
                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }
                    params.put(key, value);
                }
            }
            return params;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this exception cannot occur in practice.
            throw new AssertionError(e);
        }
    }
}
