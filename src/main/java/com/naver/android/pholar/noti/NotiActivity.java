/*
 * Hosts the notification tab and handles the notification taps that LauncherActivity forwards.
 * Both onCreate and onNewIntent look for the "messageFromNotiService" key. When it is present,
 * they pass the serialized NpushModel to handlePushModel and cancel that notification by its
 * numeric id. Every onResume clears notification state: it cancels all posted notifications and
 * broadcasts a badge count of zero. The instance stores itself in app.notiActivity while it is
 * alive and clears it in onDestroy.
 */
package com.naver.android.pholar.noti;

import android.support.v4.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.npush.NpushModel;
import com.naver.android.pholar.npush.NpushNotifier;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.npush.PushSettingsToggler;
import com.naver.android.pholar.scheme.SchemeRouter;

import org.apache.commons.lang3.StringUtils;

public class NotiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState means fragments from a previous instance are
        // not restored after recreation.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        // The reference is held only between onCreate and onDestroy, which sets it back to null.
        app.notiActivity = this;

        if (getIntent() != null) {
            tabName = getIntent().getStringExtra("tab");
        }
        selectTab(2);

        Intent intent = getIntent();

        if (intent != null) {
            final String MESSAGE_RECEIVED_KEY = intent.getStringExtra("key");
            // LauncherActivity sets this key; any other key, or none, skips push handling
            // entirely.
            if (StringUtils.isNotBlank(MESSAGE_RECEIVED_KEY) && "messageFromNotiService".equals(MESSAGE_RECEIVED_KEY)) {
                // 잠금화면 위로 올라오는 device 설정이 아닌 경우는,
                // 디바이스가 잠겨있을 경우, 잠금화면 위로 noti 띄우기 (작동 안하는 경우에는 그냥 앱이 실행된다)
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                handlePushModel((NpushModel) intent.getSerializableExtra("value"));
                // notiId arrives as a decimal string already normalized by LauncherActivity. If it
                // is missing, Integer.parseInt(null) throws NumberFormatException.
                NpushNotifier.cancelNotification(Integer.parseInt(intent.getStringExtra("notiId")));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same handling as onCreate, for taps that reach an already running instance through
        // SINGLE_TOP.
        super.onNewIntent(intent);

        if (intent != null) {
            final String MESSAGE_RECEIVED_KEY = intent.getStringExtra("key");
            if (StringUtils.isNotBlank(MESSAGE_RECEIVED_KEY) && "messageFromNotiService".equals(MESSAGE_RECEIVED_KEY)) {
                // 잠금화면 위로 올라오는 device 설정이 아닌 경우는,
                // 디바이스가 잠겨있을 경우, 잠금화면 위로 noti 띄우기 (작동 안하는 경우에는 그냥 앱이 실행된다)
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
                handlePushModel((NpushModel) intent.getSerializableExtra("value"));
                NpushNotifier.cancelNotification(Integer.parseInt(intent.getStringExtra("notiId")));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        routePendingScheme();

        PushSettingsToggler.disableAll();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        updateBadgeCount();
        NpushPrefs.setIconSizeIndex(2);
    }

    private void updateBadgeCount() {
        // Launcher badge broadcast with a count of 0 to clear the icon badge, addressed by package
        // and the splash activity's class name.
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count", 0);
        localIntent.putExtra("badge_count_package_name", app.getPackageName());
        localIntent.putExtra("badge_count_class_name", "com.naver.android.pholar.splash.SplashActivity");
        sendBroadcast(localIntent);
    }

    @Override
    public void onDestroy() {
        app.notiActivity = null;
        super.onDestroy();
    }

    @Override
    protected Fragment createTabFragment(int index) {
        // The index is ignored, so every tab gets a NotiFragment.
        return new NotiFragment();
    }
}
