// Stands in for Realm's io.realm.internal.ImplicitTransaction (Realm is not served by any registry).
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The tables of one Realm file. They are read from the file when this is created, and the whole
 * set is written back to it on each commit. One thread at a time may write.
 */
public class ImplicitTransaction {
    private static final int FORMAT = 0x524c4d31; // "RLM1"

    private final File file;
    /**
     * All tables live in this map and are changed in place, so other threads see a write before it
     * commits and nothing can roll it back, unlike Realm, where readers keep the last committed
     * version until a commit.
     */
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
    /**
     * This lock belongs to this object only, so two instances on one file don't wait for each
     * other and each commit overwrites the file with its own tables, whereas Realm's write lock
     * covers every instance and process using the file.
     */
    private final ReentrantLock writeLock = new ReentrantLock();

    public ImplicitTransaction(File file) {
        this.file = file;
        if (file.exists()) {
            try {
                // The file is read only here, so commits made through another instance are never
                // seen, unlike Realm, which moves readers to the latest version.
                read();
            } catch (IOException e) {
                throw new IllegalStateException("Could not read Realm file " + file, e);
            }
        }
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the named table, creating an empty one when it does not exist yet.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    /**
     * Starts a write: waits until no other thread is writing.
     */
    public void promoteToWrite() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Nested transactions are not allowed");
        }
        writeLock.lock();
    }

    public boolean isInWriteTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    /**
     * Ends the write started by promoteToWrite and stores all tables in the file.
     */
    public void commitAndContinueAsRead() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a write transaction");
        }
        try {
            write();
        } catch (IOException e) {
            throw new IllegalStateException("Could not write Realm file " + file, e);
        } finally {
            writeLock.unlock();
        }
    }

    private void write() throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
        try {
            out.writeInt(FORMAT);
            out.writeInt(tables.size());
            for (Table table : tables.values()) {
                writeString(out, table.getName());
                out.writeInt(table.columnNames.size());
                for (int c = 0; c < table.columnNames.size(); c++) {
                    writeString(out, table.columnNames.get(c));
                    writeString(out, table.columnTypes.get(c).name());
                }
                out.writeInt(table.rows.size());
                for (List<Object> cells : table.rows) {
                    for (int c = 0; c < cells.size(); c++) {
                        Object value = cells.get(c);
                        out.writeBoolean(value != null);
                        if (value == null) {
                            continue;
                        }
                        if (table.columnTypes.get(c) == ColumnType.STRING) {
                            writeString(out, (String) value);
                        } else {
                            out.writeLong((Long) value);
                        }
                    }
                }
            }
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("Could not replace " + file);
            }
        }
    }

    private void read() throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != FORMAT) {
                throw new IOException("Not a Realm file: " + file);
            }
            int tableCount = in.readInt();
            for (int t = 0; t < tableCount; t++) {
                Table table = getTable(readString(in));
                int columnCount = in.readInt();
                for (int c = 0; c < columnCount; c++) {
                    String columnName = readString(in);
                    table.addColumn(ColumnType.valueOf(readString(in)), columnName);
                }
                int rowCount = in.readInt();
                for (int r = 0; r < rowCount; r++) {
                    List<Object> cells = new ArrayList<Object>(columnCount);
                    for (int c = 0; c < columnCount; c++) {
                        if (!in.readBoolean()) {
                            cells.add(null);
                        } else if (table.columnTypes.get(c) == ColumnType.STRING) {
                            cells.add(readString(in));
                        } else {
                            cells.add(in.readLong());
                        }
                    }
                    table.rows.add(cells);
                }
            }
        } finally {
            in.close();
        }
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
