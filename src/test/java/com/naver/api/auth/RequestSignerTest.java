/*
 * Checks RequestSigner's URL signing: the signed URL must end in msgpad, a millisecond timestamp,
 * followed by md, the URL-encoded hex HMAC-SHA1 under the key of the URL with the timestamp's
 * digits appended. The expected MAC is recomputed here with javax.crypto so the two can be
 * compared. A second test checks that a long URL is cut to 255 characters before the timestamp is
 * added to the signing input.
 */
package com.naver.api.auth;

import org.junit.Test;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestSignerTest {
    /**
     * Group 1 is the URL as given, group 2 the msgpad digits and group 3 the still-encoded md;
     * msgpad has to come right before md, and md has to end the URL.
     */
    private static final Pattern SIGNED = Pattern.compile("(.*)[?&]msgpad=(\\d+)&md=([^&]+)$");

    /**
     * Writes each MAC byte as two lower-case hex digits, so a 20-byte HMAC-SHA1 gives 40
     * characters; getBytes uses the platform charset, which is enough for these ASCII inputs.
     */
    private static String hmacHex(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void signsTheUrlAndTimestampWithTheKey() throws Exception {
        Mac mac = RequestSigner.createMac("secret");
        long before = System.currentTimeMillis();

        String plain = RequestSigner.signWithTimestamp(mac, "https://api.example/a/b.json", 0);
        Matcher m = SIGNED.matcher(plain);
        assertTrue(plain, m.matches());
        assertEquals("https://api.example/a/b.json", m.group(1));
        assertTrue(plain.startsWith("https://api.example/a/b.json?msgpad="));
        long msgpad = Long.parseLong(m.group(2));
        // The timestamp is read during the call, so with a tolerance of 0 it must lie between the
        // clock readings taken before and after.
        assertTrue(msgpad >= before && msgpad <= System.currentTimeMillis());
        // The signed data is the URL followed directly by the timestamp digits with no separator,
        // e.g. ".../b.json" + "123" for a timestamp of 123.
        assertEquals(hmacHex("secret", "https://api.example/a/b.json" + m.group(2)), URLDecoder.decode(m.group(3), "utf-8"));

        // A query already there is kept and signed with the rest; the tolerance shifts the timestamp.
        String withQuery = RequestSigner.signWithTimestamp(mac, "https://api.example/c.json?x=1", 60000);
        m = SIGNED.matcher(withQuery);
        assertTrue(withQuery, m.matches());
        assertTrue(withQuery.contains("c.json?x=1&msgpad="));
        // Only a lower bound can be checked because the clock moves on; a tolerance of 60000 puts
        // msgpad at least one minute past the earlier reading.
        assertTrue(Long.parseLong(m.group(2)) >= before + 60000);
        assertEquals(hmacHex("secret", "https://api.example/c.json?x=1" + m.group(2)), URLDecoder.decode(m.group(3), "utf-8"));
    }

    @Test
    public void signsOnlyTheFirst255CharactersOfALongUrl() {
        // Padding with x up to 300 characters makes the URL longer than the 255-character limit.
        StringBuilder url = new StringBuilder("https://api.example/long.json?q=");
        while (url.length() < 300) {
            url.append('x');
        }
        // The URL is cut to its first 255 characters and the timestamp text is appended unchanged,
        // so with "123" the input is 258 characters long.
        assertEquals(url.substring(0, 255) + "123", RequestSigner.buildSigningInput(url.toString(), "123"));
    }
}
