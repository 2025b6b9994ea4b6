package com.naver.android.pholar.testing;

import com.naver.android.pholar.start.HostApplication;

/**
 * The app as the host starts it ({@link HostApplication}), with the stand-in API server: before the
 * app sets up its connection config, the server is started and the gpop preferences point at it
 * (see {@link StandIn}).
 */
public class StandInApp extends HostApplication {
    /** The data file the server starts from: -Dstandin.data, else the shared sample. */
    protected String dataFile() {
        return System.getProperty("standin.data", "stubs/standin-data.json");
    }

    /** The apps of the areas whose tests start the server from their own data file. */
    public static class Feed extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-feed.json"; }
    }

    public static class Albums extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-albums.json"; }
    }

    public static class Noti extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-noti.json"; }
    }

    public static class PostPage extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-postpage.json"; }
    }

    public static class Viewer extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-viewer.json"; }
    }

    public static class Discovery extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-discovery.json"; }
    }

    public static class Cross extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-cross.json"; }
    }

    /** The server config tests' app: the hosts of the config refresh are served from before the start. */
    public static class ServerConfig extends Cross {
        @Override protected void beforeStart() throws Exception { StandIn.serveConfigHosts(); }
    }

    protected void beforeStart() throws Exception { }

    public static class Compose extends StandInApp {
        @Override protected String dataFile() { return "stubs/standin-data-compose.json"; }
    }

    @Override
    public void onCreate() {
        StandIn.beforeAppStart(this, dataFile());
        try {
            beforeStart();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        StandIn.afterAppStart();
    }
}
