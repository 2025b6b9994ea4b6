/*
 * Stores a SearchAlbumHistoryCacheModel in a row of the class_SearchAlbumHistoryCacheModel table
 * with nine columns: two long numbers, four strings, two int sizes and a Date. Each getter and
 * setter calls realm.checkIfValid() and then reads or writes its column of the bound row,
 * resolving the index through Realm.columnIndices by model and field name. initTable creates the
 * nine columns, validateTable rejects an existing table whose count, names or types differ, and
 * getFieldNames returns the same names in the same order. equals and hashCode identify the row,
 * not its contents.
 */
package io.realm;

import com.naver.android.pholar.cache.realmcache.search.SearchAlbumHistoryCacheModel;

import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAlbumHistoryCacheModelRealmProxy extends SearchAlbumHistoryCacheModel {

    @Override
    public long getAlbumNo() {
        realm.checkIfValid();
        // albumNo is held in an INTEGER column and read back as a full long, so no range is lost.
        return (long) row.getLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("albumNo"));
    }

    @Override
    public void setAlbumNo(long value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("albumNo"), value);
    }

    @Override
    public long getMemberNo() {
        realm.checkIfValid();
        return (long) row.getLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("memberNo"));
    }

    @Override
    public void setMemberNo(long value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("memberNo"), value);
    }

    @Override
    public String getTitle() {
        realm.checkIfValid();
        // The lookup keys are the model name and the field name, the same strings initTable used
        // when it added the column.
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("title"));
    }

    @Override
    public void setTitle(String value) {
        realm.checkIfValid();
        // Writes go to the row at once; the proxy keeps no copy, so a later getTitle reads this
        // value back from the row.
        row.setString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("title"), value);
    }

    @Override
    public String getCoverUrl() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("coverUrl"));
    }

    @Override
    public void setCoverUrl(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("coverUrl"), value);
    }

    @Override
    public String getTags() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("tags"));
    }

    @Override
    public void setTags(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("tags"), value);
    }

    @Override
    public String getNickname() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("nickname"));
    }

    @Override
    public void setNickname(String value) {
        realm.checkIfValid();
        row.setString(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("nickname"), value);
    }

    @Override
    public int getCoverWidth() {
        realm.checkIfValid();
        // The column is read as a long; setCoverWidth only ever stores an int, so the (int) cast
        // returns unchanged any value written through this proxy.
        return (int) row.getLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("coverWidth"));
    }

    @Override
    public void setCoverWidth(int value) {
        realm.checkIfValid();
        // The int widens to long for the INTEGER column; for example, 1080 is stored as 1080L.
        row.setLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("coverWidth"), value);
    }

    @Override
    public int getCoverHeight() {
        realm.checkIfValid();
        return (int) row.getLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("coverHeight"));
    }

    @Override
    public void setCoverHeight(int value) {
        realm.checkIfValid();
        row.setLong(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("coverHeight"), value);
    }

    @Override
    public Date getUpdateYmdt() {
        realm.checkIfValid();
        return (java.util.Date) row.getDate(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("updateYmdt"));
    }

    @Override
    public void setUpdateYmdt(Date value) {
        realm.checkIfValid();
        row.setDate(Realm.columnIndices.get("SearchAlbumHistoryCacheModel").get("updateYmdt"), value);
    }

    /**
     * Only a missing table gets columns. They are added in this order, giving albumNo index 0 up
     * to updateYmdt index 8, and the int and long fields all share ColumnType.INTEGER. An existing
     * table is returned without checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_SearchAlbumHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchAlbumHistoryCacheModel");
            table.addColumn(ColumnType.INTEGER, "albumNo");
            table.addColumn(ColumnType.INTEGER, "memberNo");
            table.addColumn(ColumnType.STRING, "title");
            table.addColumn(ColumnType.STRING, "coverUrl");
            table.addColumn(ColumnType.STRING, "tags");
            table.addColumn(ColumnType.STRING, "nickname");
            table.addColumn(ColumnType.INTEGER, "coverWidth");
            table.addColumn(ColumnType.INTEGER, "coverHeight");
            table.addColumn(ColumnType.DATE, "updateYmdt");
            return table;
        }
        return transaction.getTable("class_SearchAlbumHistoryCacheModel");
    }

    public static void validateTable(ImplicitTransaction transaction) {
        if(transaction.hasTable("class_SearchAlbumHistoryCacheModel")) {
            Table table = transaction.getTable("class_SearchAlbumHistoryCacheModel");
            // The count must be exactly 9, so a table with an added or dropped column is rejected
            // before any name is looked at. A missing table is not an error here.
            if(table.getColumnCount() != 9) {
                throw new IllegalStateException("Column count does not match");
            }
            Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
            // The loop bound matches the 9 checked above, so every column's name and type goes
            // into the map, and the checks below do not depend on column order.
            for(long i = 0; i < 9; i++) {
                columnTypes.put(table.getColumnName(i), table.getColumnType(i));
            }

            if (!columnTypes.containsKey("albumNo")) {
                throw new IllegalStateException("Missing column 'albumNo'");
            }
            if (columnTypes.get("albumNo") != ColumnType.INTEGER) {
                // The message names the Java type the model expects. Long and int fields both
                // require INTEGER, so the table cannot tell them apart.
                throw new IllegalStateException("Invalid type 'long' for column 'albumNo'");
            }
            if (!columnTypes.containsKey("memberNo")) {
                throw new IllegalStateException("Missing column 'memberNo'");
            }
            if (columnTypes.get("memberNo") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'long' for column 'memberNo'");
            }
            if (!columnTypes.containsKey("title")) {
                throw new IllegalStateException("Missing column 'title'");
            }
            if (columnTypes.get("title") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'title'");
            }
            if (!columnTypes.containsKey("coverUrl")) {
                throw new IllegalStateException("Missing column 'coverUrl'");
            }
            if (columnTypes.get("coverUrl") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'coverUrl'");
            }
            if (!columnTypes.containsKey("tags")) {
                throw new IllegalStateException("Missing column 'tags'");
            }
            if (columnTypes.get("tags") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'tags'");
            }
            if (!columnTypes.containsKey("nickname")) {
                throw new IllegalStateException("Missing column 'nickname'");
            }
            if (columnTypes.get("nickname") != ColumnType.STRING) {
                throw new IllegalStateException("Invalid type 'String' for column 'nickname'");
            }
            if (!columnTypes.containsKey("coverWidth")) {
                throw new IllegalStateException("Missing column 'coverWidth'");
            }
            if (columnTypes.get("coverWidth") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'coverWidth'");
            }
            if (!columnTypes.containsKey("coverHeight")) {
                throw new IllegalStateException("Missing column 'coverHeight'");
            }
            if (columnTypes.get("coverHeight") != ColumnType.INTEGER) {
                throw new IllegalStateException("Invalid type 'int' for column 'coverHeight'");
            }
            if (!columnTypes.containsKey("updateYmdt")) {
                throw new IllegalStateException("Missing column 'updateYmdt'");
            }
            // updateYmdt is the only DATE column and comes last in both initTable and
            // getFieldNames.
            if (columnTypes.get("updateYmdt") != ColumnType.DATE) {
                throw new IllegalStateException("Invalid type 'Date' for column 'updateYmdt'");
            }
        }
    }

    public static List<String> getFieldNames() {
        // Same names, in the same order, as initTable adds them.
        return Arrays.asList("albumNo", "memberNo", "title", "coverUrl", "tags", "nickname", "coverWidth", "coverHeight", "updateYmdt");
    }

    @Override
    public String toString() {
        // Reads all nine fields through the getters, so the realm check runs nine times; the Date
        // prints through its own toString.
        return "SearchAlbumHistoryCacheModel = [" +
                "{albumNo:" + getAlbumNo() +
                "},{memberNo:" + getMemberNo() +
                "},{title:" + getTitle() +
                "},{coverUrl:" + getCoverUrl() +
                "},{tags:" + getTags() +
                "},{nickname:" + getNickname() +
                "},{coverWidth:" + getCoverWidth() +
                "},{coverHeight:" + getCoverHeight() +
                "},{updateYmdt:" + getUpdateYmdt() +
                "}" +
                "]";
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Mixes realm path, table name and row index with the 17/31 pattern, over the same parts
        // equals compares. With null names counted as 0, two proxies of one row always hash
        // equally, and updating a field such as title leaves the hash as it was.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR of the upper and lower 32 bits of the index: index 3 gives 3, and index 2^32 + 5
        // gives 4.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass must match exactly, so a plain SearchAlbumHistoryCacheModel holding the same
        // values never equals its proxy.
        if (o == null || getClass() != o.getClass()) return false;

        SearchAlbumHistoryCacheModelRealmProxy aSearchAlbumHistoryCacheModel = (SearchAlbumHistoryCacheModelRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aSearchAlbumHistoryCacheModel.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSearchAlbumHistoryCacheModel.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Rows match only on an identical index within the same-named table of a realm with the
        // same path; the nine stored values are never compared.
        long rowIndex = row.getIndex();
        long otherRowIndex = aSearchAlbumHistoryCacheModel.row.getIndex();
        if (rowIndex != otherRowIndex) return false;

        return true;
    }
}
