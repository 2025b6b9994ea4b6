/*
 * Checks the static map URL signing. signedPath drops the scheme and host, signs the remaining
 * path and query with HMAC-SHA1, and appends the URL-safe Base64 signature as the last parameter.
 * The URL builder's output must end with exactly that signed suffix.
 */
package com.naver.android.pholar.locationgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.android.pholar.api.PholarApiUrls;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The static map URL: path and query signed with HMAC-SHA1 under the URL-safe key, signature last. */
@RunWith(RobolectricTestRunner.class)
public class StaticMapUrlHelperTest {

    @Test
    public void signsPathAndQueryWithTheUrlSafeKey() throws Exception {
        String signed = StaticMapUrlHelper.signedPath("http://maps.example/maps/api/staticmap?center=1.5,2.5&size=10x20");

        // The signed resource starts at the path, so the host never enters the HMAC input.
        String resource = "/maps/api/staticmap?center=1.5,2.5&size=10x20";
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is decoded and the signature encoded with the URL-safe Base64 alphabet, matching
        // the helper.
        mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode("YOUR_GME_PRIVATE_KEY"), "HmacSHA1"));
        String signature = Base64.getUrlEncoder().encodeToString(mac.doFinal(resource.getBytes(StandardCharsets.UTF_8)));
        assertEquals(resource + "&signature=" + signature, signed);
    }

    @Test
    public void mapUrlCentresAndMarksThePlaceAndEndsWithItsSignature() {
        String url = PholarApiUrls.googleStaticMapUrl(37.528, 126.934, 720, 504);
        assertTrue(url, url.startsWith("http://maps.googleapis.com/maps/api/staticmap?center=37.528,126.934&markers=color:purple%7C37.528,126.934"));
        assertTrue(url, url.contains("&size=720x504&"));
        // Cuts off the host and the trailing signature, signs what is left again, and expects the
        // same suffix, so the signature covers the centre, the marker and the size.
        String path = url.substring("http://maps.googleapis.com".length(), url.indexOf("&signature="));
        assertEquals(StaticMapUrlHelper.signedPath("http://maps.googleapis.com" + path), url.substring("http://maps.googleapis.com".length()));
    }
}
