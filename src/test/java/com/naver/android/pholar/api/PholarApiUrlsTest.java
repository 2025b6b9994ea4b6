/*
 * Parses URLs from PholarApiUrls.tagPostsUrl with android.net.Uri and checks the scheme, host,
 * path and each query parameter. Because getQueryParameter decodes, a tag of "sea & sky" read back
 * whole shows that the space and the '&' were encoded into one parameter.
 */
package com.naver.android.pholar.api;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** API URLs: the cached secure gateway URL, /pholarApp/pholar/<api>.json, the parameters, the signature. */
@RunWith(RobolectricTestRunner.class)
public class PholarApiUrlsTest {

    @Test
    public void buildsSignedApiUrlsOnTheCachedGateway() {
        // The arguments are tag, page, size, last member number and last post number, as the
        // second URL below shows. The zeros here leave the paging cursor out.
        Uri tag = Uri.parse(PholarApiUrls.tagPostsUrl("sea & sky", 2, 30, 0, 0));
        assertEquals("https", tag.getScheme());
        assertEquals("global.apis.example", tag.getHost());
        assertEquals("/pholarApp/pholar/tagPostsV2.json", tag.getPath());
        assertEquals("sea & sky", tag.getQueryParameter("tag"));
        assertEquals("2", tag.getQueryParameter("page"));
        assertEquals("30", tag.getQueryParameter("size"));
        // The two signature parameters are checked only for presence, not for value.
        assertNotNull(tag.getQueryParameter("msgpad"));
        assertNotNull(tag.getQueryParameter("md"));
        // The paging cursor goes out only when both numbers are positive.
        assertEquals(null, tag.getQueryParameter("lastPostNo"));
        Uri next = Uri.parse(PholarApiUrls.tagPostsUrl("sea", 3, 30, 5, 9));
        assertEquals("5", next.getQueryParameter("lastPostMemberNo"));
        assertEquals("9", next.getQueryParameter("lastPostNo"));
    }
}
