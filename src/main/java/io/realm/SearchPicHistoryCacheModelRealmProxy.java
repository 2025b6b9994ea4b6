/*
 * Maps the tag and updateYmdt properties of SearchPicHistoryCacheModel onto the STRING and DATE
 * columns of the Realm table "class_SearchPicHistoryCacheModel", reading and writing the inherited
 * row directly after realm.checkIfValid(). Column indexes come from Realm.columnIndices, keyed by
 * class name and field name. initTable creates the two-column table when absent, validateTable
 * checks an existing one, and equals and hashCode compare proxies by realm path, table name and
 * row index rather than by tag or date.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.search.SearchPicHistoryCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPicHistoryCacheModelRealmProxy extends SearchPicHistoryCacheModel {

    @Override
    public String getTag() {
        realm.checkIfValid();
        // The key "SearchPicHistoryCacheModel" is the class name; the table name differs by its
        // class_ prefix.
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchPicHistoryCacheModel").get("tag"));
    }

    @Override
    public void setTag(String value) {
        realm.checkIfValid();
        // Goes straight to the stored row, so it needs a write transaction on this Realm.
        row.setString(Realm.columnIndices.get("SearchPicHistoryCacheModel").get("tag"), (String) value);
    }

    @Override
    public Date getUpdateYmdt() {
        realm.checkIfValid();
        return (java.util.Date) row.getDate(Realm.columnIndices.get("SearchPicHistoryCacheModel").get("updateYmdt"));
    }

    @Override
    public void setUpdateYmdt(Date value) {
        realm.checkIfValid();
        row.setDate(Realm.columnIndices.get("SearchPicHistoryCacheModel").get("updateYmdt"), (Date) value);
    }

    /**
     * Adds tag at index 0 and updateYmdt at index 1 only while creating the table; an existing
     * table is returned without looking at its columns.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SearchPicHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchPicHistoryCacheModel");
            table.addColumn(ColumnType.STRING, "tag");
            table.addColumn(ColumnType.DATE, "updateYmdt");
            return table;
        }
        return transaction.getTable("class_SearchPicHistoryCacheModel");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        // A missing table passes without error; only an existing one is checked.
        if (transaction.hasTable("class_SearchPicHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchPicHistoryCacheModel");
            // Exactly two columns are required; the map below then checks names and types
            // regardless of their order.
            if (table.getColumnCount() != 2)
                throw new IllegalStateException("Column count does not match");
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            for (long i = 0; i < 2; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }
            if (!columnTypes.containsKey("tag")) {
                throw new IllegalStateException("Missing column 'tag'");
            }
            if (columnTypes.get("tag") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tag'");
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
     * Same order as the columns added in initTable.
     */
    public static List<String> getFieldNames() {
        return Arrays.asList("tag", "updateYmdt");
    }

    @Override
    public String toString() {
        // Produces SearchPicHistoryCacheModel = [{tag:...},{updateYmdt:...}] through the getters,
        // so it touches the database and fails as they do on an unusable Realm.
        StringBuilder stringBuilder = new StringBuilder("SearchPicHistoryCacheModel = [");
        stringBuilder.append("{tag:");
        stringBuilder.append(getTag());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updateYmdt:");
        stringBuilder.append(getUpdateYmdt());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the row's location, not its tag or date, so updating either field leaves the hash
        // unchanged.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR of the high and low halves folds a 64-bit index into an int; for indexes below 2^32
        // the result is the index itself.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another proxy of exactly this class can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        SearchPicHistoryCacheModelRealmProxy aSearchPicHistoryCacheModel = (SearchPicHistoryCacheModelRealmProxy)o;

        String path1 = realm.getPath();
        String path2 = aSearchPicHistoryCacheModel.realm.getPath();
        if (path1 != null ? !path1.equals(path2) : path2 != null) return false;

        String tableName1 = row.getTable().getName();
        String tableName2 = aSearchPicHistoryCacheModel.row.getTable().getName();
        if (tableName1 != null ? !tableName1.equals(tableName2) : tableName2 != null) return false;

        // The row index decides once path and table match, consistent with hashCode.
        if (row.getIndex() != aSearchPicHistoryCacheModel.row.getIndex()) return false;

        return true;
    }

}
