/*
 * Maps a HomeTagListCacheModel onto one row of the class_HomeTagListCacheModel table, so its
 * getters and setters read and write that row rather than Java fields. Each accessor calls
 * realm.checkIfValid() first and then resolves its column index through Realm.columnIndices, keyed
 * by model name and then field name. The static initTable builds the table with two string
 * columns, validateTable checks an existing table against that layout, and getFieldNames lists the
 * same names.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.home.HomeTagListCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTagListCacheModelRealmProxy extends HomeTagListCacheModel {

    @Override
    public String getId() {
        realm.checkIfValid();
        // The column index is looked up again on every call rather than kept in this object.
        return (java.lang.String) row.getString(Realm.columnIndices.get("HomeTagListCacheModel").get("id"));
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("HomeTagListCacheModel").get("id"), value);
    }

    @Override
    public String getTagList() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("HomeTagListCacheModel").get("tagList"));
    }

    @Override
    public void setTagList(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("HomeTagListCacheModel").get("tagList"), value);
    }

    /**
     * When hasTable is false, getTable yields the new table and the columns are added in this
     * order, so id gets index 0 and tagList index 1. An existing table is returned without any
     * column check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_HomeTagListCacheModel")) {
            Table table = transaction.getTable("class_HomeTagListCacheModel");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "tagList");
            return table;
        }
        return transaction.getTable("class_HomeTagListCacheModel");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(transaction.hasTable("class_HomeTagListCacheModel")) {
            Table table = transaction.getTable("class_HomeTagListCacheModel");
            // An existing table must have exactly these 2 columns. Names go into a map first, so
            // their order does not matter; only that id and tagList are present and of type
            // STRING. A missing table passes without error.
            if(table.getColumnCount() != 2) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for(long i = 0; i < 2; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("id")) {
                throw new IllegalStateException("Missing column 'id'");
            }
            if (columnTypes.get("id") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            }
            if (!columnTypes.containsKey("tagList")) {
                throw new IllegalStateException("Missing column 'tagList'");
            }
            if (columnTypes.get("tagList") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tagList'");
            }
        }
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("id", "tagList");
    }

    @Override
    public String toString() {
        return "HomeTagListCacheModel = [" +
                "{id:" + getId() +
                "},{tagList:" + getTagList() +
                "}" +
                "]";
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Hashes which row is referenced (realm path, table name, row index) with the usual 17/31
        // scheme, matching equals. Field values are ignored, so setId leaves the hash unchanged.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index by XOR of its upper and lower halves; index 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a plain HomeTagListCacheModel never equals a proxy, even
        // when both hold the same values.
        if (o == null || getClass() != o.getClass()) return false;

        HomeTagListCacheModelRealmProxy aHomeTagListCacheModel = (HomeTagListCacheModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aHomeTagListCacheModel.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aHomeTagListCacheModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        long rowIndex = row.getIndex();
        long otherRowIndex = aHomeTagListCacheModel.row.getIndex();
        if (rowIndex != otherRowIndex) return false;

        return true;
    }
}
