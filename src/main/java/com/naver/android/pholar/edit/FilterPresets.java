/*
 * Fixed, ordered table of 19 photo filter items, each carrying the label whose prefix
 * BaseFilterActivity.setFilterBackground matches. FilterEngine.renderFilteredBitmap indexes it
 * with PicPostInfo.filterIndex, so reordering changes which filter an existing index selects.
 * Index 0 is the one entry for which the engine applies auto level and white balance.
 */
package com.naver.android.pholar.edit;

import io.renravik.lib.unified.filter.UnifiedFilterItem;

public class FilterPresets
{
    public static final UnifiedFilterItem[] presets;

    static
    {
        // setLabel is called on shared item constants when this class initializes, and its return
        // value is what goes into the array; ThumbnailFilterPresets gives ORIGINAL and BW2 the
        // same labels.
        presets = new UnifiedFilterItem[]
                {
                        UnifiedFilterItem.ORIGINAL.setLabel("Original"),

                        // Food
                        UnifiedFilterItem.FOOD1.setLabel("Sweet 1"),
                        UnifiedFilterItem.FOOD2.setLabel("Sweet 2"),
                        UnifiedFilterItem.FOOD3.setLabel("Sweet 3"),
                        UnifiedFilterItem.FOOD4.setLabel("Sweet 4"),

                        // Analog
                        UnifiedFilterItem.ANALOG1.setLabel("Analog 1"),
                        UnifiedFilterItem.ANALOG2.setLabel("Analog 2"),
                        UnifiedFilterItem.ANALOG3.setLabel("Analog 3"),
                        UnifiedFilterItem.ANALOG4.setLabel("Analog 4"),
                        UnifiedFilterItem.ANALOG5.setLabel("Analog 5"),
                        UnifiedFilterItem.ANALOG6.setLabel("Analog 6"),

                        // Selfie
                        UnifiedFilterItem.SELFIE1.setLabel("Selfie 1"),
                        UnifiedFilterItem.SELFIE2.setLabel("Selfie 2"),
                        UnifiedFilterItem.SELFIE3.setLabel("Selfie 3"),

                        // Nature
                        UnifiedFilterItem.NATURE1.setLabel("Fresh 1"),
                        UnifiedFilterItem.NATURE2.setLabel("Fresh 2"),

						// Loopic
                    	UnifiedFilterItem.LOOPIC2.setLabel("Polar"),
                    	
                        UnifiedFilterItem.BW2.setLabel("B&W"),
                        UnifiedFilterItem.MANGAFDOG.setLabel("Cartoon"),
                };
    }
}
