/*
 * Holds one location album: its coordinates, whether they are real, its items sorted newest first,
 * a lazily filled address and the time span of the items. Times are derived from item timestamps
 * computed against a reference time passed to addItems.
 */
package com.naver.android.pholar.library.location;

import com.google.android.gms.maps.model.LatLng;
import com.naver.android.pholar.library.LocalMediaItem;
import com.naver.android.pholar.util.AttachmentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocationAlbum {
    private final LatLng location;
    /**
     * False only for albums made by empty(), whose (0, 0) location stands for "no location".
     */
    private final boolean hasLocation;
    private List<LocalMediaItem> items;
    private String address;
    private long startTime;
    private long endTime;

    private LocationAlbum(LatLng location, boolean hasLocation) {
        this.location = location;
        this.hasLocation = hasLocation;
        this.items = new ArrayList<>();
    }

    public LocationAlbum(LatLng location) {
        this(location, true);
    }

    /**
     * Builds the album for items without coordinates; callers must check isLocated before using
     * its location.
     */
    public static LocationAlbum empty() {
        return new LocationAlbum(new LatLng(0, 0), false);
    }

    public void addItems(Collection<LocalMediaItem> items, final long sameDayTime) {
        this.items.addAll(items);

        // Re-sorts the whole list, old and new items together, by descending timestamp, so the
        // newest item is always first.
        Collections.sort(this.items, new Comparator<LocalMediaItem>() {
            @Override
            public int compare(LocalMediaItem item1, LocalMediaItem item2) {
                return Long.valueOf(item2.getTimestamp(sameDayTime)).compareTo(Long.valueOf(item1.getTimestamp(sameDayTime)));
            }
        });

        // When the list stays empty, start and end keep their previous values, which are 0 on a
        // new album.
        if (AttachmentUtils.isNotEmpty(this.items)) {
            LocalMediaItem startItem = this.items.get(0);
            LocalMediaItem endItem = this.items.get(this.items.size() - 1);

            // With sorted timestamps 300, 200, 100, endTime becomes 300 and startTime 100.
            this.endTime = startItem.getTimestamp(sameDayTime);
            this.startTime = endItem.getTimestamp(sameDayTime);
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public List<LocalMediaItem> getItems() {
        return items;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isLocated() {
        return hasLocation;
    }
}
