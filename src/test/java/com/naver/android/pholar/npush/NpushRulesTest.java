/*
 * Checks push display by feeding data bundles straight into PholarFcmIntentService.onMessage and
 * reading the notification it posts, plus one conversion in NpushConfigFetcher. receive runs the
 * handler, drains the main looper and returns the newest notification, so each call examines its
 * own message. Sound and vibration settings written through NpushPrefs carry over between receives
 * within a test.
 */
package com.naver.android.pholar.npush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;

import com.naver.android.pholar.testing.StandInApp;
import com.naver.android.pholar.testing.StandInRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules push display rests on: a message's data as the model, sound and vibration by the settings, quiet-hour times. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.Noti.class)
public class NpushRulesTest {
    @Rule public StandInRule standIn = new StandInRule();

    /**
     * Work posted to the main looper is drained before the list is read; if nothing was posted,
     * get(-1) throws.
     */
    private Notification receive(Bundle data) {
        new PholarFcmIntentService().onMessage(RuntimeEnvironment.getApplication(), data);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The last entry is the most recently posted notification.
        return shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
    }

    /**
     * Every value is a string, as in a push payload; postMemberNo is not numeric, and the first
     * test expects it to become 0.
     */
    private static Bundle message(String content) {
        Bundle data = new Bundle();
        data.putString("version", "2");
        data.putString("content", content);
        data.putString("postNo", "3001");
        data.putString("postMemberNo", "not-a-number");
        data.putString("actionNickname", "minho");
        data.putString("messageKey", "k1");
        return data;
    }

    @Test
    public void messageDataBecomesTheModelTheTapCarries() {
        Notification n = receive(message("minho liked your post."));

        assertEquals("minho liked your post.", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        NpushModel model = (NpushModel) tap.getSerializableExtra("value");
        // version "2" and postNo "3001" are parsed to ints, while "not-a-number" yields 0 rather
        // than an error.
        assertEquals(2, model.version);
        assertEquals(3001, model.postNo);
        assertEquals(0, model.postMemberNo);
        assertEquals("minho", model.actionNickname);
        assertEquals("k1", model.messageKey);
        // The tap intent marks where it came from under "key".
        assertEquals("messageFromNotibar", tap.getStringExtra("key"));
    }

    @Test
    public void soundAndVibrationFollowTheSettingsAndTheRinger() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        NpushPrefs.setSoundYn("Y");
        NpushPrefs.setVibrateYn("N");
        // Normal ringer with sound Y and vibrate N: a sound is set and there is no vibration
        // pattern.
        Notification normal = receive(message("a"));
        assertNotNull(normal.sound);
        assertNull(normal.vibrate);

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        NpushPrefs.setVibrateYn("Y");
        // Vibrate ringer with vibrate Y: no sound, and the pattern {0, 100, 200, 300}, which
        // Android reads as a 0 ms wait, then 100 ms on, 200 ms off and 300 ms on.
        Notification vibrate = receive(message("b"));
        assertNull(vibrate.sound);
        assertArrayEquals(new long[] {0, 100, 200, 300}, vibrate.vibrate);

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The silent ringer turns off both, even with sound and vibrate still Y from above.
        Notification silent = receive(message("c"));
        assertNull(silent.sound);
        assertNull(silent.vibrate);
    }

    @Test
    public void quietHoursAreReadAsHoursAndMinutes() {
        // Milliseconds become hour and minute: 30600000 / 3600000 gives 8 h with 1800000 ms left,
        // which is 30 minutes, so {8, 30}.
        assertArrayEquals(new int[] {8, 30}, NpushConfigFetcher.toHourAndMinute(30600000));
        // 90000000 ms is exactly 25 hours, and the result keeps 25 instead of wrapping to 1.
        assertArrayEquals(new int[] {25, 0}, NpushConfigFetcher.toHourAndMinute(90000000));
    }
}
