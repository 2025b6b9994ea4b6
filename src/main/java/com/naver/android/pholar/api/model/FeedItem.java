package com.naver.android.pholar.api.model;

/**
 * One row of a mixed list: its view type and, for album rows, the album it shows.
 */
public class FeedItem {
    public int viewType;
    public AlbumSummary albumSummary;
}
