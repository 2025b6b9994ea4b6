/*
 * The six ids are the toast texts for a denied camera, file attach, location, mic, storage or
 * general permission. Each constant only mirrors the R.string field of the same name, so renaming
 * that resource means changing it here too.
 */
package com.nhn.android.appcore.res;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.string ids under the names this library reads.
 */
public class StringResources {
    public static final int appcore_toast_deny_camera = R.string.appcore_toast_deny_camera;
    public static final int appcore_toast_deny_file_attach = R.string.appcore_toast_deny_file_attach;
    public static final int appcore_toast_deny_location = R.string.appcore_toast_deny_location;
    public static final int appcore_toast_deny_mic = R.string.appcore_toast_deny_mic;
    public static final int appcore_toast_deny_perm = R.string.appcore_toast_deny_perm;
    public static final int appcore_toast_deny_storage = R.string.appcore_toast_deny_storage;
}
