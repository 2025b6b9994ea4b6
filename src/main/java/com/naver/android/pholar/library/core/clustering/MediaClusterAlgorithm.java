package com.naver.android.pholar.library.core.clustering;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * Clusters media items by distance at a given zoom level (the map library's distance-based
 * algorithm).
 */
public class MediaClusterAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
