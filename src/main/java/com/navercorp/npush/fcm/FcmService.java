/*
 * Receives FCM messages and passes their data payload on to the configured intent service. The
 * payload is copied key by key into a Bundle of strings and sent with the RECEIVE action under the
 * extra fcm_bundle.
 */
package com.navercorp.npush.fcm;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.navercorp.npush.FcmBaseIntentService;
import com.navercorp.npush.FcmSettings;

import java.util.Map;

/**
 * 내부적으로 FCMService 와 통신한다.
 */
public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        runIntentService(message.getData());
    }

    private void runIntentService(Map<String, String> data){
        Bundle b = new Bundle();
        // Only the message's data map is forwarded; any other part of the RemoteMessage is dropped
        // here.
        for (String key : data.keySet()) {
            b.putString(key, data.get(key));
        }

        Intent i = new Intent();
        i.setAction("com.navercorp.npush.fcm.intent.RECEIVE");
        i.putExtra("fcm_bundle", b);
        FcmBaseIntentService.runIntentInService(this, i, FcmSettings.getIntentServiceClassName(this));
    }
}
