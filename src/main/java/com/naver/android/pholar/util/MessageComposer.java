/*
 * Builds an ACTION_SENDTO intent for an SMS or e-mail draft and passes it to the activity through
 * start. start drops the case where no app can take the intent, so callers get no sign that
 * nothing opened.
 */
package com.naver.android.pholar.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the device's SMS or e-mail app with a prepared message; the user sends it from there.
 */
public class MessageComposer {

    public void sendSms(Activity activity, String phoneNumber, String text) {
        // Uri.encode escapes the number, so characters such as "+" or spaces stay part of the
        // smsto: address instead of breaking the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
        intent.putExtra("sms_body", text);
        start(activity, intent);
    }

    public void sendEmail(Activity activity, String email, String subject, String text) {
        // The bare mailto: URI keeps matching to e-mail apps; the recipient goes in EXTRA_EMAIL as
        // a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, intent);
    }

    private void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
