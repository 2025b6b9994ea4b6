/*
 * Three-entry filter table (Original, Misty, B&W) with index 0 again the Original item; "Misty"
 * matches the misty prefix in setFilterBackground.
 */
package com.naver.android.pholar.edit;

import io.renravik.lib.unified.filter.UnifiedFilterItem;

public class ThumbnailFilterPresets
{
    public static final UnifiedFilterItem[] presets;

    static
    {
        presets = new UnifiedFilterItem[]
                {
                        UnifiedFilterItem.ORIGINAL.setLabel("Original"),

            			// Loopic1
                    	UnifiedFilterItem.LOOPIC1.setLabel("Misty"),

                        UnifiedFilterItem.BW2.setLabel("B&W"),
                };
    }
}
