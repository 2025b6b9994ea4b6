/*
 * Checks two rules in isolation: the autoplay decision for the video page and for GIFs across
 * setting and network, and the name, folder, source and notification of a download started by
 * DownloadUtils. For autoplay, each helper writes one setting, sets the active network through the
 * ConnectivityManager shadow and asks for the decision, so every case depends only on its own two
 * inputs. The download test brackets the call with two time stamps to allow for the clock ticking
 * over during it.
 */
package com.naver.android.pholar.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.DownloadUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules J48 and J49 rest on: autoplay by setting and network, and the names saved files get. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Viewer.class, shadows = LegacyStorageDownloadRequest.class)
public class ViewerRulesTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Mode values as passed to AutoPlaySettings.setAutoPlayMode; the feed test writes 0 for always
     * and 2 for off as well.
     */
    private static final int ALWAYS = 0;
    private static final int WIFI = 1;
    private static final int OFF = 2;

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network at all; any other type gives a connected network
        // of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static boolean video(VideoFragment page, int mode, int network) {
        // Setting kind 1 goes with the video page's check, and kind 2 with the GIF check below.
        AutoPlaySettings.setAutoPlayMode(1, mode);
        network(network);
        return page.shouldAutoPlay();
    }

    private static boolean gif(int mode, int network) {
        AutoPlaySettings.setAutoPlayMode(2, mode);
        network(network);
        return AutoPlaySettings.canAutoPlay(RuntimeEnvironment.getApplication(), 2);
    }

    @Test
    public void autoPlayBySettingAndNetwork() {
        Attachment clip = new Attachment();
        clip.fileType = "CLIP";
        clip.width = 64;
        clip.height = 36;
        Bundle args = new Bundle();
        args.putSerializable("attachment", clip);
        VideoFragment page = new VideoFragment();
        page.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the page at once, so it is attached before the first shouldAutoPlay call.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        assertEquals(true, video(page, ALWAYS, -1));
        assertEquals(true, video(page, WIFI, ConnectivityManager.TYPE_WIFI));
        // Wi-Fi only with no network must not play, while always plays even with none.
        assertEquals(false, video(page, WIFI, -1));
        assertEquals(false, video(page, OFF, ConnectivityManager.TYPE_WIFI));

        assertEquals(true, gif(ALWAYS, -1));
        assertEquals(true, gif(WIFI, ConnectivityManager.TYPE_WIFI));
        // A mobile network is not enough under the Wi-Fi only setting.
        assertEquals(false, gif(WIFI, ConnectivityManager.TYPE_MOBILE));
        assertEquals(false, gif(OFF, ConnectivityManager.TYPE_WIFI));
    }

    @Test
    public void savedFilesAreNamedByTheTimeInDcim() {
        Context app = RuntimeEnvironment.getApplication();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String before = format.format(new Date());
        DownloadUtils.downloadFile(app, "http://files.example/a.gif", "gif");
        String after = format.format(new Date());

        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        String path = shadowOf(request).getDestination().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        assertTrue(path, path.endsWith("/DCIM/pholar/" + name));
        // The name must carry one of the two bracketing stamps: if the clock ticks to a new second
        // during the call, it may carry the later one.
        assertTrue(name, name.equals("pholar_" + before + ".gif") || name.equals("pholar_" + after + ".gif"));
        assertEquals("http://files.example/a.gif", shadowOf(request).getUri().toString());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }
}
