package com.naver.android.pholar.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.naver.android.gpop.config.env.ProductionEnvironment;
import com.naver.android.pholar.standin.StandInServer;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.neoid.data.NeoIdConfig;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test harness: runs the stand-in API server (stubs/.../standin) for one test and points the app
 * at it through settings only. The gpop preferences that ConnectionManager restores get
 * url = sslUrl = http://api.standin.example:PORT (the name is mapped to this machine by the
 * hosts file that surefire passes as -Djdk.net.hosts.file), and the NeoID endpoints read from the
 * manifest meta-data keep their paths but go to the same host and port. The data file is
 * stubs/standin-data.json unless the system property "standin.data" names another.
 */
public final class StandIn {
    public static final String API_HOST = "api.standin.example";
    private static StandInServer server;
    private static String baseUrl;

    private StandIn() { }

    static void beforeAppStart(Context app, String dataFile) {
        stop();
        try {
            server = StandInServer.fromDataFile(new File(dataFile));
            baseUrl = "http://" + API_HOST + ":" + server.listen(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ProductionEnvironment env = new ProductionEnvironment();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(env.getUrlKey(), baseUrl)
                .putString(env.getSslKey(), baseUrl)
                .putString(env.getFallbackUrlKey(), baseUrl)
                .putString(env.getFallbackSslKey(), baseUrl)
                // The optional config a connections reply saved (AccountApis): the autocomplete URLs on this server.
                .putString(env.getOptionalKey(), "{\"common\":{\"autoComplete\":{\"tag\":\"" + baseUrl + "/ac/tagAutoComplete.json\","
                        + "\"user\":\"" + baseUrl + "/ac/userAutoComplete.json\",\"album\":\"" + baseUrl + "/ac/albumAutoComplete.json\"}}}")
                .commit();
        System.clearProperty(OAuthLogin.TOKEN_PROPERTY);
    }

    static void afterAppStart() {
        NeoIdConfig.tokenLoginUrl = onServer(NeoIdConfig.tokenLoginUrl, "/neoid/tokenLogin.json");
        NeoIdConfig.finishUrl = onServer(NeoIdConfig.finishUrl, "/neoid/finish");
        NeoIdConfig.webviewPermittedUrl = onServer(NeoIdConfig.webviewPermittedUrl, "/");
    }

    /** The manifest's URL with this server's scheme, host and port, or the default path on it. */
    private static String onServer(String url, String defaultPath) {
        String path = defaultPath;
        if (url != null && !url.isEmpty()) {
            URI uri = URI.create(url);
            path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        }
        return baseUrl + path;
    }

    /**
     * Runs what the app's threads hand the main looper until the server has had no call for 0.5 s:
     * an answer still on its way when a test ends would otherwise reach the old screen while
     * Robolectric sets up the next test, before it has an application.
     */
    static void settle() {
        if (server != null) {
            idleUntil("the answers on their way", quietFor(500));
        }
    }

    static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static StandInServer server() {
        return server;
    }

    public static String baseUrl() {
        return baseUrl;
    }

    /** The SNS account the login SDK stand-in signs in as. */
    /**
     * Fixed host names of the app (the short-URL service, the photo and video upload hosts...) are
     * mapped to this machine on port 80: the stand-in answers there too, for the tests that reach
     * them (through its lenient front: the video host's URLs carry raw JSON).
     */
    public static void serveFixedHosts() throws Exception {
        listenOn(80, false);
    }

    /**
     * The hosts of the server config refresh (https://global.apis.example and its fallback) on port
     * 443, with a certificate that only this JVM trusts, and the fixed hosts on port 80, where the
     * refreshed URLs point. Called before the app starts (StandInApp.ServerConfig).
     */
    static void serveConfigHosts() throws Exception {
        System.setProperty("javax.net.ssl.trustStore", "src/test/resources/standin-tls-trust.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        listenOn(443, true);
        listenOn(80, false);
    }

    private static void listenOn(int port, boolean tls) throws Exception {
        for (int tries = 0; ; tries++) {
            try {
                if (tls) {
                    server.listenTls(port, new File("src/test/resources/standin-tls.p12"), "standin");
                } else {
                    server.listenLenient(port);
                }
                return;
            } catch (java.net.BindException busy) {
                if (tries > 3000) {   // another test run on this machine may hold the port for minutes
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Fixed HTTPS host names of the app (the place search...) are mapped to this machine on port
     * 443: the stand-in answers there with a certificate made for those names (keytool, once per
     * build, in target/), and the app's HTTPS connections trust that certificate, as a device
     * would trust its server's.
     */
    public static void serveFixedHostsTls() throws Exception {
        File store = new File("target/standin-tls.p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", "SAN=dns:apis.portal.example,dns:maps.googleapis.com",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(store)) {
            keys.load(in, "standin".toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        javax.net.ssl.SSLContext serverTls = javax.net.ssl.SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        javax.net.ssl.SSLContext clientTls = javax.net.ssl.SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
        for (int tries = 0; ; tries++) {
            try {
                server.listenTls(443, serverTls);
                return;
            } catch (java.net.BindException busy) {
                if (tries > 3000) {   // another test run on this machine may hold the port for minutes
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
    }

    public static void signInAs(String snsAccessToken) {
        System.setProperty(OAuthLogin.TOKEN_PROPERTY, snsAccessToken);
    }

    /** Runs the main looper with short sleeps until the condition holds; fails after 30 s (a loaded machine is slow). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper's clock on until the server has had no call for 1.5 s (the screen's reloads answered). */
    public static void awaitQuiet(String what) {
        BooleanSupplier quiet = quietFor(1500);
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return quiet.getAsBoolean();
        });
    }

    /** True once the server has had no call for that many milliseconds (counted from the first ask). */
    private static BooleanSupplier quietFor(long millis) {
        long[] quiet = {-1, 0};
        return () -> {
            if (server.calls().size() != quiet[0]) {
                quiet[0] = server.calls().size();
                quiet[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[1] > millis;
        };
    }

    /** Waits until some screen starts an activity of the given class, and returns its intent. */
    public static Intent awaitStarted(final Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** True once the server has answered a call of that API. */
    public static boolean called(String api) {
        return server.calls().contains(api);
    }
}
