/*
 * Backs a tag history entry with a two-column Realm table, sending each property read and write to
 * the row through column indices looked up by class and field name. initTable creates the id and
 * tagHistory string columns when the table is absent. validateTable rejects an existing table
 * whose columns differ, and getFieldNames lists the same two names in the same order. Equality and
 * hashing depend on the realm path, table name and row index.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.TagHistoryCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagHistoryCacheModelRealmProxy extends TagHistoryCacheModel {

    /**
     * Like every accessor here, this checks the realm first and then looks up the "id" index under
     * "TagHistoryCacheModel" on each call.
     */
    @Override
    public String getId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("TagHistoryCacheModel").get("id"));
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("TagHistoryCacheModel").get("id"), value);
    }

    @Override
    public String getTagHistory() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("TagHistoryCacheModel").get("tagHistory"));
    }

    /**
     * Writes straight to the row; the object keeps no separate copy of the value.
     */
    @Override
    public void setTagHistory(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("TagHistoryCacheModel").get("tagHistory"), value);
    }

    /**
     * Returns an existing table unchanged, so column changes to an old table are caught only by
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_TagHistoryCacheModel")) {
            Table table = transaction.getTable("class_TagHistoryCacheModel");
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.STRING, "tagHistory");
            return table;
        }
        return transaction.getTable("class_TagHistoryCacheModel");
    }

    /**
     * Returns silently when the table is absent. Otherwise it throws IllegalStateException on a
     * wrong column count, a missing name or a non-STRING type.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(transaction.hasTable("class_TagHistoryCacheModel")) {
            Table table = transaction.getTable("class_TagHistoryCacheModel");
            if(table.getColumnCount() != 2) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Reads exactly two columns, which the count check above guarantees exist.
            for(long i = 0; i < 2; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("id")) {
                throw new IllegalStateException("Missing column 'id'");
            }
            if (columnTypes.get("id") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            }
            if (!columnTypes.containsKey("tagHistory")) {
                throw new IllegalStateException("Missing column 'tagHistory'");
            }
            if (columnTypes.get("tagHistory") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tagHistory'");
            }
        }
    }

    /**
     * Must match the column names and order used in initTable.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("id", "tagHistory");
    }

    @Override
    public String toString() {
        return "TagHistoryCacheModel = [" +
                "{id:" + getId() + "}" +
                "," +
                "{tagHistory:" + getTagHistory() + "}" +
                "]";
    }

    /**
     * Uses the same three values as equals. An index wider than 32 bits is folded by XORing its
     * halves before the int cast.
     */
    @Override
    public int hashCode() {
        int result = 17;
        String realmName = realm.getPath();
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        String tableName = row.getTable().getName();
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        long rowIndex = row.getIndex();
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // Comparing exact classes keeps a plain TagHistoryCacheModel from ever equalling a proxy.
        if(o == null || getClass() != o.getClass()) return false;

        TagHistoryCacheModelRealmProxy aTagHistoryCacheModel = (TagHistoryCacheModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aTagHistoryCacheModel.realm.getPath();
        if(realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aTagHistoryCacheModel.row.getTable().getName();
        if(tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if(row.getIndex() != aTagHistoryCacheModel.row.getIndex()) return false;

        return true;
    }

}
