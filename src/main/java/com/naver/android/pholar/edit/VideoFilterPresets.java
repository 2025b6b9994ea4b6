package com.naver.android.pholar.edit;

import com.nhn.android.videosdklib.FilterType;

/**
 * Lazily created singleton holding an ordered table of 13 video filter presets, each pairing a
 * video SDK FilterType with a display label that need not match the enum name. The table is an
 * instance field, built once when the singleton is created. Index 0 is the unfiltered NONE entry.
 */
public class VideoFilterPresets {
    //
    // member
    //

    private static VideoFilterPresets instance;

    // all presets

    public final VideoFilterPreset[] presets = new VideoFilterPreset[]
            {
                    new VideoFilterPreset(FilterType.NONE, "Original"),
                    new VideoFilterPreset(FilterType.STAR, "Star"),
                    new VideoFilterPreset(FilterType.GREETING, "Pure"),
                    new VideoFilterPreset(FilterType.CHILDREN, "Lamp"),
                    new VideoFilterPreset(FilterType.JUPITER, "Elegant"),
                    new VideoFilterPreset(FilterType.MARS, "Hush"),
                    new VideoFilterPreset(FilterType.ALONE, "Silence"),
                    new VideoFilterPreset(FilterType.THURSDAY, "Reindeer"),
                    new VideoFilterPreset(FilterType.SECRET, "Eskimo"),
                    new VideoFilterPreset(FilterType.PLANET, "Intense"),
                    new VideoFilterPreset(FilterType.BOA, "Aurora"),
                    new VideoFilterPreset(FilterType.LIP, "Glacier"),
                    new VideoFilterPreset(FilterType.DREAM, "Tundra"),
            };

    //
    // getInstance
    //

    public static VideoFilterPresets getInstance() {
        if (instance == null) {
            instance = new VideoFilterPresets();
        }

        return instance;
    }

    /**
     * An inner, non-static class with a private constructor, so only the outer class creates
     * entries.
     */
    public class VideoFilterPreset {
        public FilterType filterType;
        public String label;

        private VideoFilterPreset(FilterType filterType, String label) {
            this.filterType = filterType;
            this.label = label;
        }
    }
}
