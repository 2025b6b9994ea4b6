package com.naver.android.pholar.locationgallery;

import android.util.Base64;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs Google Static Maps requests made with the premium client id: the path and query are signed
 * with HMAC-SHA1 under the client's URL-safe Base64 private key, and the signature is appended as
 * the last parameter.
 */
public class StaticMapUrlHelper {

    private static final String PRIVATE_KEY = "YOUR_GME_PRIVATE_KEY";

    /**
     * Returns the path and query of the full URL with "&signature=..." appended, without scheme
     * and host; the caller prefixes the host again.
     */
    public static String signedPath(String url) {
        try {
            URL parsed = new URL(url);
            String resource = parsed.getPath() + '?' + parsed.getQuery();

            byte[] key = Base64.decode(PRIVATE_KEY, Base64.URL_SAFE);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] signature = mac.doFinal(resource.getBytes());

            return resource + "&signature=" + Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
