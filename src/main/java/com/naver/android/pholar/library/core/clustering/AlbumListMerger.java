package com.naver.android.pholar.library.core.clustering;

import com.naver.android.pholar.library.location.LocationAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the located albums and the albums without a location into one list: located first, in
 * their given order, then the others.
 */
public class AlbumListMerger {
    private final List<LocationAlbum> locatedAlbums;
    private final List<LocationAlbum> unlocatedAlbums;

    public AlbumListMerger(List<LocationAlbum> locatedAlbums, List<LocationAlbum> unlocatedAlbums) {
        this.locatedAlbums = locatedAlbums;
        this.unlocatedAlbums = unlocatedAlbums;
    }

    public List<LocationAlbum> merge() {
        List<LocationAlbum> merged = new ArrayList<>(locatedAlbums);
        merged.addAll(unlocatedAlbums);
        return merged;
    }
}
