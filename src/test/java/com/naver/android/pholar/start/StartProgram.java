package com.naver.android.pholar.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.login.LoginActivity;
import com.naver.android.pholar.testing.Screens;
import com.naver.android.pholar.testing.StandIn;
import com.naver.android.pholar.testing.StandInApp;
import com.nhn.android.neoid.ui.NeoIdTokenLoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app the way Android would, with Robolectric as the host and the stand-in API server
 * (data file: -Dstandin.data): the application, then the launcher activity, then each activity that
 * a started one starts in turn, running the main looper until it is idle, and the screen below when
 * one finishes. Saves a PNG of each screen reached under target/start/ and prints its texts. With
 * -Dstart.account=TOKEN the member taps the login button, signed in as that account.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", application = StandInApp.class)
public class StartProgram {
    private static final int MAX_SCREENS = 10;
    /** How long, in real time, a login screen waits for the login's replies on a loaded machine. */
    private static final long LOGIN_REPLY_LIMIT_MILLIS = 300000;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartProgram.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        out.mkdirs();
        String account = System.getProperty("start.account", "");
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.naver.android.pholar", "com.naver.android.pholar.splash.SplashActivity");
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        boolean tapped = false;
        for (int screen = 1; screen <= MAX_SCREENS; screen++) {
            if (next == null) {
                // Back to the screen below the ones that finished, as Android resumes it.
                boolean popped = false;
                while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                    stack.pop();
                    popped = true;
                }
                if (!popped || stack.isEmpty()) {
                    break;
                }
                stack.peek().resume();
                idle(2000);
                awaitLoginReply(stack.peek().get(), tapped);
                next = nextStarted();
                if (next == null) {
                    break;
                }
            }
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().pause();
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            stack.push(controller);
            idle(2000);
            awaitLoginReply(controller.get(), tapped);
            show(controller.get(), new File(out, String.format("%02d-%s.png", screen, type.getSimpleName())));
            if (controller.get() instanceof LoginActivity && !account.isEmpty()) {
                // The member taps the login button; the login SDK's stand-in signs in this account.
                System.out.println("   (tapping the login button as " + account + ")");
                StandIn.signInAs(account);
                controller.get().findViewById(R.id.activity_login_btn_start_naver).performClick();
                tapped = true;
                idle(2000);
                awaitLoginReply(controller.get(), tapped);
            }
            next = nextStarted();
        }
    }

    private static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Once the login button is tapped, the login's screens go on once the replies to their requests
     * come in: the looper runs on until the screen starts another one or finishes, as long as a
     * loaded machine needs, up to LOGIN_REPLY_LIMIT_MILLIS.
     */
    static void awaitLoginReply(Activity activity, boolean tapped) throws InterruptedException {
        if (!tapped || !(activity instanceof LoginActivity || activity instanceof NeoIdTokenLoginActivity)) {
            return;
        }
        long end = System.currentTimeMillis() + LOGIN_REPLY_LIMIT_MILLIS;
        while (!activity.isFinishing() && System.currentTimeMillis() < end
                && Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            idle(50);
        }
    }

    /**
     * Runs the main looper for {@code millis} of its clock, in short steps with short sleeps, so that
     * animations end and replies from other threads come in.
     */
    static void idle(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Screens.save(root, png);
            System.out.println("   saved " + png.getPath());
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
