/*
 * Builds the query suffix appended to a thumbnail URL. It picks a size type from the screen width
 * once and caches it in screenTier. For example, a 1080-pixel-wide screen sets tier 7, giving
 * "?type=" plus thumb.for720() plus "&service=pholar".
 */
package com.naver.android.pholar.util;

import com.naver.android.pholar.common.Thumb;

import org.apache.commons.lang3.StringUtils;

public class ThumbUrlBuilder {

    /**
     * 0 means not yet measured; after initScreenTier runs it holds 4 or 7.
     */
    private static int screenTier;

    public static String getThumbUrl(Thumb thumb) {
        return getThumbUrlForHost(thumb, null);
    }

    public static String getThumbUrlForHost(Thumb thumb, String host) {
        if (screenTier == 0) {
            initScreenTier();
        }

        String thumbUrl = "?type=";
        if (StringUtils.isNotBlank(host)) {
            // Only hosts containing that domain start the suffix with & instead of ?.
            thumbUrl = host.contains("dthumb-phinf.pstatic.net") ? "&type=" : "?type=";
        }

        switch (screenTier) {
            case 4:
                thumbUrl += thumb.for480();
                break;
            case 7:
                thumbUrl += thumb.for720();
                break;
            default: break;
        }
        thumbUrl += "&service=pholar";
        return thumbUrl;
    }

    public static void initScreenTier() {
        if (screenTier > 0) {
            return;
        }

        int screenWidth = ScreenUtils.getScreenWidth();
        if (screenWidth < 720) {
            screenTier = 4;  // 480
        } else {
            screenTier = 7;
        }
    }
}
