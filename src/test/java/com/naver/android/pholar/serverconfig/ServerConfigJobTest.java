/*
 * Checks the server config the app fetches when it starts. While the primary host is down, the
 * fallback host's config is stored in the default shared preferences and used for autocomplete and
 * API URLs. A later refresh, once the primary host answers, replaces that config. Both tests only
 * wait on the stored preferences, because the fetch begins with the application rather than with
 * any test step.
 */
package com.naver.android.pholar.serverconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.naver.android.gpop.config.ConnectionManager;
import com.naver.android.gpop.config.env.ProductionEnvironment;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.config.AutoCompleteConfig;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** J55: at start the app refreshes its server config from the fixed https host, or its fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.ServerConfig.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the https host; Conscrypt as first provider breaks it
public class ServerConfigJobTest {
    @Rule public StandInRule standIn = new StandInRule();
    /**
     * Supplies the preference keys under which the stored config is read.
     */
    private final ProductionEnvironment env = new ProductionEnvironment();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void withThePrimaryHostDownTheFallbackHostsConfigIsStoredAndUsed() {
        // A build date above the -1 default shows that a config has been stored.
        StandIn.idleUntil("config stored", () -> prefs.getLong(env.getBuildDateKey(), -1) > 0);
        assertEquals("http://kr.apis.example", prefs.getString(env.getSslKey(), null));
        assertEquals("http://kr.apis.example", prefs.getString(env.getFallbackUrlKey(), null));
        assertTrue(prefs.getString(env.getOptionalKey(), "").contains("photos.standin.example"));
        // The live config is expected to be an AutoCompleteConfig whose tag URL is built from the
        // stored host.
        AutoCompleteConfig config = (AutoCompleteConfig) ConnectionManager.getInstance().getConfig();
        assertEquals("http://kr.apis.example/ac/tagAutoComplete.json", config.getTagUrl());

        Journeys.logIn("naver-token-sora");
        // After login, the API URLs must also be built from the stored host.
        assertTrue(PholarApiUrls.hotPostsUrl().startsWith("http://kr.apis.example/"));
    }

    @Test
    public void aLaterRefreshFromThePrimaryHostReplacesTheConfig() {
        // This wait confirms the start-up fetch used the fallback before the refresh is triggered.
        StandIn.idleUntil("fallback config", () -> "http://kr.apis.example".equals(prefs.getString(env.getSslKey(), null)));
        // Removing this entry from the server state's connections lets the primary host answer the
        // refresh.
        StandIn.server().state().connections.remove("down");
        ConnectionManager.getInstance().refresh();
        StandIn.idleUntil("primary config", () -> "http://global.apis.example".equals(prefs.getString(env.getSslKey(), null)));
    }
}
