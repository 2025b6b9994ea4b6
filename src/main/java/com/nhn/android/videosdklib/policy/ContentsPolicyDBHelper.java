/*
 * SQLite open helper for one table: the database is opened with the app context from VideoSDK, and
 * the table name and its creation SQL are supplied by the caller at construction.
 */
package com.nhn.android.videosdklib.policy;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nhn.android.videosdklib.VideoSDK;
import com.nhn.android.videosdklib.util.VideoLog;

class ContentsPolicyDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "ContentsPolicyDBHelper";

    private String mTableName;
    private String mCreateSql;

    public ContentsPolicyDBHelper(String name, int version, String tableName, String createSql) {
        super(VideoSDK.getAppContext(), name, null, version);

        this.mTableName = tableName;
        this.mCreateSql = createSql;
    }

    /**
     * SQL errors are logged rather than rethrown, so a bad create statement leaves the database
     * without its table instead of failing the open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(mCreateSql);
        } catch (SQLException e) {
            VideoLog.logError(TAG, "Database.onCreate - SQLException", e);
        }
    }

    /**
     * Any version change drops the table and recreates it from the stored creation SQL, so
     * existing rows are discarded, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + mTableName);
        } catch (SQLException e) {
            VideoLog.logError(TAG, "ModelDatabase.onUpgrade - SQLException", e);
        }

        onCreate(db);
    }
}
