package com.nhn.android.navernotice;

import com.nhn.android.logging.AppLog;

/**
 * Records which button the user chose on a notice popup ("nrm.ok", "evt.never", "upd.later"...).
 * The codes go to the app log only; nothing is sent out.
 */
public class NoticeLogger {

	public static void log(String code) {
		AppLog.debug("NaverNotice", "click: " + code);
	}
}
