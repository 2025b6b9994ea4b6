package com.naver.android.pholar.library.core.clustering;

/**
 * Map scales used to group media by place, each with the Google Maps zoom level it clusters at.
 */
public enum TossScale {
    /** A neighbourhood: items within a few kilometres fall into one cluster. */
    TOWN(12);

    private final int googleZoomLevel;

    TossScale(int googleZoomLevel) {
        this.googleZoomLevel = googleZoomLevel;
    }

    public int getGoogleZoomLevel() {
        return googleZoomLevel;
    }
}
