/*
 * Pairs a piece's zero-based position with the file that holds its bytes.
 */
package com.naver.android.pholar.post.upload;

import java.io.File;

public class FileChunk {
    public int index;
    public File file;

    public FileChunk(int chunk, File file) {
        super();
        this.index = chunk;
        this.file = file;
    }
}
