/*
 * Converts the cursor's current row into one object; CursorTemplate drops any null result.
 */
package com.naver.android.pholar.library;

import android.database.Cursor;

public interface CursorRowMapper<T> {
    T mapRow(Cursor cursor);
}
