/*
 * Thread that carries a URL and a callback for a device policy download. Its constructor rejects
 * an empty URL with IllegalArgumentException and a null listener with NullPointerException.
 * isRunning reports the flag that DevicePolicy checks before starting another download.
 */
package com.nhn.android.videosdklib.policy;

import android.text.TextUtils;

class DevicePolicyDownloader extends Thread {
    interface DevicePolicyInternalListener {
        void onReceived(boolean success, String json);
    }

    private boolean mIsRunning;
    private String mUrl;
    private DevicePolicyInternalListener mListener;

    public DevicePolicyDownloader(String url, DevicePolicyInternalListener listener) {
        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("Invalid url");

        if (listener == null)
            throw new NullPointerException("DevicePolicyListener is null");

        this.mUrl = url;
        this.mListener = listener;
    }

    @Override
    public void run() {
        super.run();
    }

    public boolean isRunning() {
        return mIsRunning;
    }
}
