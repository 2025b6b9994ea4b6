package com.naver.android.pholar;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for failures the user can do nothing about but retry.
 */
public class ErrorToast {

    public static void showSystemError(Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, R.string.servererror, Toast.LENGTH_SHORT).show();
    }
}
