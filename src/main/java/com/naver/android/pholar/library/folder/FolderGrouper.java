/*
 * Groups media items by the parent directory of each item's path, all at once in the constructor.
 * Each folder's list keeps input order and is created on that folder's first item, so no list in
 * the map is empty.
 */
package com.naver.android.pholar.library.folder;

import com.naver.android.pholar.library.LocalMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderGrouper {

    private Map<String, List<LocalMediaItem>> itemsByFolder = new HashMap();

    public FolderGrouper(List<LocalMediaItem> mediaItems) {
        for (LocalMediaItem item : mediaItems) {
            String parentPath = new File(item.getPath()).getParent();

            if (!this.itemsByFolder.containsKey(parentPath)) {
                this.itemsByFolder.put(parentPath, new ArrayList());
            }

            this.itemsByFolder.get(parentPath).add(item);
        }
    }

    public Map<String, List<LocalMediaItem>> getItemsByFolder() {
        return itemsByFolder;
    }
}
