/*
 * Single-instance enum that holds a list of content blacklist strings and runs its blacklist
 * loading step once, from the constructor, when INSTANCE is first used.
 */
package com.nhn.android.videosdklib.policy;

import java.util.ArrayList;

public enum ContentPolicy {
    INSTANCE;

    private ArrayList<String> mContentBlackList = new ArrayList<String>();

    ContentPolicy() {
        loadContentBlackListDB();
    }

    private void loadContentBlackListDB() {
    }

    public void setWorkingPath(String paht) {
    }

    public void addBlackList(String hashcode) {
    }

    public void removeBlacklist(String hashcode) {
    }
}
