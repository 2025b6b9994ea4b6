/*
 * Front end for the search history cache: each public method creates a fresh RealmManager on the
 * stored Context and hands the work to it, so no Realm state is kept between calls. Inserting is
 * the only method with logic of its own: it deduplicates by id and caps the store size before
 * delegating.
 */
package com.naver.android.pholar.cache.realmcache.search;

import android.content.Context;

import com.naver.android.pholar.cache.realmcache.RealmManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchHistoryCacheWrapper {
    private Context context;

    public SearchHistoryCacheWrapper(Context context) {
        this.context = context;
    }

    /**
     * Either refreshes an existing entry or adds a new one; a repeat id goes to
     * updateSearchHistory with only the id, so the other arguments are ignored for entries already
     * stored.
     */
    public void insertSearchHistory(String id, int historyType, String body,
                                    long memberNo, String imageUrl, long albumNo, int profileManageType, long postNo) {
        // Null, empty or whitespace-only ids are dropped without touching the store.
        if (StringUtils.isBlank(id)) {
            return;
        }

        RealmManager realmManager = new RealmManager(context);
        boolean contains = realmManager.containsSearchHistory(id);
        if (contains) {
            realmManager.updateSearchHistory(id);
        } else {
            // keep at most 40 entries by dropping the oldest one
            if (realmManager.selectSearchHistoryCount() == 40) {
                // With 40 stored, a new id deletes one entry and inserts one, leaving 40; with 39
                // stored, nothing is deleted and the count becomes 40.
                realmManager.deleteSearchHistoryOldest();
            }
            realmManager.insertSearchHistory(id, historyType, body, memberNo, imageUrl, albumNo, profileManageType, postNo);
        }
    }

    public void deleteSearchHistory(String id) {
        RealmManager realmManager = new RealmManager(context);
        realmManager.deleteSearchHistory(id);
    }

    public void deleteSearchHistoryAll() {
        RealmManager realmManager = new RealmManager(context);
        realmManager.deleteSearchHistoryAll();
    }

    public int selectSearchHistoryCount() {
        RealmManager realmManager = new RealmManager(context);
        return realmManager.selectSearchHistoryCount();
    }

    /**
     * Returns a new ArrayList filled from RealmManager's result, so callers can add or remove
     * items without changing that result; the elements are the same objects it returned.
     */
    public ArrayList<SearchHistoryCacheModel> selectSearchHistory() {
        RealmManager realmManager = new RealmManager(context);
        ArrayList<SearchHistoryCacheModel> result = new ArrayList<>();
        for (SearchHistoryCacheModel searchHistoryCacheModel : realmManager.selectSearchHistoryList()) {
            result.add(searchHistoryCacheModel);
        }
        return result;
    }

    public void printSearchHistory() {
        RealmManager realmManager = new RealmManager(context);
        realmManager.printSearchHistory();
    }
}
