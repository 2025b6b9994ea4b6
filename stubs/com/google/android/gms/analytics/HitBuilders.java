// Stand-in for Google Analytics' HitBuilders (com.google.android.gms:play-services-analytics is not
// served on Maven Central; the app called it through an obfuscated name). Builds a plain map for
// the stand-in Tracker.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "screenview");
            return hit;
        }
    }
}
