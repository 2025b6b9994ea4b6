/*
 * Runs the push path from login to opt-out in one test under Robolectric, with FirebaseInstanceId
 * shadowed so token requests succeed without Play services. Robolectric records service and
 * activity starts without running them. So the test takes each recorded PholarFcmIntentService,
 * LauncherActivity and NotiActivity intent, builds the component itself and polls server state
 * between steps. Login registers the device and pulls sora's saved quiet hours. A data message
 * then yields one notification whose tap marks the matching LIKE activity read and clears the bar;
 * finally all alarms are switched off and on, and the device's useYn follows.
 */
package com.naver.android.pholar.npush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.naver.android.pholar.myfeed.MyfeedActivity;
import com.naver.android.pholar.noti.LauncherActivity;
import com.naver.android.pholar.noti.NotiActivity;
import com.naver.android.pholar.setting.disturb.AlarmSettingRequester;
import com.naver.android.pholar.standin.StandInState;
import com.naver.android.pholar.testing.Journeys;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;
import com.navercorp.npush.fcm.FcmService;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** J36: push registration at login, a received push shown, opened to the Noti screen and read, push off and on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Noti.class, shadows = PushJobTest.PlayServicesToken.class)
public class PushJobTest {
    @Rule public StandInRule standIn = new StandInRule();

    /** Google Play services' part: hands this device its FCM token (there is no Play services here). */
    @Implements(FirebaseInstanceId.class)
    public static class PlayServicesToken {
        @Implementation
        protected static FirebaseInstanceId getInstance() throws Exception {
            // allocateInstance from sun.misc.Unsafe creates a FirebaseInstanceId without running
            // any constructor.
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            Object instance = u.getClass().getMethod("allocateInstance", Class.class).invoke(u, FirebaseInstanceId.class);
            // Robolectric keeps an instrumented object's shadow in its __robo_data__ field;
            // storing a PlayServicesToken there routes the instance's shadowed methods, such as
            // getToken, to this class.
            Field shadow = FirebaseInstanceId.class.getDeclaredField("__robo_data__");
            shadow.setAccessible(true);
            shadow.set(instance, new PlayServicesToken());
            return (FirebaseInstanceId) instance;
        }

        @Implementation
        protected String getToken(String senderId, String scope) {
            // Every sender and scope gets the same token.
            return "fcm-token-device1";
        }
    }

    @Test
    public void pushIsRegisteredShownOpenedAndTurnedOff() {
        // Filled and emptied by Lifecycle, so it holds the activities that are currently started.
        List<Activity> started = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Lifecycle(started));
        // Quiet hours sora saved before (on the server): the registration brings them to this device.
        ObjectNode soraConfig = StandIn.server().state().members.get(1001L).config;
        soraConfig.put("etiquetteYn", "Y");
        // (22 * 60 + 30) * 60000 = 81,000,000 ms after midnight, expected as 22:30; the end below
        // is 7 * 3,600,000 = 25,200,000 ms, expected as 07:00.
        soraConfig.put("etiquetteStart", (22 * 60 + 30) * 60_000L);
        soraConfig.put("etiquetteEnd", 7 * 60 * 60_000L);
        Robolectric.buildActivity(MyfeedActivity.class, Journeys.logIn("naver-token-sora")).setup();

        // Login leads to a recorded start of the intent service; running it performs the
        // registration that the next wait checks.
        runIntentService(awaitService());
        StandIn.idleUntil("device registered for sora", () -> StandIn.called("initializeV2")
                && !StandIn.server().state().devicesOf(1001).isEmpty());
        StandIn.idleUntil("quiet hours of the server", () -> "Y".equals(NpushPrefs.getEtiquetteYn())
                && "22:30".equals(NpushPrefs.getEtiquetteStartTime()) && "07:00".equals(NpushPrefs.getEtiquetteEndTime()));

        ObjectNode like = null;
        // Finds sora's LIKE activity on post 3001, keeping the last match; its activityId becomes
        // the push's messageKey, and that activity is the one later checked as read.
        for (ObjectNode a : StandIn.server().state().notifications) {
            if ("LIKE".equals(a.path("type").getTextValue()) && a.path("postNo").getLongValue() == 3001) {
                like = a;
            }
        }
        // Pauses and stops every started activity, so none is in front when the push arrives; the
        // list is copied because onActivityStopped removes entries while the loop runs.
        for (Activity a : new ArrayList<>(started)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        }
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("version", "1").addData("content", "minho liked your post.")
                .addData("postMemberNo", "1001").addData("postNo", "3001").addData("endType", "1")
                .addData("actionMemberNo", "1002").addData("actionNickname", "minho")
                .addData("messageKey", String.valueOf(like.path("activityId").getLongValue())).build();
        // The FCM entry point passes the message on through another recorded start of the intent
        // service, which is run the same way as at login.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(message);
        runIntentService(awaitService());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, since nothing was posted before this push.
        StandIn.idleUntil("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("minho liked your post.", shadowOf(shown).getContentText().toString());
        // Sound on (the default) in normal ringer mode: the app's own notification sound.
        assertEquals("android.resource://com.naver.android.pholar/" + com.naver.android.pholar.R.raw.noti_pholar_pholar_25, String.valueOf(shown.sound));

        // The tap's saved intent starts PholarPushService, which leads to LauncherActivity and
        // then NotiActivity; each is built from its recorded intent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildService(PholarPushService.class, tap).create().startCommand(0, 1);
        Robolectric.buildActivity(LauncherActivity.class, StandIn.awaitStarted(LauncherActivity.class)).setup();
        Robolectric.buildActivity(NotiActivity.class, StandIn.awaitStarted(NotiActivity.class)).setup();
        final ObjectNode read = like;
        // Copied into a final local so the lambda can capture it.
        StandIn.idleUntil("push read on the server", () -> readBySora(read));
        // Opening the Noti screen also cleared the shown notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // The test keeps this Device object and reads useYn from it, so the settings requests must
        // change that same object.
        StandInState.Device device = StandIn.server().state().devicesOf(1001).get(0);
        new AlarmSettingRequester().setAllAlarms(false);
        StandIn.idleUntil("push off", () -> "N".equals(device.useYn));
        new AlarmSettingRequester().setAllAlarms(true);
        StandIn.idleUntil("push on", () -> "Y".equals(device.useYn));
    }

    /** The next start of the app's push intent service (the push SDK starts it for each result). */
    private static Intent awaitService() {
        // Drains recorded service starts until one targets PholarFcmIntentService. Other starts
        // consumed on the way are dropped, and draining stops at the first match, so later starts
        // stay queued for the next call. The one-slot array lets the lambda hand back its result.
        Intent[] found = new Intent[1];
        StandIn.idleUntil("start of the push intent service", () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (next.getComponent() != null && PholarFcmIntentService.class.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void runIntentService(Intent intent) {
        // Flags 0 and start id 1: create and startCommand run the service's start path on this
        // intent.
        Robolectric.buildService(PholarFcmIntentService.class, intent).create().startCommand(0, 1);
    }

    private static boolean readBySora(ObjectNode activity) {
        // Reads readBy while holding the state's lock, the same one NoticeJobTest takes when
        // adding a notice; a missing readBy yields no elements, so the answer is false.
        synchronized (StandIn.server().state()) {
            for (JsonNode no : activity.path("readBy")) {
                if (no.getLongValue() == 1001) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Records started activities in the shared list and removes them when stopped; the other
     * callbacks do nothing.
     */
    private static class Lifecycle implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> started;
        Lifecycle(List<Activity> started) { this.started = started; }
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { started.add(a); }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { started.remove(a); }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }
}
