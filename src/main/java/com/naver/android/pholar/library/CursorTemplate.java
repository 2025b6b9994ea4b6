/*
 * Reads every row of a cursor through a mapper into a list, and closes the cursor whether reading
 * succeeds or fails.
 */
package com.naver.android.pholar.library;

import android.database.Cursor;

import com.naver.android.pholar.common.Logger;

import java.util.ArrayList;
import java.util.List;

public class CursorTemplate {

    private static final String logTag = "c";

    /**
     * A null cursor or null mapper yields an empty list. Rows the mapper turns into null are
     * skipped, so the list can be shorter than the cursor.
     */
    public <T> List<T> readAll(Cursor cursor, CursorRowMapper<T> mapper) {
        List<T> result = new ArrayList<T>();
        if (cursor != null && mapper != null) {
            try {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            T row = mapper.mapRow(cursor);
                            if (row != null) {
                                result.add(row);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Logger.logInfoWithThrowable(logTag, "CURSOR TEMPLATE ERROR", e);
                    // Any cursor or mapping error is logged, then rethrown wrapped in
                    // CursorException.
                    throw new CursorException("CURSOR TEMPLATE ERROR", e);
                }
            } catch (Throwable t) {
                // The close below is skipped when an exception propagates, so the cursor is closed
                // here before rethrowing.
                closeCursor(cursor);
                throw t;
            }
        }
        // A non-null cursor is closed here even when the mapper was null.
        closeCursor(cursor);
        return result;
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
