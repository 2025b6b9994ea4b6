/*
 * Binds a LocationAlbumCacheModel to a row of the class_LocationAlbumCacheModel table:
 * latLngString and displayAddress are stored as string columns of that row, and the getters and
 * setters go straight to it. Every accessor calls checkIfValid on the realm before touching the
 * row and finds the column through Realm.columnIndices by model and field name. initTable and
 * validateTable create or verify the table layout, while equals and hashCode compare rows, not
 * values.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.locationalbum.LocationAlbumCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationAlbumCacheModelRealmProxy extends LocationAlbumCacheModel {


    @Override
    public String getLatLngString() {
        realm.checkIfValid();
        // Each call reads the row again; no value is kept in this proxy.
        return (java.lang.String) row.getString(Realm.columnIndices.get("LocationAlbumCacheModel").get("latLngString"));
    }

    @Override
    public void setLatLngString(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("LocationAlbumCacheModel").get("latLngString"), value);
    }


    @Override
    public String getDisplayAddress() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("LocationAlbumCacheModel").get("displayAddress"));
    }

    @Override
    public void setDisplayAddress(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("LocationAlbumCacheModel").get("displayAddress"), value);
    }


    /**
     * Builds the table only if it is absent, adding latLngString and then displayAddress, which
     * fixes their indices at 0 and 1. If the table already exists, it is returned unchanged and
     * unchecked.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_LocationAlbumCacheModel")) {
            Table table = transaction.getTable("class_LocationAlbumCacheModel");
            table.addColumn(ColumnType.STRING, "latLngString");
            table.addColumn(ColumnType.STRING, "displayAddress");
            return table;
        }
        return transaction.getTable("class_LocationAlbumCacheModel");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(transaction.hasTable("class_LocationAlbumCacheModel")) {
            Table table = transaction.getTable("class_LocationAlbumCacheModel");
            // Any count other than 2 is rejected before names are read, so an extra column fails
            // even when both expected columns are present.
            if(table.getColumnCount() != 2) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Collects name-to-type pairs for both columns, so the checks below ignore column
            // order.
            for(long i = 0; i < 2; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("latLngString")) {
                throw new IllegalStateException("Missing column 'latLngString'");
            }
            if (columnTypes.get("latLngString") != ColumnType.STRING) {
                // The message names the expected Java type, String, not the type that was found.
                throw new IllegalStateException("Invalid type 'String' for column 'latLngString'");
            }
            if (!columnTypes.containsKey("displayAddress")) {
                throw new IllegalStateException("Missing column 'displayAddress'");
            }
            if (columnTypes.get("displayAddress") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'displayAddress'");
            }
        }
    }

    public static List<String> getFieldNames() {
        return Arrays.asList("latLngString", "displayAddress");
    }

    @Override
    public String toString() {
        // Built from the getters, so each field read repeats the realm check; a null field prints
        // as null.
        return "LocationAlbumCacheModel = [" +
                "{latLngString:" + getLatLngString() +
                "},{displayAddress:" + getDisplayAddress() +
                "}" +
                "]";
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Combines realm path, table name and row index, with each null name counting as 0. Two
        // proxies on the same row therefore hash alike, whatever values they hold.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationAlbumCacheModelRealmProxy aLocationAlbumCacheModel = (LocationAlbumCacheModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aLocationAlbumCacheModel.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aLocationAlbumCacheModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        long rowIndex = row.getIndex();
        long otherRowIndex = aLocationAlbumCacheModel.row.getIndex();
        // Both proxies must also sit at the same row index; the stored field values are never
        // compared.
        if (rowIndex != otherRowIndex) return false;

        return true;
    }
}
