/*
 * Splits media items into those with usable coordinates and those without. The first group goes
 * through a map clustering algorithm at the town zoom level, and each cluster becomes a location
 * album; albums are sorted by newest end time. Every item without coordinates goes into a single
 * album made with LocationAlbum.empty(). Both lists are merged once in the constructor, and
 * getClusters returns that fixed result.
 */
package com.naver.android.pholar.library.location;

import com.google.maps.android.clustering.Cluster;
import com.naver.android.pholar.library.LocalMediaItem;
import com.naver.android.pholar.library.core.clustering.TossScale;
import com.naver.android.pholar.util.AttachmentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class LocationClusterer {
    /**
     * Orders albums by end time, latest first, e.g. end times 100, 300, 200 sort as 300, 200, 100.
     */
    private static Comparator<LocationAlbum> NEWEST_FIRST = new Comparator<LocationAlbum>() {
        @Override
        public int compare(LocationAlbum album1, LocationAlbum album2) {
            return Long.valueOf(album2.getEndTime())
                       .compareTo(Long.valueOf(album1.getEndTime()));
        }
    };
    private com.google.maps.android.clustering.algo.Algorithm<LocalMediaItem> clusterer = new com.naver.android.pholar.library.core.clustering.MediaClusterAlgorithm<LocalMediaItem>();
    private List<LocalMediaItem> noLocationItems = new ArrayList<>();
    private List<LocationAlbum> clusters;

    public LocationClusterer(List<LocalMediaItem> items) {
        for (LocalMediaItem item : items) {
            if (isValidLocation(item.getLatitude(), item.getLongitude())) {
                clusterer.addItem(item);
            } else {
                noLocationItems.add(item);
            }
        }

        // Clustering runs once, at the zoom level of the TOWN scale, after all located items have
        // been added.
        Set<? extends Cluster<LocalMediaItem>> clusterSet = clusterer.getClusters(TossScale.TOWN.getGoogleZoomLevel());
        // One reference time is shared by every album, so all item timestamps are computed against
        // the same moment.
        long now = new Date().getTime();

        List<LocationAlbum> albums = buildAlbums(clusterSet, now);
        List<LocationAlbum> noLocationAlbums = buildNoLocationAlbums(now);

        clusters = new com.naver.android.pholar.library.core.clustering.AlbumListMerger(albums, noLocationAlbums).merge();
    }

    public List<LocationAlbum> getClusters() {
        return clusters;
    }

    public boolean isValidLocation(double latitude, double longitude) {
        // Exactly (0, 0) counts as no location, so such items go to the no-location album instead
        // of being clustered.
        if (Double.compare(latitude, 0d) == 0 && Double.compare(longitude, 0d) == 0) {
            return false;
        }

        // If these conditions fail, we have invalid latLng, so the item is not clustered
        return -90 <= latitude && latitude <= 90 && -180 <= longitude && longitude <= 180;
    }

    private List<LocationAlbum> buildAlbums(Set<? extends Cluster<LocalMediaItem>> clusterSet, long now) {
        List<LocationAlbum> loclationList = new ArrayList<>();

        for (Cluster<LocalMediaItem> cluster : clusterSet) {
            loclationList.add(createAlbum(cluster, now));
        }

        Collections.sort(loclationList, NEWEST_FIRST);
        return loclationList;
    }

    private List<LocationAlbum> buildNoLocationAlbums(long now) {
        // Returns an empty list when every item had valid coordinates, so no empty album is
        // created.
        if (AttachmentUtils.isEmpty(noLocationItems)) {
            return Collections.emptyList();
        }

        List<LocationAlbum> albums = new ArrayList<>();

        // All items without coordinates share one album, whatever their dates.
        albums.add(createAlbumFromItems(noLocationItems, now));

        return albums;
    }

    private LocationAlbum createAlbum(Cluster<LocalMediaItem> cluster, long now) {
        LocationAlbum locationAlbum = new LocationAlbum(cluster.getPosition());
        locationAlbum.addItems(cluster.getItems(), now);

        return locationAlbum;
    }

    private LocationAlbum createAlbumFromItems(List<LocalMediaItem> items, long now) {
        LocationAlbum locationAlbum = LocationAlbum.empty();
        locationAlbum.addItems(items, now);

        return locationAlbum;
    }
}
