package com.naver.android.pholar.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @brief 상태 변경을 받아 ActivityPauser 의 활성 상태를 갱신하는 receiver
 */
public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Every broadcast this receiver gets re-reads connectivity and runs a full pause or resume
     * pass over the activities.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (isFadeOutActive(context)) {
            ActivityPauser.setActive(true);
        } else {
            ActivityPauser.setActive(false);
        }
    }

    /**
     * 현재 활성 상태인지 체크
     * 
     * @param context
     * @return 활성 상태라면 true
     */
    boolean isFadeOutActive(Context context) {
        if (new NetworkChecker(context).isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
