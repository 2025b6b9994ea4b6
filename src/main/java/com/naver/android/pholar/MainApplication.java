package com.naver.android.pholar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.naver.android.gpop.config.ConnectionManager;
import com.naver.android.pholar.config.AutoCompleteConfig;
import com.naver.android.gpop.config.env.ProductionEnvironment;
import com.naver.android.pholar.endpage.ogtag.OGTagCache;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.login.NeoIdDecryptingConnection;
import com.naver.android.pholar.login.PholarContentParser;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.network.ScreenReceiver;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.npush.NpushConfigFetcher;
import com.naver.android.pholar.profile.ProfileActivity;
import com.naver.android.pholar.recommend.RecommendActivity;
import com.naver.android.pholar.search.SearchActivity;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.VolleyManager;
import com.navercorp.npush.fcm.FcmInstanceHelper;
import com.nhn.android.navernotice.NoticeManager;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.videosdklib.VideoSDK;
import com.google.android.gms.analytics.Tracker;
import com.nhncorp.nelo2.config.NeloConfig;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The application: sets up the connection config, the request queue, statistics, the video SDK,
 * notices, the NeoID SDK and push at start, and keeps the state the screens share.
 */
@NeloConfig(projectName = "pholar-android", projectKey = "YOUR_NELO_PROJECT_KEY")
public class MainApplication extends Application {
    private static MainApplication instance;

    public static boolean debugMode = false;

    /** The tab screens that are alive, each set by its own onCreate and cleared in onDestroy. */
    public BaseActivity baseActivity;
    public MyfeedActivity myfeedActivity;
    public RecommendActivity recommendActivity;
    public NotiActivity notiActivity;
    public ProfileActivity profileActivity;
    public SearchActivity searchActivity;
    public String currentActivityName;
    /** Set while the screens after a new post are shown; RelatedContentFragment reads it. */
    public String fromPost;
    /** When set, FollowingAlbumFragment opens RecommendActivity with the extra from=album. */
    public String fromAlbum;

    private final EventBus eventBus = new EventBus();
    private final Tracker tracker = new Tracker();
    private List<Bitmap> previewBitmaps;
    private List<Bitmap> savedBitmaps;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ConnectionManager.initialize(this, "pholar", new ProductionEnvironment(), new AutoCompleteConfig()).refresh();
        VolleyManager.init(this);
        StatLogger.init(this);
        VideoSDK.init(this, debugMode);
        NoticeManager.getInstance().init(null, "pholar", null, "android", debugMode);
        NeoIdSdkManager.initialize(this);
        NeoIdSdkManager.setConnectionManager(new NeoIdDecryptingConnection());
        NeoIdSdkManager.setStore(new PholarContentParser());
        LoginSession.getInstance().loadFromPreferences(this);
        new NpushConfigFetcher().fetchConfig();
        OGTagCache.getInstance().refreshCache();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { startedActivities++; }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) {
                // Going to the background keeps the link previews fetched so far for the next start.
                if (--startedActivities == 0) {
                    OGTagCache.getInstance().saveToFile();
                }
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        registerReceiver(new ScreenReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static LoginSession getLoginManager() {
        return LoginSession.getInstance();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** True while none of the app's screens is on screen. */
    public boolean isInBackground() {
        return startedActivities == 0;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /** Asks for this device's push token; the push service registers it with the server. */
    public void registerFcm() {
        FcmInstanceHelper.getFcmTokenInBackground(this, FcmInstanceHelper.getFcmSenderId(this));
    }

    public List<Bitmap> getPreviewBitmaps() {
        return previewBitmaps;
    }

    public void setPreviewBitmaps(List<Bitmap> previewBitmaps) {
        this.previewBitmaps = previewBitmaps;
    }

    public List<Bitmap> getSavedBitmaps() {
        return savedBitmaps;
    }

    public void setSavedBitmaps(List<Bitmap> savedBitmaps) {
        this.savedBitmaps = savedBitmaps;
    }
}
