// Part of the stand-in for the app's API server, which can't be had here: checks the msgpad/md
// signature that the app's ApiKeyStore adds (HMAC-SHA1, hex, over the first 255 characters of the
// URL without msgpad/md, followed by the msgpad timestamp), with the same key file
// /NHNAPIGatewayKey.properties when it is on the class path.
package com.naver.android.pholar.standin;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Signature {
    private final String key;

    private Signature(String key) {
        this.key = key;
    }

    static Signature fromClassPath() {
        try {
            InputStream in = Signature.class.getResourceAsStream("/NHNAPIGatewayKey.properties");
            if (in == null) {
                return new Signature(null);
            }
            try {
                Properties p = new Properties();
                p.load(in);
                return new Signature(p.isEmpty() ? null : (String) p.elements().nextElement());
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new Signature(null);
        }
    }

    /** True when the key is unknown (nothing to check) or msgpad/md match the URL. */
    boolean verify(ApiRequest request) throws Exception {
        if (key == null) {
            return true;
        }
        String query = request.rawQuery();
        if (query == null) {
            return false;
        }
        int at = query.lastIndexOf("msgpad=");
        if (at < 0 || (at > 0 && query.charAt(at - 1) != '&')) {
            return false;
        }
        String msgpad = request.param("msgpad");
        String md = request.param("md");
        if (msgpad == null || md == null) {
            return false;
        }
        String unsigned = request.path() + (at == 0 ? "" : "?" + query.substring(0, at - 1));
        String url = request.baseUrl() + unsigned;
        String input = url.substring(0, Math.min(255, url.length())) + msgpad;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
        byte[] sig = mac.doFinal(input.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : sig) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(URLDecoder.decode(md, "UTF-8"));
    }
}
