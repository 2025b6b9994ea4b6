/*
 * Backs SearchHistoryCacheModel with a row of the Realm table "class_SearchHistoryCacheModel", so
 * property reads and writes go straight to the database, not to fields of the object. Each
 * accessor first calls realm.checkIfValid() on the inherited realm, then looks up the column index
 * in the static Realm.columnIndices map by class name and field name, and reads or writes the
 * inherited row. The static initTable and validateTable create the nine-column table or check an
 * existing one against the same names and types. equals and hashCode identify a proxy by realm
 * path, table name and row index, not by stored values.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.search.SearchHistoryCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryCacheModelRealmProxy extends SearchHistoryCacheModel {

    @Override
    public String getId() {
        // Runs before every column access in this class, so an unusable Realm is rejected before
        // the row is touched.
        realm.checkIfValid();
        // The outer key is the class name "SearchHistoryCacheModel", not the table name with its
        // class_ prefix; both keys must match those registered in Realm.columnIndices.
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchHistoryCacheModel").get("id"));
    }

    @Override
    public void setId(String value) {
        realm.checkIfValid();
        // The value is written to the database row at once; Realm only accepts such a write inside
        // a write transaction on this Realm.
        row.setString(Realm.columnIndices.get("SearchHistoryCacheModel").get("id"), (String) value);
    }

    @Override
    public int getHistoryType() {
        realm.checkIfValid();
        // historyType lives in an INTEGER column read as long; the cast keeps the low 32 bits,
        // which round-trips exactly for any value stored through setHistoryType, because that
        // setter widens an int.
        return (int) row.getLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("historyType"));
    }

    @Override
    public void setHistoryType(int value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("historyType"), (long) value);
    }

    @Override
    public Date getUpdateYmdt() {
        realm.checkIfValid();
        // updateYmdt uses a DATE column, so it goes through getDate and setDate rather than the
        // integer accessors.
        return (java.util.Date) row.getDate(Realm.columnIndices.get("SearchHistoryCacheModel").get("updateYmdt"));
    }

    @Override
    public void setUpdateYmdt(Date value) {
        realm.checkIfValid();
        row.setDate(Realm.columnIndices.get("SearchHistoryCacheModel").get("updateYmdt"), (Date) value);
    }

    @Override
    public String getBody() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchHistoryCacheModel").get("body"));
    }

    @Override
    public void setBody(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchHistoryCacheModel").get("body"), (String) value);
    }

    @Override
    public long getMemberNo() {
        realm.checkIfValid();
        // memberNo, albumNo and postNo are long properties, so they map one to one onto INTEGER
        // columns with no narrowing.
        return (long) row.getLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("memberNo"));
    }

    @Override
    public void setMemberNo(long value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("memberNo"), (long) value);
    }

    @Override
    public String getImageUrl() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchHistoryCacheModel").get("imageUrl"));
    }

    @Override
    public void setImageUrl(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchHistoryCacheModel").get("imageUrl"), (String) value);
    }

    @Override
    public long getAlbumNo() {
        realm.checkIfValid();
        return (long) row.getLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("albumNo"));
    }

    @Override
    public void setAlbumNo(long value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("albumNo"), (long) value);
    }

    @Override
    public int getProfileManageType() {
        realm.checkIfValid();
        // profileManageType, like historyType, is an int narrowed from the stored long.
        return (int) row.getLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("profileManageType"));
    }

    @Override
    public void setProfileManageType(int value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("profileManageType"), (long) value);
    }

    @Override
    public long getPostNo() {
        realm.checkIfValid();
        return (long) row.getLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("postNo"));
    }

    @Override
    public void setPostNo(long value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchHistoryCacheModel").get("postNo"), (long) value);
    }

    /**
     * Creates the table on first use and returns it; an existing table is returned as is, with no
     * check of its columns, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        // When hasTable reports the table missing, getTable is relied on to create an empty table,
        // which the addColumn calls then fill.
        if (!transaction.hasTable("class_SearchHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchHistoryCacheModel");
            // The order of these calls fixes the column indexes: id is 0, historyType 1, and so on
            // up to postNo at 8, the same order getFieldNames returns.
            table.addColumn(ColumnType.STRING, "id");
            table.addColumn(ColumnType.INTEGER, "historyType");
            table.addColumn(ColumnType.DATE, "updateYmdt");
            table.addColumn(ColumnType.STRING, "body");
            table.addColumn(ColumnType.INTEGER, "memberNo");
            table.addColumn(ColumnType.STRING, "imageUrl");
            table.addColumn(ColumnType.INTEGER, "albumNo");
            table.addColumn(ColumnType.INTEGER, "profileManageType");
            table.addColumn(ColumnType.INTEGER, "postNo");
            return table;
        }
        return transaction.getTable("class_SearchHistoryCacheModel");
    }

    /**
     * Checks an existing table against the schema from initTable and throws IllegalStateException
     * at the first mismatch; when the table does not exist it does nothing.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (transaction.hasTable("class_SearchHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchHistoryCacheModel");
            // Exactly nine columns are required, so an extra column fails just as a missing one
            // does.
            if (table.getColumnCount() != 9)
                throw new IllegalStateException("Column count does not match");
            // Names and types are gathered into a map so the checks below don't depend on
            // position: a table with its columns in another order still passes, but two columns
            // sharing a name collapse into one entry, and then some required name is reported
            // missing.
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 9; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }
            if (!columnTypes.containsKey("id")) {
                throw new IllegalStateException("Missing column 'id'");
            }
            if (columnTypes.get("id") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'id'");
            }
            if (!columnTypes.containsKey("historyType")) {
                throw new IllegalStateException("Missing column 'historyType'");
            }
            if (columnTypes.get("historyType") != ColumnType.INTEGER) {
                // Both int and long properties need INTEGER; only the Java type named in the
                // message differs.
                throw new IllegalStateException("Invalid type 'int' for column 'historyType'");
            }
            if (!columnTypes.containsKey("updateYmdt")) {
                throw new IllegalStateException("Missing column 'updateYmdt'");
            }
            if (columnTypes.get("updateYmdt") != ColumnType.DATE) {
                throw new IllegalStateException("Invalid type 'Date' for column 'updateYmdt'");
            }
            if (!columnTypes.containsKey("body")) {
                throw new IllegalStateException("Missing column 'body'");
            }
            if (columnTypes.get("body") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'body'");
            }
            if (!columnTypes.containsKey("memberNo")) {
                throw new IllegalStateException("Missing column 'memberNo'");
            }
            if (columnTypes.get("memberNo") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'long' for column 'memberNo'");
            }
            if (!columnTypes.containsKey("imageUrl")) {
                throw new IllegalStateException("Missing column 'imageUrl'");
            }
            if (columnTypes.get("imageUrl") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'imageUrl'");
            }
            if (!columnTypes.containsKey("albumNo")) {
                throw new IllegalStateException("Missing column 'albumNo'");
            }
            if (columnTypes.get("albumNo") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'long' for column 'albumNo'");
            }
            if (!columnTypes.containsKey("profileManageType")) {
                throw new IllegalStateException("Missing column 'profileManageType'");
            }
            if (columnTypes.get("profileManageType") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'profileManageType'");
            }
            if (!columnTypes.containsKey("postNo")) {
                throw new IllegalStateException("Missing column 'postNo'");
            }
            if (columnTypes.get("postNo") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'long' for column 'postNo'");
            }
        }
    }

    /**
     * Lists the persisted property names in the same order as the columns created by initTable.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("id", "historyType", "updateYmdt", "body", "memberNo", "imageUrl", "albumNo", "profileManageType", "postNo");
    }

    @Override
    public String toString() {
        // Builds text like SearchHistoryCacheModel = [{id:abc},{historyType:1},...] through the
        // getters, so it reads from the database and throws just as they do on an unusable Realm;
        // a null string or date appears as null.
        StringBuilder stringBuilder = new StringBuilder("SearchHistoryCacheModel = [");
        stringBuilder.append("{id:");
        stringBuilder.append(getId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{historyType:");
        stringBuilder.append(getHistoryType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updateYmdt:");
        stringBuilder.append(getUpdateYmdt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{body:");
        stringBuilder.append(getBody());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{memberNo:");
        stringBuilder.append(getMemberNo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imageUrl:");
        stringBuilder.append(getImageUrl());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{albumNo:");
        stringBuilder.append(getAlbumNo());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{profileManageType:");
        stringBuilder.append(getProfileManageType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{postNo:");
        stringBuilder.append(getPostNo());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash comes from where the row lives, not from its values, so setter writes never
        // change it and two proxies on the same row of the same Realm file hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Usual 17 and 31 combination; a null path or table name adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its high and low halves: index 5 gives 5,
        // and index 2^32 + 5 gives 1 XOR 5 = 4.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once, skipping the path and table lookups.
        if (this == o) return true;
        // The getClass comparison means only another proxy of exactly this class can match; a
        // plain SearchHistoryCacheModel with equal values is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        SearchHistoryCacheModelRealmProxy aSearchHistoryCacheModel = (SearchHistoryCacheModelRealmProxy)o;

        String path1 = realm.getPath();
        String path2 = aSearchHistoryCacheModel.realm.getPath();
        // Null-safe comparison: two null paths count as equal, one null and one not as different.
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;

        String tableName1 = row.getTable().getName();
        String tableName2 = aSearchHistoryCacheModel.row.getTable().getName();
        if (tableName1 != null ? !tableName1.equals(tableName2) : tableName2 != null) return false;

        // With path and table equal, the row index alone decides, the same three inputs hashCode
        // uses, so equal proxies always share a hash.
        if (row.getIndex() != aSearchHistoryCacheModel.row.getIndex()) return false;

        return true;
    }

}
