/*
 * Fetches a service's connection endpoints from a remote JSON resource and pushes them into a
 * shared GpopConfig. It also saves them in shared preferences so the next start can restore them.
 * initialize() must run once before getInstance(). The constructor at once restores the cached
 * URLs and optional JSON into the config, falling back to the environment's defaults. refresh()
 * queues a request on a background thread that tries the environment's SSL URL and then its
 * fallback SSL URL. On HTTP 200 it parses the body, applies it to the config and saves it.
 */
package com.naver.android.gpop.config;

import android.content.Context;
import android.net.Uri;

import com.naver.android.gpop.config.env.EnvironmentBase;
import com.naver.android.gpop.config.prefs.PreferenceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

    private static boolean initialized;
    private static ConnectionManager instance;
    /**
     * One worker thread, so queued refreshes run one after another and do not overlap their writes
     * to config and preferences.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;
    private String serviceId;
    private EnvironmentBase environment;
    private GpopConfig config;
    /**
     * Build date of the last saved response, or -1 when none is stored; it is sent only after
     * enableBuildDate().
     */
    private long buildDate;
    private boolean buildDateEnabled;

    private String regionCode;
    private String carrierCode;
    private String appVersion;
    private String deviceType;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must call initialize() first");
        }

        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static ConnectionManager initialize(Context context, String serviceId, EnvironmentBase environment, GpopConfig config) {
        // A second call throws instead of replacing the instance, so the first config passed stays
        // the one in use.
        if (instance != null) {
            throw new IllegalStateException("You must call just once");
        }

        initialized = true;
        instance = new ConnectionManager(context, serviceId, environment, config);

        return instance;
    }

    private ConnectionManager(Context context, String serviceId, EnvironmentBase environment, GpopConfig config) {
        this.context = context;
        this.serviceId = serviceId;
        this.environment = environment;
        this.config = config;
        // -1 marks that no response has yet been saved under this environment's key.
        this.buildDate = PreferenceHelper.getLong(context, environment.getBuildDateKey(), -1);
        this.regionCode = null;
        this.carrierCode = null;
        this.appVersion = null;
        this.deviceType = null;
        this.buildDateEnabled = false;

        // Runs in the constructor so getConfig() holds usable URLs before any network refresh
        // finishes.
        restoreCachedConfig();
    }

    private void restoreCachedConfig() {
        // Each value prefers what the last successful refresh saved, and otherwise uses the
        // environment's built-in default.
        String url = PreferenceHelper.getString(context, environment.getUrlKey(), environment.getUrl());
        String sslUrl = PreferenceHelper.getString(context, environment.getSslKey(), environment.getSslUrl());
        String fallbackUrl = PreferenceHelper.getString(context, environment.getFallbackUrlKey(), environment.getFallbackUrl());
        String fallbackSslUrl = PreferenceHelper.getString(context, environment.getFallbackSslKey(), environment.getFallbackSslUrl());
        // The "{}" default yields an empty optional object on first run.
        String optional = PreferenceHelper.getString(context, environment.getOptionalKey(), "{}");

        JSONObject optionalJson;
        try {
            optionalJson = new JSONObject(optional);
        } catch (JSONException e) {
            optionalJson = new JSONObject();
            e.printStackTrace();
        }

        applyConfig(url, sslUrl, fallbackUrl, fallbackSslUrl, optionalJson);
    }

    private void applyConfig(String url, String sslUrl, String fallbackUrl, String fallbackSslUrl, JSONObject optional) {
        config.update(url, sslUrl, fallbackUrl, fallbackSslUrl, optional);
    }

    private String buildConnectionUrl(String baseUrl) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        builder.appendEncodedPath("gpop/v1/connections.json");
        builder.appendQueryParameter("serviceId", serviceId);

        if (buildDateEnabled) {
            builder.appendQueryParameter("buildDate", String.valueOf(buildDate));
        }

        if (carrierCode != null) {
            builder.appendQueryParameter("carrierCode", carrierCode);
        }

        if (regionCode != null) {
            // The region code is sent upper-cased, so "kr" becomes "KR".
            builder.appendQueryParameter("regionCode", regionCode.toUpperCase());
        }

        if (appVersion != null) {
            builder.appendQueryParameter("appVersion", appVersion);
        }

        if (deviceType != null) {
            builder.appendQueryParameter("deviceType", deviceType);
        }

        return builder.toString();
    }

    public void refresh() {
        // Returns at once; the request and any config update happen on the executor thread.
        executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                URL url;
                HttpURLConnection connection;

                // Starts from the environment's default SSL URL, not from a URL saved from an
                // earlier response.
                String urlStr = buildConnectionUrl(environment.getSslUrl());

                try {
                    url = new URL(urlStr);

                    int responseCode;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        responseCode = connection.getResponseCode();
                    } catch (IOException e) {
                        // primary server unreachable, go on to the fallback server
                        e.printStackTrace();
                        connection = null;
                        // -1 is neither 200 nor 204, so a connection failure takes the fallback
                        // branch below.
                        responseCode = -1;
                    }
                    // 200 applies the response. 204 stops without trying the fallback. Any other
                    // code, or -1, moves on to the fallback server.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        readResponse(connection);
                    } else if (responseCode != HttpURLConnection.HTTP_NO_CONTENT) {
                        // primary server failed, try the fallback server
                        urlStr = buildConnectionUrl(environment.getFallbackSslUrl());
                        url = new URL(urlStr);

                        // Exceptions from the fallback request are caught below and only logged,
                        // leaving the current config unchanged.
                        connection = (HttpURLConnection) url.openConnection();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            readResponse(connection);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Joins lines without separators, and closes the reader and disconnects in finally, so the
     * connection is released even if reading throws.
     */
    private void readResponse(HttpURLConnection connection) throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            connection.disconnect();
        }

        parseConnections(response.toString());
    }

    /**
     * Expects {connection:{apis:{url, ssl, fallback:{url, ssl}}}, buildDate, optional}. Every key
     * is read before applyConfig, so a missing one throws and leaves the config and preferences
     * untouched.
     */
    private void parseConnections(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject connectionObject = json.getJSONObject("connection");
            JSONObject apisObject = connectionObject.getJSONObject("apis");

            String url = apisObject.getString("url");
            String sslUrl = apisObject.getString("ssl");

            JSONObject fallback = apisObject.getJSONObject("fallback");
            String fallbackUrl = fallback.getString("url");
            String fallbackSslUrl = fallback.getString("ssl");

            long buildDate = json.getLong("buildDate");
            JSONObject optional = json.getJSONObject("optional");

            applyConfig(url, sslUrl, fallbackUrl, fallbackSslUrl, optional);
            // Runs after applying because the URLs to store are read back from config, which
            // update() has just set.
            saveConfig(buildDate, optional);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preference writes go through apply() and finish in the background. The in-memory buildDate
     * changes at once and is used by the next refresh if enabled.
     */
    private void saveConfig(long buildDate, JSONObject optional) {
        PreferenceHelper.putString(context, environment.getUrlKey(), config.getUrl());
        PreferenceHelper.putString(context, environment.getSslKey(), config.getSslUrl());
        PreferenceHelper.putString(context, environment.getFallbackUrlKey(), config.getFallbackUrl());
        PreferenceHelper.putString(context, environment.getFallbackSslKey(), config.getFallbackSslUrl());
        PreferenceHelper.putString(context, environment.getOptionalKey(), optional.toString());
        PreferenceHelper.putLong(context, environment.getBuildDateKey(), buildDate);
        this.buildDate = buildDate;
    }

    /**
     * Without this call, buildDate is never added to the request URL.
     */
    public void enableBuildDate() {
        buildDateEnabled = true;
    }

    /**
     * Takes effect at the next refresh; null leaves the parameter out.
     */
    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public GpopConfig getConfig() {
        return config;
    }
}
