/*
 * Checks camera rules one at a time: orientation rounding and ratio frames through direct calls,
 * the recorded clip's aspect ratio through a faked accelerometer event, and a camera disabled by
 * device policy. The two activity tests go through openCamera, which builds the camera activity in
 * a given module and runs the main looper dry. The recorded clip is read back from the
 * PostInfoManager singleton, so the video test relies on state that the camera leaves there.
 */
package com.naver.android.pholar.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.viewmodel.RatioManager;
import com.naver.android.pholar.post.attachment.PostInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The rules the camera rests on: orientation and ratio maths, and a camera the device refuses. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {
    @Before
    public void setUp() {
        // Shared device setup from CameraJobTest runs before every test here, so each test starts
        // from the same device state.
        CameraJobTest.setUpDevice();
    }

    /**
     * Builds the activity through setup and then idles the main looper, so that work the camera
     * posts while starting up has run before the caller inspects it.
     */
    private static CameraActivity openCamera(int module) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra(CameraActivity.MODULE_KEY, module);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return camera;
    }

    @Test
    public void orientationRoundsToQuartersOnlyWellPastTheHalfway() {
        // From an unknown last orientation, the value rounds to the nearest quarter: 44 gives 0,
        // 46 gives 90, and 349 wraps to 0. With a last value of 0, 49 still stays at 0 and only 50
        // moves to 90, so a kept orientation is left later than a plain rounding would leave it.
        assertEquals(0, Util.roundOrientation(44, OrientationEventListener.ORIENTATION_UNKNOWN));
        assertEquals(90, Util.roundOrientation(46, OrientationEventListener.ORIENTATION_UNKNOWN));
        assertEquals(0, Util.roundOrientation(349, OrientationEventListener.ORIENTATION_UNKNOWN));
        assertEquals(0, Util.roundOrientation(49, 0));
        assertEquals(90, Util.roundOrientation(50, 0));
        assertEquals(270, Util.roundOrientation(311, 270));
        assertEquals(0, Util.roundOrientation(10, 270));
    }

    @Test
    public void ratioFramesAreCentredInThePreview() {
        // For a 1080 by 1920 preview, the 1:1 frame is 1080 high and centred: (1920 - 1080) / 2 =
        // 420, so it runs from 420 to 1500. The 3:4 frame is 1080 * 4 / 3 = 1440 high, from 240 to
        // 1680. Index 2 reuses the 3:4 rectangle and only the reported ratio changes.
        RatioManager ratios = new RatioManager(1080, 1920);
        assertEquals(new Rect(0, 420, 1080, 1500), ratios.getCurrentRect());
        assertEquals("1:1", ratios.getCurrentRatio());
        ratios.setCurrentRect(1);
        assertEquals(new Rect(0, 240, 1080, 1680), ratios.getCurrentRect());
        assertEquals("3:4", ratios.getCurrentRatio());
        ratios.setCurrentRect(2);
        assertEquals(ratios.getRect_3_4(), ratios.getCurrentRect());
        assertEquals("4:3", ratios.getCurrentRatio());
    }

    /** In 3:4 view, a video taken with the device turned sideways is a 4:3 clip. */
    @Test
    public void turningTheDeviceSidewaysIn34ViewRecords43() {
        // An accelerometer is registered on the shadow sensor manager before the camera opens, so
        // that the camera can find it and listen to it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CameraActivity camera = openCamera(CameraActivity.VIDEO_MODULE_INDEX);
        camera.getRatioButton().performClick();

        // Gravity along the device's x axis: turned 90 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0f, 0f}).build());
        // The two shutter taps are followed by idling the main looper, so the posted work that
        // fills the clip info has run before the aspect ratio is read.
        camera.getShutterButton().performClick();
        camera.getShutterButton().performClick();
        ShadowLooper.idleMainLooper();

        assertArrayEquals(new int[] {4, 3}, PostInfoManager.getInstance().clipInfo.getAspectRatio());
    }

    @Test
    public void aCameraDisabledByPolicyIsToldAndCloses() {
        DevicePolicyManager policy = (DevicePolicyManager) RuntimeEnvironment.getApplication().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), "Admin");
        // The admin component is made active before the policy call, so the disable is applied to
        // a known admin.
        shadowOf(policy).setActiveAdmin(admin);
        policy.setCameraDisabled(admin, true);

        CameraActivity camera = openCamera(CameraActivity.PHOTO_MODULE_INDEX);

        // The refusal is reported to the user as a toast, and the activity finishes with a
        // cancelled result instead of staying open.
        assertEquals(camera.getString(R.string.camera_not_support), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }
}
