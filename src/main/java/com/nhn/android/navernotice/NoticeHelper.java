/*
 * Static helpers for the notice feature, built mostly on three private SharedPreferences files.
 * The first is keyed by notice sequence number and holds either a boolean hidden flag or a long
 * hide-until time. The second holds the saved update notice and its timestamp, and the third holds
 * the time of the last count check. Exposure windows are found by joining a notice's date and time
 * strings and parsing them as yyyy-MM-dd HH:mm, with 0 meaning unknown. Other helpers copy the
 * static NoticeManager server settings into and out of a Bundle, and open a notice in the app
 * store, the notice browser activity or a plain view intent.
 */
package com.nhn.android.navernotice;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.URLUtil;

import com.nhn.android.notice.resource.StringResources;
import com.nhn.android.util.Checks;
import com.nhn.android.minibrowser.CloseWebviewHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class NoticeHelper {

    /**
     * Once the notices file holds 20 or more entries, removes the one with the smallest numeric
     * key, freeing room for one new entry. For example, with keys 101 to 120 stored, "101" is
     * removed. Every key must parse as an integer, or Integer.valueOf throws.
     */
    private static void pruneOldestNotices(Context context) {
        SharedPreferences pref = context
                .getSharedPreferences("pref_key_notices",
                        Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        int MAX_STORE = 20;//allow 20 notices check in list
        if(map.size() >= MAX_STORE){
            int minKey = 0;
            for(Map.Entry<String, ?> entry : map.entrySet()){
                Integer evtSeq = Integer.valueOf(entry.getKey());
                if(minKey==0||minKey > evtSeq.intValue()){
                    minKey = evtSeq.intValue();
                }
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(String.valueOf(minKey));
            editor.commit();

            Map<String, ?> map2 = pref.getAll();
            int newSizeofPref = map2.size();
        }
    }
    
	/**
	 * getBoolean throws ClassCastException when the key holds a long hide-until time, and the
	 * catch turns that into false.
	 */
	public static boolean isNoticeHidden(Context context, int evtSeq) {
		boolean isHidden=false;
		SharedPreferences pref = context
				.getSharedPreferences("pref_key_notices",
						Context.MODE_PRIVATE);
		try{
            isHidden = pref.getBoolean(String.valueOf(evtSeq), false);
		}catch(Exception e){
		    e.printStackTrace();
		}
		return isHidden;

	}


	public static void setNoticeHidden(Context context, int evtSeq, boolean isHidden) {
	    if(context == null){
	        return;
	    }
	    // Pruning runs before the write, so with 20 entries stored the oldest is dropped before
	    // this flag is added.
	    pruneOldestNotices(context);
		SharedPreferences pref = context.getSharedPreferences(
				"pref_key_notices", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(String.valueOf(evtSeq), isHidden);
		editor.commit();

	}

	public static long getSavedUpdateTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences("pref_key_saved_update",
                Context.MODE_PRIVATE);
		// Returns 0 when nothing has been saved.
		return pref.getLong("saved_updatetime", 0);
	}

	public static void setSavedUpdateTime(Context context, long time) {
		SharedPreferences pref = context.getSharedPreferences(
                "pref_key_saved_update", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("saved_updatetime", time);
		
		editor.commit();
	}

	/**
	 * A saved notice is replaced only by one whose updateVersion parses to a larger integer. For
	 * example, saved "120" and new "118" keeps the saved notice. Non-numeric versions throw
	 * NumberFormatException, which the catch swallows, so nothing is written. When either side is
	 * null the comparison is skipped and updateData is serialized as given.
	 */
	public static void saveUpdateInfo(Context context, NaverNoticeData updateData) {
	    try{
	        NaverNoticeData oldData = getSavedUpdateInfo(context);
	        if(oldData != null && updateData != null){
	            int oldVersion = Integer.parseInt(oldData.getUpdateVersion());
	            int newVersion = Integer.parseInt(updateData.getUpdateVersion());
	            if(newVersion <= oldVersion){
	                return;
	            }
	        }
	        String serialized = SerializationHelper.serialize(updateData);
            
            SharedPreferences pref = context.getSharedPreferences(
                    "pref_key_saved_update", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("saved_updateinfo", serialized);
            editor.commit();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
		
	}

	/**
	 * Returns null for a null context, or when reading or deserializing throws.
	 */
	public static NaverNoticeData getSavedUpdateInfo(Context context) {
        String noticeString = null;
        if(context != null){
            try{
                Checks.checkNotNullWithMessage(context, "Context is null");
                SharedPreferences pref = context.getSharedPreferences(
                		"pref_key_saved_update", Context.MODE_PRIVATE);

                noticeString = pref.getString("saved_updateinfo", "");

                return (NaverNoticeData) SerializationHelper.deserialize(noticeString);
            }catch(Exception e){
               e.printStackTrace();
            }
        }
        return null;
	}

    /**
     * Returns 0 for a null notice or a missing date or time. Otherwise returns epoch milliseconds
     * for the joined "date time" text, read in the device's default time zone.
     */
    public static long getExposureStartMillis(NaverNoticeData notice){
        if(notice == null){
            return 0;
        }
        String dateTimeDate = joinDateTime(notice.getExpsStartDate(), notice.getExpsStartTime());
        return parseDateTimeMillis(dateTimeDate);
    }
    
    public static long getExposureEndMillis(NaverNoticeData notice){
        if(notice == null){
            return 0;
        }
        String dateTimeDate = joinDateTime(notice.getExpsEndDate(), notice.getExpsEndTime());
        return parseDateTimeMillis(dateTimeDate);
    }

    /**
     * Returns null when either part is empty; parsing null then throws inside parseDateTimeMillis,
     * which is caught and becomes 0.
     */
    private static String joinDateTime(String date, String time){
        if(TextUtils.isEmpty(date) || TextUtils.isEmpty(time)){
            return null;
        }
        StringBuilder edtDate = new StringBuilder(date); 
        edtDate.append(" ");
        edtDate.append(time);
        return edtDate.toString();
    }

    private static long parseDateTimeMillis(String dateTimeDate){
        try{
            // Any text that does not parse as yyyy-MM-dd HH:mm yields 0, which callers treat as
            // having no window.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTimeDate).getTime();
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

	/**
	 * True only when a full window exists, it has not already ended at the current time, and
	 * checkTime lies before its start; the context is not used. For a window of 10:00 to 18:00
	 * that is not yet over, checkTime 09:00 gives true and checkTime 11:00 gives false.
	 */
	public static boolean isBeforeExposure(Context context, NaverNoticeData data, long checkTime) {
	    try{
	        final Date now = Calendar.getInstance().getTime();
	        long currTime = now.getTime();
	        long expsStart = getExposureStartMillis(data);
	        long expsEnd = getExposureEndMillis(data);
	        if(expsStart == 0 || expsEnd == 0){
	            return false;
	        }else if(expsEnd < currTime){
	            return false;
	        } else if(checkTime < expsStart){
	            return true;
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
		return false;
	}

	public static boolean isExposedNow(NaverNoticeData notice) {
        try{
            final Date now = Calendar.getInstance().getTime();
            long currTime = now.getTime();
            long expsStart = getExposureStartMillis(notice);
            long expsEnd = getExposureEndMillis(notice);
            if(expsStart == 0|| expsEnd == 0){
                return false;
            }
            // Both window ends are inclusive.
            return isInRange(expsStart, expsEnd, currTime);
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
	}
	
	/**
	 * The single OK button calls the given listener. Exceptions from show() are printed and
	 * swallowed, so the caller gets no sign that nothing appeared.
	 */
	public static void showAlertDialog(String alertString,
			final Context context, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog.setMessage(alertString);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        String posButtonString = context.getResources().getString(StringResources.notice_popup_ok);
        alertDialog.setPositiveButton(posButtonString, listener);
        
		AlertDialog closeDialog = alertDialog.create();
        try{
            closeDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
	}


	/**
	 * Stores now plus expiryDays calendar days, in epoch milliseconds, or -1 for a hide with no
	 * end; 7 gives a time one week ahead. The long replaces any boolean flag under the same key,
	 * so hasNoticeFlag stops reporting that notice. Unlike setNoticeHidden, this path does not
	 * prune.
	 */
	public static void hideNoticeForDays(Context context, int evtSeq, int expiryDays) {
        if(expiryDays != -1){
        	Calendar cal = Calendar.getInstance();
	        cal.add(Calendar.DAY_OF_MONTH, expiryDays);
	        String key = String.valueOf(evtSeq); 
	        saveNoticeHideUntil(context, key, cal.getTimeInMillis());
        }else{
            saveNoticeHideUntil(context, String.valueOf(evtSeq), -1);
        }
	}

	/**
	 * Only notices stored with a boolean flag change. A true flag becomes a permanent hide (-1), a
	 * false flag is simply removed, and long or missing entries are left alone.
	 */
	public static void closeNotice(Context context,	int evtSeq) {
		if(hasNoticeFlag(context, evtSeq)){
		    if(isNoticeHidden(context, evtSeq)){
		        removeNoticeFlag(context, evtSeq);
		        hideNoticeForDays(context, evtSeq, -1);
		    }else{
		        removeNoticeFlag(context, evtSeq);
		    }
		}
	}

    private static void saveNoticeHideUntil(Context context, String code, long milliSecTarget){
        SharedPreferences pref = context.getSharedPreferences(
                "pref_key_notices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
            editor.putLong(code, milliSecTarget);
        editor.commit();
    }

    private static void removeNoticeFlag(Context context, int evtSeq) {
        SharedPreferences pref = context.getSharedPreferences(
                "pref_key_notices", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(String.valueOf(evtSeq));
        editor.commit();
	}

	/**
	 * Returns 0 when the key is absent. When it holds a boolean, getLong throws
	 * ClassCastException, which is caught and also gives 0.
	 */
	public static long getNoticeHideUntil(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				"pref_key_notices", Context.MODE_PRIVATE);
		long result = 0;
	    try{
	        result = pref.getLong(key, 0);
	    }catch(Exception e){
	        e.printStackTrace();
	    }
		return result;
	}

	//true if the notice's entry is stored as a boolean flag
    public static boolean hasNoticeFlag(Context context, int evtSeq) {
        SharedPreferences pref = context
                        .getSharedPreferences("pref_key_notices",
                                Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        for(Map.Entry<String, ?> entry : map.entrySet()){
            // Every key in the notices file must parse as an integer, or NumberFormatException
            // escapes from here.
            Integer evtCode = Integer.valueOf(entry.getKey());
            Object value = entry.getValue();
            if(evtSeq == evtCode.intValue()){
                if(value instanceof Boolean){
                    return true;
                }
            }
        }
        return false;
    }

    public static long getLastCountUpdate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                "pref_key_notice_count_update", Context.MODE_PRIVATE);
        // The file and the key share the same name.
        long lastUpdate = pref.getLong("pref_key_notice_count_update", 0);

        if(lastUpdate == 0){

            //nothing stored yet: start three days back
            long currentMillis = Calendar.getInstance().getTime().getTime();
            // 3 × 86,400,000 ms = 259,200,000 ms, which is three days. Writing the fallback back
            // makes later calls return the same value until setLastCountUpdate changes it.
            lastUpdate = currentMillis - (3 * 86400000L);

            setLastCountUpdate(context, lastUpdate);
        }

        return lastUpdate;
    }

    public static void setLastCountUpdate(Context context, long lastUpdate) {
        SharedPreferences pref = context.getSharedPreferences(
                "pref_key_notice_count_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("pref_key_notice_count_update", lastUpdate);
        editor.commit();

    }

    /**
     * Copies the static NoticeManager settings under fixed keys so restoreServerConfig can write
     * them back.
     */
    public static void putServerConfig(Bundle bundle) {
        if(bundle != null){
            bundle.putString("server_domain", NoticeManager.baseUrl);
            bundle.putInt("intent_host_domain", NoticeManager.serverMode);
            bundle.putString("app_name", NoticeManager.appId);
            bundle.putString("intent_user_agent", NoticeManager.channel);
            bundle.putString("intent_referer", NoticeManager.appType);
            bundle.putBoolean("is_test", NoticeManager.useTestBranch);
        }
    }

    /**
     * Missing keys reset the fields: strings become null, serverMode 0 and useTestBranch false.
     */
    public static void restoreServerConfig(Bundle original) {
        if(original != null){
            NoticeManager.baseUrl = original.getString("server_domain");
            NoticeManager.serverMode = original.getInt("intent_host_domain");
            NoticeManager.appId = original.getString("app_name");
            NoticeManager.channel = original.getString("intent_user_agent");
            NoticeManager.appType = original.getString("intent_referer");
            NoticeManager.useTestBranch = original.getBoolean("is_test");
        }
    }

    public static boolean isAppStoreInstalled(Context context){
        if(context != null){
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                pi = pm.getPackageInfo("com.nhn.android.appstore", PackageManager.GET_META_DATA);
                if(pi != null){
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return false;
    }
    
    /**
     * True when the installed version code is at least the notice's updateVersion; versionCode 120
     * against "118" gives true. A null notice or a non-numeric version throws out of this method,
     * since only NameNotFoundException is caught.
     */
    public static boolean isAppUpToDate(Context context, NaverNoticeData noticeData){
        if(context != null){
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                int updateVersion = Integer.parseInt(noticeData.getUpdateVersion());
                if(pi.versionCode >= updateVersion){
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }            
        }
        return false;
    }

    public static void openNotice(Context context, NaverNoticeData noticeData){
        if(context != null && noticeData != null){
            // The link URL is opened only when the app store was not launched.
            boolean opensAppStore = NoticeHelper.openAppStore(context, noticeData);
            if(!opensAppStore){
                NoticeHelper.openUrl(context, noticeData.getLinkURL());
            }
        }
    }
    /**
     * Opens this app's page in the app store when the notice asks for it
     * and the app store is installed.
     * 
     * @param context
     * @param noticeData
     * @return true if the app store was launched
     */
    private static boolean openAppStore(Context context, NaverNoticeData noticeData){
        // Needs appstoreYn equal to "Y" in any case, plus the app store installed. It then sends a
        // view intent for this app's package and returns false if startActivity throws.
        if(context != null && noticeData != null){
            String appStoreYn = noticeData.getAppStoreYN();
            if("Y".equalsIgnoreCase(appStoreYn)){
                boolean isAppStoreInstalled = NoticeHelper.isAppStoreInstalled(context);
                if(isAppStoreInstalled){
                  Uri marketUrl;
                    try {
                        String packageName = context.getPackageName();
                        String format = "appstore://store?version=7&action=view&packageName="+packageName;
                        marketUrl = Uri.parse(format);
                        Intent intent = new Intent();
                        intent.setData(marketUrl);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    } catch(Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;//app store launched
                }
            }
        }        
        return false;//appstore not open or failed
    }
    
    public static void openUrl(Context context, String url) {
        // Does nothing for null or empty text.
        if(url == null || url.length() == 0){
            return;
        }
        url = url.trim();
        boolean knownScheme = url.startsWith("market://") || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("pholar://");
    
        if (!knownScheme) {
            url = "http://" + url;
        }
    
        boolean marketLink = url.startsWith("market://") || isMarketUrl(url);
        if (!marketLink) {
            Intent viewIntent = null;
    
            // http and https URLs open in the notice browser activity with the close-webview
            // handler as a plugin; any other URL goes to ACTION_VIEW.
            if ((URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
                viewIntent = new Intent(context, NaverNoticeBrowser.class);
                viewIntent.setData(Uri.parse(url));
                String[] handlers = { CloseWebviewHandler.class.getName() };
                viewIntent.putExtra("url_plugins", handlers);
            } else {
                viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(url));
            }
    
            if (url.equals("http://support.example/support/privacy")) {
                // Only this one exact URL is started as a new task; exceptions from startActivity
                // in this branch are not caught.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(viewIntent);
        } else {
            Intent vIntent = new Intent(Intent.ACTION_VIEW);
            vIntent.setData(Uri.parse(url));
            // Market links go to ACTION_VIEW. If starting fails, the same intent is tried once
            // more and a second failure is ignored.
            try {
                context.startActivity(vIntent);
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    vIntent.setData(Uri.parse(url));
                    context.startActivity(vIntent);
                } catch (Exception e1) {
                }
            }
        }
    }
    
    /**
     * Matches only the two http market-site prefixes for details and search pages; https forms are
     * not matched.
     */
    private static boolean isMarketUrl(String url) {
        return (url.startsWith("http://market.android.com/details?") || url.startsWith("http://market.android.com/search?"));
    }

    /**
     * The result is truncated toward zero: 10dp at density 1.5 gives 15, and 1.3dp at density 1.5
     * gives 1, from 1.95. Any failure returns 0.
     */
    public static int dpToPx(Context context, float dp){
        int result = 0;
        try{
        	result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getApplicationContext().getResources().getDisplayMetrics());
        }catch(Exception e){
            e.printStackTrace();
        }        
        return result;
    }

    private static boolean isInRange(long start, long end, long check){
        if(check >= start && check <= end){ 
            return true;
        }
        return false;        
    }
}
