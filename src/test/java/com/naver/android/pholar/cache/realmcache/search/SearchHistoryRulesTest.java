/*
 * Exercises SearchHistoryCacheWrapper on the Realm store: insert order and de-duplication, the
 * limit of 40 entries, dropping blank ids, and reading back after the process's open Realm
 * instances are forgotten. Each test gets a fresh wrapper from its own instance field. The search
 * helper records entries one after another with a short pause, and ids() lists them in the order
 * the wrapper returns.
 */
package com.naver.android.pholar.cache.realmcache.search;

import static org.junit.Assert.assertEquals;

import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The search history: newest first, a repeated search moves to the front, at most 40 entries, blank ids dropped; kept across a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SearchHistoryRulesTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * JUnit creates a new test instance for each test, so every test starts with its own wrapper.
     */
    private final SearchHistoryCacheWrapper cache = new SearchHistoryCacheWrapper(RuntimeEnvironment.getApplication());

    /**
     * Records the id with type 2 and the id itself as its body. The 2 ms pause keeps any two
     * searches from falling in the same millisecond.
     */
    private void search(String id) throws InterruptedException {
        cache.insertSearchHistory(id, 2, id, 0L, "", 0L, 0, 0L);
        Thread.sleep(2);
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<String>();
        for (SearchHistoryCacheModel model : cache.selectSearchHistory()) {
            ids.add(model.getId());
        }
        return ids;
    }

    @Test
    public void newestFirstAndRepeatMovesToFront() throws Exception {
        search("river");
        search("cafe");
        // A blank id is dropped, so it never appears in the list.
        search(" ");
        search("sea");
        // Searching river again moves it ahead of sea and cafe instead of adding a second entry.
        search("river");
        assertEquals(List.of("river", "sea", "cafe"), ids());
    }

    @Test
    public void keepsTheLatestForty() throws Exception {
        // 41 searches, tag0 to tag40: the oldest, tag0, is dropped, so tag40 is first and tag1 is
        // last at index 39.
        for (int i = 0; i < 41; i++) {
            search("tag" + i);
        }
        assertEquals(40, cache.selectSearchHistoryCount());
        assertEquals("tag40", ids().get(0));
        assertEquals("tag1", ids().get(39));
    }

    @Test
    public void survivesARestartOfTheAppsProcess() throws Exception {
        search("river");
        // A member entry with type 3, the nickname as body and member number 1002, inserted after
        // river so it should come back first.
        cache.insertSearchHistory("1002", 3, "minho", 1002L, "", 0L, 0, 0L);
        // A new process holds no open Realm: the next one reads the file.
        java.lang.reflect.Field open = io.realm.Realm.class.getDeclaredField("openFiles");
        open.setAccessible(true);
        ((java.util.Map<?, ?>) open.get(null)).clear();

        List<SearchHistoryCacheModel> history = new SearchHistoryCacheWrapper(RuntimeEnvironment.getApplication()).selectSearchHistory();
        assertEquals(List.of("1002", "river"), List.of(history.get(0).getId(), history.get(1).getId()));
        // Body and member number must survive the reopen as well as the id.
        assertEquals("minho", history.get(0).getBody());
        assertEquals(1002L, history.get(0).getMemberNo());
    }
}
