/*
 * Trampoline activity that forwards a notification tap to NotiActivity and then always finishes
 * itself. With no non-blank "notiId" extra it just closes.
 */
package com.naver.android.pholar.noti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.naver.android.pholar.R;

import org.apache.commons.lang3.StringUtils;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_launcher);

        Intent intent = getIntent();

        if (intent != null && StringUtils.isNotBlank(intent.getStringExtra("notiId"))) {
            Intent n = new Intent(getApplicationContext(), NotiActivity.class);
            // SINGLE_TOP with REORDER_TO_FRONT brings a running NotiActivity forward, which then
            // gets these extras in onNewIntent.
            n.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            n.putExtra("key", "messageFromNotiService");
            n.putExtra("value", intent.getSerializableExtra("value"));
            // Parsing and re-stringifying normalizes the id, e.g. "007" becomes "7". A non-numeric
            // id throws NumberFormatException here.
            n.putExtra("notiId", "" + Integer.parseInt(intent.getStringExtra("notiId")));
            startActivity(n);
        }

        finish();
    }

}
