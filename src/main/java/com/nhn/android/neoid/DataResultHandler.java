/*
 * Unwraps each delivered message's obj as a NeoIdApiResponse and hands it to the subclass's
 * onResult on this handler's thread.
 */
package com.nhn.android.neoid;

import android.os.Handler;
import android.os.Message;

import com.nhn.android.neoid.data.NeoIdApiResponse;

public abstract class DataResultHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The cast assumes every message sent here carries a NeoIdApiResponse (or null) in obj, as
        // NeoIdSdkManager.deliverResult sends it.
        onResult((NeoIdApiResponse) msg.obj);
    }

    public abstract void onResult(NeoIdApiResponse response);
}
