package com.naver.android.pholar.npush;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.navercorp.npush.FcmBaseIntentService;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * The app's push receiver, declared in the manifest so the push SDK hands it its results. A
 * message is turned into an NpushModel (one data key per model field) and shown by NpushNotifier;
 * a new token is stored as the push app key and registered with the server (initializeV2).
 */
public class PholarFcmIntentService extends FcmBaseIntentService {

    public PholarFcmIntentService() {
        super();
    }

    @Override
    protected void onMessage(Context context, Bundle data) {
        final NpushModel model = new NpushModel(
                NumberUtils.toInt(data.getString("version")),
                data.getString("content"),
                NumberUtils.toLong(data.getString("postMemberNo")),
                NumberUtils.toLong(data.getString("postNo")),
                NumberUtils.toInt(data.getString("endType")),
                NumberUtils.toLong(data.getString("actionMemberNo")),
                data.getString("actionNickname"),
                data.getString("iconInfo"),
                data.getString("tag"),
                data.getString("scheme"),
                data.getString("messageKey"));

        // The icon is loaded by Glide, which starts requests on the main thread only.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NpushNotifier.createChannel();
                NpushNotifier.showNotification(model);
            }
        });
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        NpushPrefs.initDeviceId(context);
        NpushPrefs.setRegistrationId(registrationId);
        // The token is the device's push app key that initializeV2 sends to the server.
        NpushPrefs.setAppKey(registrationId);
        new NpushConfigFetcher().fetchPushConfig();
    }
}
