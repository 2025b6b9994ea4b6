/*
 * Cuts a file into numbered pieces of at most a given byte size, writes each piece to its own file
 * and hands it to a listener as soon as it is written. split opens one input stream, and every
 * writeChunk call reads from it in turn. Each piece therefore starts where the previous one
 * stopped, so the calls must run in index order.
 */
package com.naver.android.pholar.post.upload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSplitter {
    /**
     * Called synchronously from split after each piece file is closed and before the next piece is
     * written.
     */
    public interface ChunkListener {
        void onChunk(FileChunk chunk);
    }

    private String filePrefix;
    private final int bufferSize = 8 * 1024;
    private ChunkListener listener;

    public FileSplitter(String filePrefix) {
        super();
        this.filePrefix = filePrefix;
    }

    public void setListener(ChunkListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false for a null or missing file or for a size of zero or less. Pieces already
     * passed to the listener stay delivered when a later piece fails.
     */
    public boolean split(File file, double unitSize) {
        if (file == null || !file.exists() || unitSize <= 0)
            return false;

        BufferedInputStream reader = null;
        boolean success = false;

        // The piece count is the ceiling of length over unitSize. For 20,000 bytes at 8,192, the
        // division gives 2 and the remainder adds 1, so there are 3 pieces of 8,192, 8,192 and
        // 3,616 bytes.
        int splitCount = (int) (file.length() / unitSize);
        if (file.length() % unitSize != 0) {
            splitCount++;
        }

        try {
            reader = new BufferedInputStream(new FileInputStream(file));

            for (int i = 0; i < splitCount; i++) {
                File chunk = writeChunk(reader, i, unitSize);
                if (chunk == null) {
                    return false;
                }
                if (listener != null) {
                    listener.onChunk(new FileChunk(i, chunk));
                }
            }
            success = true;
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // a failed close makes the split count as failed
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Copies up to capacity bytes from the shared reader into a file named as the prefix, then _,
     * then the index; prefix /x with chunk 2 gives /x_2. Returns null if writing or closing fails.
     */
    private File writeChunk(BufferedInputStream reader, int chunk, double capacity) {
        String chunkFileName = filePrefix + "_" + String.valueOf(chunk);
        byte buffer[] = new byte[bufferSize];
        File chunkFile = new File(chunkFileName);

        BufferedOutputStream writer = null;
        int readSize = bufferSize;
        boolean remaining = true;

        try {
            writer = new BufferedOutputStream(new FileOutputStream(chunkFile));
            while (remaining) {
                // Once the bytes still owed fit in one buffer, the read is cut to exactly that
                // count and the loop ends after it. With capacity 20,000, the reads ask for 8,192,
                // then 8,192, then 3,616.
                if (capacity <= bufferSize) {
                    readSize = (int) capacity;
                    remaining = false;
                }

                int rd = reader.read(buffer, 0, readSize);
                // End of input ends the piece early, so the last piece holds only what is left.
                if (rd == -1) break;
                writer.write(buffer, 0, rd);

                capacity -= rd;
            }
        } catch (IOException e) {
            e.printStackTrace();
            chunkFile = null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    chunkFile = null;
                }
            }
        }

        return chunkFile;
    }
}
