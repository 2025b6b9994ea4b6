package com.naver.android.pholar.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import com.naver.android.pholar.R;

/**
 * Puts text on the clipboard and confirms it with a toast. The type says what was copied:
 * TYPE_TEXT (comment text) or TYPE_URL (a link to a post or album).
 */
public class ClipboardHelper {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_URL = 1;

    /** Copies a link. */
    public static void copy(Context context, String url) {
        copy(context, TYPE_URL, url);
    }

    public static void copy(Context context, int type, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(type == TYPE_URL ? "pholar_url" : "pholar_text", text));
        Toast.makeText(context, type == TYPE_URL ? R.string.url_copy : R.string.comment_copy, Toast.LENGTH_SHORT).show();
    }
}
