/*
 * Serializable holder for a page's Open Graph fields plus the time they were fetched, so it can be
 * stored in the file-backed cache.
 */
package com.naver.android.pholar.endpage.ogtag;

import java.io.Serializable;

public class OGTag implements Serializable {
    public String ogImageUrl;
    public String ogTitle;
    public String ogDescription;
    public String ogUrl;
    public long timeStamp;

    /**
     * Lists the four og fields; timeStamp is not included.
     */
    @Override
    public String toString() {
        String str = "ogImageUrl : " + ogImageUrl;
        str += " ogTitle: " + ogTitle;
        str += " ogDescription: " + ogDescription;
        str += " ogUrl: " + ogUrl;

        return str;
    }
}
