package com.nhn.android.resources.values;

import com.naver.android.pholar.R;

/**
 * Holds the app's R.string ids under the names this library reads.
 */
public class StringResources {
    public static final int appcore_msg_error_upload_file_failed = R.string.appcore_msg_error_upload_file_failed;
}
