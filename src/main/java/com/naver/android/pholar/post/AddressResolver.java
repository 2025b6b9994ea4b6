package com.naver.android.pholar.post;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.naver.android.pholar.common.Logger;

import java.util.List;
import java.util.Locale;

/**
 * Turns a coordinate into an address with the platform Geocoder. It blocks while the lookup runs,
 * so callers run it off the main thread.
 */
public class AddressResolver {
    private static final String TAG = "AddressResolver";

    /**
     * Sends what 1 with the Address under "address" in the data, or what 0 when none is found.
     * arg1 carries the caller's index back.
     */
    public static void requestAddress(double latitude, double longitude, int index, Context context, Handler handler) {
        Message message = handler.obtainMessage(0, index, 0);
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Bundle data = new Bundle();
                data.putParcelable("address", addresses.get(0));
                message.what = 1;
                message.setData(data);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "address lookup failed: " + e);
        }
        handler.sendMessage(message);
    }
}
