/*
 * Holds the built-in device blacklist JSON text that DevicePolicy parses when it is constructed.
 */
package com.nhn.android.videosdklib.policy;

class DeviceBlackListRaw {
    public static final String DEVICE_BLACKLIST = "";
}
