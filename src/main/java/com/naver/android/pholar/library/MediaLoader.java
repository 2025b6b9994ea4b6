/*
 * Loads local photos and videos from the MediaStore and can merge them into one time-ordered list.
 * Each query returns a cursor sorted by date taken, newest first. CursorTemplate maps that cursor
 * row by row into LocalImage or LocalVideo objects and then closes it. groupByDate turns such a
 * list into date-labelled sections that record where each section starts and how many items it
 * holds.
 */
package com.naver.android.pholar.library;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {
    
    final ContentResolver contentResolver;
    private final CursorTemplate template;

    public MediaLoader(Context context) {
        this.contentResolver = context.getContentResolver();
        this.template = new CursorTemplate();
    }

    public CursorTemplate getCursorTemplate() {
        return template;
    }

    private Cursor queryImages() {
        Uri uri = LocalImage.CONTENT_URI;
        String[] projection = LocalImage.PROJECTION;
        // A null selection reads every image row, and DATE_TAKEN DESC puts the newest first.
        return MediaStore.Images.Media.query(contentResolver, uri, projection, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
    }

    private Cursor queryVideos() {
        Uri uri = LocalVideo.CONTENT_URI;
        String[] projection = LocalVideo.PROJECTION;
        return contentResolver.query(uri, projection, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
    }

    /**
     * Images are read before videos, so without sorting all images come before all videos, each
     * group newest first. Sorting merges the two into one timeline.
     */
    public List<LocalMediaItem> queryAll(boolean SortByDate) {
        List<LocalMediaItem> result = new ArrayList<LocalMediaItem>();
        Cursor imageCursor = queryImages();
        result.addAll(getCursorTemplate().readAll(imageCursor, new CursorRowMapper<LocalImage>() {
            @Override
            public LocalImage mapRow(Cursor cursor) {
                return toLocalImage(cursor);
            }
            public LocalImage toLocalImage(Cursor cursor) {
                return LocalImage.fromCursor(cursor);
            }
        }));

        Cursor videoCursor = queryVideos();
        result.addAll(getCursorTemplate().readAll(videoCursor, new CursorRowMapper<LocalVideo>() {
            @Override
            public LocalVideo mapRow(Cursor cursor) {
                return toLocalVideo(cursor);
            }
            public LocalVideo toLocalVideo(Cursor cursor) {
                return LocalVideo.fromCursor(cursor);
            }
        }));
        if(SortByDate) {
            sortByDateTaken(result);
        }
        return result;
    }

    /**
     * Keys are localized date strings, and the LinkedHashMap keeps them in first-seen order. Each
     * Bundle holds the index of the first item with that date and how many items share the date.
     * Example: dates A, A, B give A position 0 with count 2, and B position 2 with count 1. The
     * sections are contiguous only when the input is already sorted by date.
     */
    Map<String, Bundle> groupByDate(Context context, List<LocalMediaItem> sourceItems) {
        final Map<String, Bundle> result = new LinkedHashMap<>();
        for (int i = 0; i < sourceItems.size(); i++) {
            LocalMediaItem mediaItem = sourceItems.get(i);
            String key = DateUtils.formatDateTime(context, mediaItem.getTimestamp(), DateUtils.FORMAT_SHOW_DATE);
            if (! result.containsKey(key)) {
                Bundle value = new Bundle();
                value.putInt("position", i);
                value.putInt("subItemCount", 1);
                result.put(key, value);
            } else {
                Bundle bundle = result.get(key);
                int subItemCount = bundle.getInt("subItemCount");
                bundle.putInt("subItemCount", ++subItemCount);
            }
        }
        return result;
    }

    private void sortByDateTaken(List<LocalMediaItem> sourceItems) {
        // now is captured once, so every comparison during the sort uses the same reference time.
        Date currentDate = Calendar.getInstance().getTime();
        final long now = currentDate.getTime();
        // Newest first
        Collections.sort(sourceItems, new Comparator<LocalMediaItem>() {
            @Override
            public int compare(LocalMediaItem one, LocalMediaItem other) {
                Long t1 = one.getSortTime(now);
                Long t2 = other.getSortTime(now);
                // Comparing t2 to t1 reverses the natural order, which gives a descending sort.
                return t2.compareTo(t1);
            }
        });
    }
}
