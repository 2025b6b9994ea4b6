/*
 * Backs a stored search-user history entry with a Realm table row, so every property read or write
 * goes straight to the row instead of a Java field. The getters and setters first check the
 * inherited realm. They then resolve a column index from the shared Realm.columnIndices map by
 * class name and field name. The static initTable, validateTable and getFieldNames describe the
 * same seven columns in the same order, and must be changed together when a field is added or
 * renamed. Identity in equals and hashCode comes from the realm path, table name and row index,
 * not from the stored values.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.search.SearchUserHistoryCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides each accessor of the model so that instances handed out by Realm read and write the
 * underlying row held in the inherited realm and row fields.
 */
public class SearchUserHistoryCacheModelRealmProxy extends SearchUserHistoryCacheModel {

    /**
     * Each getter calls realm.checkIfValid before touching the row and looks up the column index
     * on every call. The index map must already hold an entry for "SearchUserHistoryCacheModel",
     * or the chained get fails.
     */
    @Override
    public long getMemberNo() {
        realm.checkIfValid();
        return row.getLong(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("memberNo"));
    }

    /**
     * Setters write through to the row at once, so any other proxy of the same row sees the value
     * without a separate save step.
     */
    @Override
    public void setMemberNo(long value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("memberNo"), value);
    }

    @Override
    public String getIconUrl() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("iconUrl"));
    }

    @Override
    public void setIconUrl(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("iconUrl"), value);
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("name"));
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("name"), value);
    }

    @Override
    public String getTag() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("tag"));
    }

    @Override
    public void setTag(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("tag"), value);
    }

    @Override
    public String getIntro() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("intro"));
    }

    @Override
    public void setIntro(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("intro"), value);
    }

    @Override
    public String getOfficialYn() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("officialYn"));
    }

    @Override
    public void setOfficialYn(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("officialYn"), value);
    }

    /**
     * Dates live in a DATE column and come back as a java.util.Date read from the row.
     */
    @Override
    public java.util.Date getUpdateYmdt() {
        realm.checkIfValid();
        return (java.util.Date) row.getDate(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("updateYmdt"));
    }

    @Override
    public void setUpdateYmdt(java.util.Date value) {
        realm.checkIfValid();
        row.setDate(Realm.columnIndices.get("SearchUserHistoryCacheModel").get("updateYmdt"), value);
    }

    /**
     * Creates the table and its columns on first use, and otherwise returns the existing table
     * untouched. An older table with different columns is therefore left for validateTable to
     * reject.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_SearchUserHistoryCacheModel")) {
            // getTable is relied on here to hand back a new, empty table; the columns are then
            // added in the order getFieldNames lists.
            Table table = transaction.getTable("class_SearchUserHistoryCacheModel");
            table.addColumn(ColumnType.INTEGER, "memberNo");
            table.addColumn(ColumnType.STRING, "iconUrl");
            table.addColumn(ColumnType.STRING, "name");
            table.addColumn(ColumnType.STRING, "tag");
            table.addColumn(ColumnType.STRING, "intro");
            table.addColumn(ColumnType.STRING, "officialYn");
            table.addColumn(ColumnType.DATE, "updateYmdt");
            return table;
        }
        return transaction.getTable("class_SearchUserHistoryCacheModel");
    }

    /**
     * Checks an existing table against the seven expected columns and throws IllegalStateException
     * on the first mismatch. If the table does not exist yet, it returns without checking
     * anything.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if(transaction.hasTable("class_SearchUserHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchUserHistoryCacheModel");
            // The count must match exactly, so a table with an extra column fails even when all
            // seven expected ones are present.
            if(table.getColumnCount() != 7) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // Maps column names to their types so the checks below do not depend on column
            // position. A duplicated name would collapse into one entry and then show up as a
            // missing column.
            for(long i = 0; i < 7; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("memberNo")) {
                throw new IllegalStateException("Missing column 'memberNo'");
            }
            // The message names the Java type long, but it fires whenever the stored type is
            // anything other than INTEGER.
            if (columnTypes.get("memberNo") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'long' for column 'memberNo'");
            }
            if (!columnTypes.containsKey("iconUrl")) {
                throw new IllegalStateException("Missing column 'iconUrl'");
            }
            if (columnTypes.get("iconUrl") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'iconUrl'");
            }
            if (!columnTypes.containsKey("name")) {
                throw new IllegalStateException("Missing column 'name'");
            }
            if (columnTypes.get("name") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'name'");
            }
            if (!columnTypes.containsKey("tag")) {
                throw new IllegalStateException("Missing column 'tag'");
            }
            if (columnTypes.get("tag") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tag'");
            }
            if (!columnTypes.containsKey("intro")) {
                throw new IllegalStateException("Missing column 'intro'");
            }
            if (columnTypes.get("intro") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'intro'");
            }
            if (!columnTypes.containsKey("officialYn")) {
                throw new IllegalStateException("Missing column 'officialYn'");
            }
            if (columnTypes.get("officialYn") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'officialYn'");
            }
            if (!columnTypes.containsKey("updateYmdt")) {
                throw new IllegalStateException("Missing column 'updateYmdt'");
            }
            if (columnTypes.get("updateYmdt") != ColumnType.DATE) {
                throw new IllegalStateException("Invalid type 'Date' for column 'updateYmdt'");
            }
        }
    }

    /**
     * Lists the same seven names, in the same order, as the columns added in initTable.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("memberNo", "iconUrl", "name", "tag", "intro", "officialYn", "updateYmdt");
    }

    /**
     * Calls every getter, so it is subject to the same validity check. A null string or date is
     * rendered as the text null by string concatenation.
     */
    @Override
    public String toString() {
        return "SearchUserHistoryCacheModel = [" +
                "{memberNo:" + getMemberNo() + "}" +
                "," +
                "{iconUrl:" + getIconUrl() + "}" +
                "," +
                "{name:" + getName() + "}" +
                "," +
                "{tag:" + getTag() + "}" +
                "," +
                "{intro:" + getIntro() + "}" +
                "," +
                "{officialYn:" + getOfficialYn() + "}" +
                "," +
                "{updateYmdt:" + getUpdateYmdt() + "}" +
                "]";
    }

    /**
     * Combines the realm path, table name and row index with the usual 17 and 31 multipliers.
     * These are the same values equals compares, so equal proxies hash alike.
     */
    @Override
    public int hashCode() {
        int result = 17;
        String realmName = realm.getPath();
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        String tableName = row.getTable().getName();
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        long rowIndex = row.getIndex();
        // Folds the 64-bit index into an int by XORing its high and low halves. For index 5 this
        // gives 5, while 0x100000001 becomes 0x100000000, which truncates to 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same realm
     * file. This holds even if they are separate objects, and equal field values in different rows
     * do not make them equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        // Comparing exact classes means a plain SearchUserHistoryCacheModel instance, or any other
        // subclass, never equals a proxy.
        if(o == null || getClass() != o.getClass()) return false;

        SearchUserHistoryCacheModelRealmProxy aSearchUserHistoryCacheModel = (SearchUserHistoryCacheModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aSearchUserHistoryCacheModel.realm.getPath();
        if(realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSearchUserHistoryCacheModel.row.getTable().getName();
        if(tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if(row.getIndex() != aSearchUserHistoryCacheModel.row.getIndex()) return false;

        return true;
    }

}
