package com.naver.api.auth;

import com.naver.api.util.HexEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 요청을 signing 한다.
 */
public class RequestSigner {
    /**
     * 전달된 문자열을 Mac 알고리즘에 따라 signing 한다.
     * @param mac         Mac 알고리즘이 세팅된 객체
     * @param signatureSource signing 할 문자열
     * @return signing 결과 문자열
     */
    public static String sign(Mac mac, String signatureSource) {
        byte[] token;
        // Mac is not thread-safe and one instance is shared. doFinal also resets it for the next
        // signature.
        synchronized (mac) {
            // getBytes uses the platform default charset.
            token = mac.doFinal(signatureSource.getBytes());
        }
        return HexEncoder.encode(token);
    }

    /**
     * 서명에 사용할 Mac 객체를 생성해 반환한다.
     *
     * @param APIKey API 게이트웨이 인증 Key
     * @return Mac 객체
     * @throws java.security.InvalidKeyException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static Mac createMac(String APIKey) throws InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec keySpec = new SecretKeySpec(APIKey.getBytes(), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        return mac;
    }

    public static String buildSigningInput(String path, String timestamp) {
        String pathWithoutQuery = path;

        // The query is not removed: the first 255 characters of the full URL, query included, are
        // what gets signed.
        pathWithoutQuery = pathWithoutQuery.substring(0, Math.min(255, pathWithoutQuery.length()));

        StringBuilder data = new StringBuilder();
        data.setLength(0);
        // The signing input is the URL prefix directly followed by the timestamp with no
        // separator, e.g. "/a?b=1" + "12345".
        data.append(pathWithoutQuery).append(timestamp);

        return data.toString();
    }

    /**
     * 전달된 문자열을 서명한다.
     *
     * @param mac         Mac 알고리즘이 세팅된 객체
     * @param url         서명할 URL
     * @param tolerance timestamp 허용오차 범위. ( + / - 방향 )
     * @return 상기 조건이 추가된 URL
     * @throws java.io.UnsupportedEncodingException
     */
    public static String signWithTimestamp(Mac mac, final String url, final long tolerance) throws UnsupportedEncodingException {
        Calendar calendar = Calendar.getInstance();
        // tolerance is added as an offset in ms to the local clock, not used as a range;
        // ApiKeyStore passes timeOffset.
        long timestamp = calendar.getTimeInMillis() + tolerance;

        return buildSignedUrl(mac, url, String.valueOf(timestamp));
    }

    private static String buildSignedUrl(Mac mac, String url, String timestamp) throws UnsupportedEncodingException {
        String rawSignature = buildSigningInput(url, timestamp);

        String md = sign(mac, rawSignature);
        String urlEncodedMd = URLEncoder.encode(md, "utf-8");

        StringBuilder params = new StringBuilder();
        params.setLength(0);
        params.append(url);
        // Appends to an existing query string, otherwise starts one.
        if (url.contains("?")) {
            params.append("&");
        }
        else {
            params.append("?");
        }
        // msgpad carries the same timestamp string that was signed.
        params.append("msgpad=").append(timestamp).append("&md=").append(urlEncodedMd);

        return params.toString();
    }
}
