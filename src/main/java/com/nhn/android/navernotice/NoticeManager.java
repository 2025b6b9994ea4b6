/*
 * Fetches the app's notice list from a notice server, filters it, and presents the notices that
 * pass one at a time as dialogs or in an in-app browser. A single shared instance holds static
 * settings from init, setLanguage and setDeviceId, which buildNoticeUrl turns into a request URL.
 * requestNotices hands that URL to NoticeRequester, which calls onRequestFinished when the request
 * ends. setNotices runs validateNotices to mark each notice valid or not, and showNextNotice shows
 * one valid notice at a time by type priority 2, 1, 3, 4; every dialog button hides its notice and
 * calls showNextNotice again, so notices chain until none is left and the dismiss listener fires.
 */
package com.nhn.android.navernotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.nhn.android.resources.notice.StringResources;
import com.nhn.android.util.Checks;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class NoticeManager
{

	public static interface PopupListener
	{
		public void onNewWindow();

		public void onExternalScheme();
	}

	public static interface DismissListener
	{
		public void onDismiss();
	}
	
	public static interface NoticeLauncher {
	    public boolean launch(String brand,Activity ctx);
	}
	
	public static interface NoticeInterceptor {
	    public boolean shouldIntercept(int type);
	    public void onNoticesLoaded(List<NaverNoticeData> notices);
	}

	public static interface OnCompleteListener
	{
		public void onComplete(int mode);
	}
	
	/**
	 * Picks the default notice URL when baseUrl is null: 1 adds the test branch, 2 uses the alpha
	 * host, and any other value keeps the default list URL.
	 */
	static int serverMode = 0;
	/**
	 * When non-null, replaces the default host in buildNoticeUrl, and useTestBranch then adds
	 * br=test.
	 */
	static String baseUrl = null;
	static boolean useTestBranch = false;

	/**
	 * Request parameters are static, so every caller shares them; requestNotices and checkAndShow
	 * do nothing until init has set appId.
	 */
	static String appId = null;
	static String channel = null;
	static String deviceId = null;
	static String appType = null;
	static String language = null;

	/**
	 * Time of the last count check in checkAndShow; 0 forces the next call to check, which is why
	 * init and setLanguage reset it.
	 */
	private static long lastCheckTime = 0;
	private static NoticeManager instance = null;
	/**
	 * Set when the user taps update now on a required update; showUpdatePopup does nothing unless
	 * it is true and clears it before showing its dialog.
	 */
	private static boolean updatePending = false;

	/**
	 * Stored by requestNotices and showUpdatePopup and read by every dialog and button handler;
	 * showUpdatePopup sets it to null when there is no required update to show.
	 */
	protected Context context = null;

	public PopupListener popupListener = null;
	public NoticeInterceptor filter = null;
	public NoticeLauncher launcher = null;

	private DismissListener dismissListener = null; 
	private OnCompleteListener completeListener = null;
	
	/**
	 * When true, onRequestFinished shows nothing and only runs the dismiss listener and resets
	 * state.
	 */
	protected boolean silent = false;
	private boolean checking = false;
	/**
	 * Blocks overlapping calls to requestNotices; cleared when showNextNotice finds nothing left
	 * to show, or in the silent path of onRequestFinished.
	 */
	private boolean requesting = false;

	/**
	 * Current notice list; validateNotices removes entries from it and sets each entry's valid
	 * flag, which showNoticeOfType then reads.
	 */
	protected List<NaverNoticeData> notices = null;

	/**
	 * Created on the thread that builds the instance, so it runs on that thread's looper; message
	 * 0 shows the next pending notice.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				showNextNotice();
			}
		}
	};

	/**
	 * Setting the SAX driver property here makes XMLReaderFactory.createXMLReader in
	 * NoticeRequester build the XmlPull SAX2 driver.
	 */
	private static NoticeManager createInstance()
	{
		instance = new NoticeManager();
		instance.setSilent(false);
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
		return instance;
	}

	/**
	 * Creates the shared instance on first use and returns the same object afterwards, so
	 * listeners and flags carry over between screens.
	 */
	public static NoticeManager getInstance()
	{
		return (instance == null ? createInstance() : instance);
	}
	
	public void setDismissListener(DismissListener listener) {
	    dismissListener = listener;
	}

	public void setSilent(boolean isSilent)
	{
		silent = isSilent;
	}

	/**
	 * Stores the connection settings in static fields and clears lastCheckTime so that the next
	 * checkAndShow checks at once.
	 */
	public void init(final String hostUrl, final String appName, final String branch, final String type, final boolean bTest)
	{
		baseUrl = hostUrl;
		appId = appName;
		channel = branch;
		appType = type;
		useTestBranch = bTest;

		lastCheckTime = 0;
	}
	
	public void setDebug(boolean debug) {
	    InAppWebViewFragment.setTimerControlEnabled(debug);
	}

	public void setLanguage(String lang)
	{
		// A null or empty language is stored as null, so buildNoticeUrl leaves the language
		// parameter out.
		language = TextUtils.isEmpty(lang) ? null: lang;
		lastCheckTime = 0;
	}

	public void setDeviceId(String devId)
	{
		deviceId = devId;
	}

	/**
	 * Returns false without starting a request when ctx is null, appId is unset, or an earlier
	 * request's notices are still being shown; otherwise it starts the download and returns true
	 * before the download completes.
	 */
	public boolean requestNotices(Context ctx)
	{
		if (ctx == null) {
			return false;
		}

		context = ctx;

		if (appId == null) {
			return false;
		}

		if (requesting) {
            return false;
        }

		requesting = true;
		NoticeRequester requester = new NoticeRequester();
		requester.load(buildNoticeUrl(), ctx, this);

		return true;
	}

	/**
	 * Runs NoticeCountLoader at most once an hour: 60*60*1000 is 3,600,000 ms, so a call 30
	 * minutes after the last check only stores the listener. Returns true whenever appId and
	 * listener are set, whether or not a check ran.
	 */
	public boolean checkAndShow(Context ctx, OnCompleteListener listener)
	{
		if (appId == null || listener == null)
		{
			return false;
		}

		completeListener = listener;

		long currTime = Calendar.getInstance().getTimeInMillis();

		if (lastCheckTime <= 0 || currTime-lastCheckTime >= 60*60*1000)
		{
			lastCheckTime = currTime;

			NoticeCountLoader loader = new NoticeCountLoader();
			loader.load(listener, ctx);
		}

		return true;
	}

	/**
	 * Reports completion to the listener stored by checkAndShow, always with mode 0.
	 */
	void notifyComplete()
	{
		if (completeListener != null)
		{
			completeListener.onComplete(0);
		}
	}

	/**
	 * Returns the update notice saved earlier by showNoticeOfType or showNoticeDialog, but only if
	 * its version is above the installed version code; returns null when context is unset, nothing
	 * is saved or the app is already current.
	 */
	public NaverNoticeData findUpdateNotice()
	{
		if (context != null)
		{
			Checks.checkNotNullWithMessage(context, "Context is null");

			NaverNoticeData info = NoticeHelper.getSavedUpdateInfo(context);

			if (info != null)
			{
				Checks.checkNotNullWithMessage(info, "UpdateInfo is null");

				if (isNewerVersion(info))
				    return info;
			}
		}

		return null;
	}

	/**
	 * Shows a required update again after the user has chosen update now. The dialog cannot be
	 * cancelled and has only the update now button, whose handler sets updatePending again because
	 * the update is required.
	 */
	public void showUpdatePopup(Context ctx)
	{
		if (ctx == null)
			return;

		if (!updatePending)
			return;

		context = ctx;
		final NaverNoticeData info = findUpdateNotice();

		if (info != null && "Y".equals(info.getRequired()))
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(info.getTitle());
			alert.setMessage(info.getContent());
			alert.setCancelable(false);
			updatePending = false;

			Intent intent = new Intent(context, NaverNoticeBrowser.class);
			intent.putExtra("mode", 2);
			intent.putExtra("seq", info.getSeq());
			intent.setData(Uri.parse(info.getLinkURL()));

			String btnUp = context.getResources().getString(StringResources.notice_popup_update_now);
			addUpdateNowButton(alert, info , btnUp);

			try
			{
				alert.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			context = null;
	}

	/**
	 * The given list itself is filtered at once, so duplicate update notices are removed from the
	 * caller's list.
	 */
	public void setNotices(List<NaverNoticeData> notices)
	{
		this.notices = notices;
		validateNotices();
	}

	/**
	 * Starts every notice as invalid and marks it valid only when it passes each filter: not
	 * hidden (or a hidden update whose 24-hour wait is over), supported on this Android release,
	 * and, for updates, newer than the installed app. Returns without marking anything when
	 * context is null, so a context must have been stored first.
	 */
	private void validateNotices()
	{
		removeDuplicateUpdates();

		if (notices == null || notices.size()<=0 || context == null)
		{
			return;
		}

		for (int i=0; i<notices.size(); i++)
		{
			NaverNoticeData noticeData = notices.get(i);
			noticeData.setValidNotice(false);

			int type = noticeData.getType();
			// Event notices carry a hide-until time; a time still in the future, for example 5,000
			// ms ahead, makes now-hideTime negative and leaves the notice invalid.
			if (type== 4)
			{
				try
				{
					NoticeHelper.closeNotice(context, noticeData.getSeq());
					long hideTime = NoticeHelper.getNoticeHideUntil(context, String.valueOf(noticeData.getSeq()));
					if (hideTime != -1)
					{
					    if (hideTime > 0)
						{
							long now = System.currentTimeMillis();
							if (now-hideTime < 0)
								continue;
						}
					}
				}
				catch (Exception e)
				{
					// If reading the hide time throws, the plain hidden flag decides validity
					// instead.
					if (NoticeHelper.isNoticeHidden(context, noticeData.getSeq()))
						noticeData.setValidNotice(false);
					else
						noticeData.setValidNotice(true);
				}
			}
			else
			{
				if (context == null)
					return;

				// A hidden notice stays invalid, except an update notice whose last Later tap was
				// more than 24 hours ago.
				if (NoticeHelper.isNoticeHidden(context, noticeData.getSeq()))
				{
					if (noticeData.getType() != 2 || !isUpdateCheckDue())
						continue;
				}
			}

			if (isOsSupported(noticeData))
			{
				if (type == 2)
				{
					boolean bValid = isNewerVersion(noticeData);
					if (!bValid)
						continue;
				}

				// After passing the OS check, an event notice becomes valid only when a hide time
				// exists; -1 leaves it invalid.
				if (noticeData.getType() == 4)
				{
					try
					{
						long hideTime = NoticeHelper.getNoticeHideUntil(context, String.valueOf(noticeData.getSeq()));
						if (hideTime != -1)
							noticeData.setValidNotice(true);
						else
							noticeData.setValidNotice(false);
					}
					catch (Exception e)
					{
						if (NoticeHelper.isNoticeHidden(context, noticeData.getSeq()))
							noticeData.setValidNotice(false);
						else
							noticeData.setValidNotice(true);
					}
				}
				else
					noticeData.setValidNotice(true);
			}
		}
	}

	/**
	 * Called by NoticeRequester after each download, whether it succeeded or failed. In silent
	 * mode the notices are discarded and the dismiss listener runs once, because it is cleared
	 * after the call.
	 */
	void onRequestFinished()
	{
	    if (!silent) {
            showNextNotice();
        } else {
            if( dismissListener != null ) {
                dismissListener.onDismiss();
                dismissListener = null;
            }
            notices = null;
            requesting = false;
        }
	}

	/**
	 * Keeps only the update notice with the highest updateVersion; for example, versions 1.2, 1.5
	 * and 1.3 leave 1.5, and on a tie the earlier notice stays. A version that Float.parseFloat
	 * cannot read throws and is swallowed, which ends the pass before anything is removed.
	 */
	private void removeDuplicateUpdates()
	{
		try
		{
			if (notices == null || notices.size()<=0)
				return;

			List<Integer> updatesToRemove = new ArrayList<Integer>();
			NaverNoticeData latestUpdate = null;
			for (int i=0; i<notices.size(); i++)
			{
				NaverNoticeData noticeData = notices.get(i);
				if (noticeData.getType() == 2)
				{
					float newVersion = Float.parseFloat(noticeData.getUpdateVersion());

					if (latestUpdate != null)
					{
						float latestVersion = Float.parseFloat(latestUpdate.getUpdateVersion());

						if (latestVersion < newVersion)
						{
							updatesToRemove.add(latestUpdate.getSeq());
							latestUpdate = noticeData;
						}
						else
						{
							updatesToRemove.add(noticeData.getSeq());
						}
					}
					else
						latestUpdate = noticeData;
				}
			}

			for (int i=0; i<updatesToRemove.size(); i++)
				removeNotice(updatesToRemove.get(i));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Removes only the first notice with the given seq.
	 */
	private void removeNotice(int seq)
	{
		if (notices == null || notices.size()<=0)
			return;

		for (int i=0; i<notices.size(); i++)
		{
			NaverNoticeData notice = notices.get(i);
			if (notice.getSeq() == seq)
			{
				notices.remove(notice);
				return;
			}
		}
	}

	/**
	 * True when no Later time is saved (0) or when more than 24 hours (86,400,000 ms) have passed
	 * since it; a saved time in the future counts as not due.
	 */
	private boolean isUpdateCheckDue()
	{
        long lastChecked = NoticeHelper.getSavedUpdateTime(context);
        if (lastChecked == 0)
            return true;

        Calendar now = Calendar.getInstance();
        long timeDiff = now.getTime().getTime() - lastChecked;

        if (timeDiff < 0)
            return false;
	    else if (timeDiff > 24*60*60*1000)
			return true;
		else
			return false;
	}

	/**
	 * Matches the shortened release string against the notice's comma-separated OS list, where ALL
	 * matches any release.
	 */
	protected boolean isOsSupported(NaverNoticeData noticeData)
	{
		String version = android.os.Build.VERSION.RELEASE;

		// Keep three characters of the release string, or four when the fourth is a digit
		if (version.length()>3)
		{
		    // For release 4.4.2 the fourth character is a dot, so 4.4 is compared; for 4.10 it is
		    // a digit, so 4.10 is kept.
		    String ver3er = version.substring(3, 4);
			try
			{
				Integer.parseInt(ver3er);
				version =  version.substring(0, 4);
			}
			catch (Exception e)
			{
				version = version.substring(0, 3);
			}
		}

		StringTokenizer strTokens = new StringTokenizer(noticeData.getOsVersion(),",");

		while(strTokens.hasMoreTokens()){
			String osVer = strTokens.nextToken();
			if(osVer.equalsIgnoreCase("ALL"))
				return true;
			if (version.equalsIgnoreCase(osVer))
				return true;
		}
		return false;
	}

	/**
	 * Compares the installed integer version code with the notice's update version read as a
	 * float: code 120 against 121 gives true, and against 120 gives false. A null context, a
	 * failed package lookup or an unreadable version all give false.
	 */
	private boolean isNewerVersion(NaverNoticeData info)
	{
		try
		{
			if (context != null)
			{
				Checks.checkNotNullWithMessage(context, "Context is null");

				int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

				float newVersion = Float.parseFloat(info.getUpdateVersion());

				if (versionCode < newVersion)
					return true;
				else
					return false;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Shows at most one notice, trying types in the order 2, 1, 3, 4. When none is shown, the
	 * dismiss listener runs once and requesting is cleared so that a new request can start.
	 */
	protected void showNextNotice()
	{
		if (context == null)
			return;

		if (showNoticeOfType(2))
			return;
		if (showNoticeOfType(1))
			return;
		if (showNoticeOfType(3))
			return;
		if (showNoticeOfType(4))
			return;
		if( dismissListener != null ) {
		    dismissListener.onDismiss();
		    dismissListener = null;
		}
		
		requesting = false;
	}

	/**
	 * When the interceptor claims a type, the whole list goes to it and false is returned, so
	 * showNextNotice moves on to the next type. A type 4 notice opens NaverNoticeBrowser instead
	 * of a dialog and is marked invalid so it opens only once.
	 */
	private boolean showNoticeOfType(int type)
	{
		if (notices == null)
			return false;

		if( filter != null && filter.shouldIntercept(type) )
		{
		    filter.onNoticesLoaded(notices);
		    return false;
		}
		
		for (int i=0; i<notices.size(); i++)
		{
			NaverNoticeData notice = notices.get(i);
			if (notice.getValidNotice() && notice.getType() == type)
			{
				if (type==4)
				{
					Intent intent = new Intent(context, NaverNoticeBrowser.class);
					intent.putExtra("mode", 2);
					intent.setData(Uri.parse(notice.getLinkURL()));
					intent.putExtra("seq", notice.getSeq());
					intent.putExtra("closeOption", notice.getCloseOPT());
					intent.putExtra("eventtype", true);
					context.startActivity(intent);
					notice.setValidNotice(false);
				}
				else
				{
					// An update with no text is saved for findUpdateNotice without showing a
					// dialog; any notice with empty content is skipped and the search goes on.
					if (notice.getContent() == null || "".equals(notice.getContent()))
					{
						if (type == 2)
							NoticeHelper.saveUpdateInfo(context, notice);
						continue;
					}
					else
						showNoticeDialog(notice);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets other code post message 0 to show the next notice on the handler's thread.
	 */
	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Builds a dialog that cannot be cancelled, with buttons chosen by link and type. A notice
	 * that has a link but a type other than 1, 2 or 3 returns without showing anything.
	 */
	private void showNoticeDialog(final NaverNoticeData notice)
	{
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setTitle(notice.getTitle());
			alert.setMessage(notice.getContent());
			alert.setCancelable(false);

			Intent intent = null;
			String url = notice.getLinkURL();

			// http, https and javascript links open in NaverNoticeBrowser in mode 2; any other
			// non-null link becomes a plain ACTION_VIEW intent handled by whatever app accepts it.
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) || URLUtil.isJavaScriptUrl(url))
			{
				intent = new Intent(context, NaverNoticeBrowser.class);
				intent.putExtra("mode", 2);
				intent.setData(Uri.parse(url));
				intent.putExtra("seq", notice.getSeq());
			}
			else if (url != null)
			{
				intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
			}

			// A null or empty link leaves nothing to open, so the dialog gets only an OK button.
			if (url == null || url.length() == 0)
			{
				String OK = context.getResources().getString(StringResources.notice_popup_ok);
				alert.setPositiveButton(OK, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int id)
					{
						dialog.cancel();
						hideNotice(notice);

						showNextNotice();
						if (notice.getType() == 3)
						{
							NoticeLogger.log("evt.ok");
						}
						else
						{
							NoticeLogger.log("nrm.ok");
						}
					}
				});
			}
			else if (notice.getType() == 1)
			{
				final Intent clickIntent = intent;
				String Go = context.getResources().getString(StringResources.notice_popup_go);
				alert.setPositiveButton(Go, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int id)
					{
						dialog.cancel();

						if (context == null)
							return;

						hideNotice(notice);

						// The next notice is shown before the link is opened.
						showNextNotice();

						context.startActivity(clickIntent);
						NoticeLogger.log("nrm.go");
					}
				});

				String Cancel = context.getResources().getString(StringResources.notice_popup_cancel);
				alert.setNeutralButton(Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int id)
					{
						dialog.cancel();
						hideNotice(notice);
						showNextNotice();
						NoticeLogger.log("nrm.cancel");
					}
				});
			}
			else if (notice.getType() == 3)
			{
				final Intent clickIntent = intent;
				String Go = context.getResources().getString(StringResources.notice_popup_event_go);
				alert.setPositiveButton(Go, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int id)
					{
						dialog.cancel();

						if (context == null)
							return;

						hideNotice(notice);
						showNextNotice();

						context.startActivity(clickIntent);
						NoticeLogger.log("evt.go");
					}
				});

				String Cancel = context.getResources().getString(StringResources.notice_popup_cancel);
				alert.setNeutralButton(Cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, int id)
					{
						dialog.cancel();
						hideNotice(notice);
						
						showNextNotice();
						NoticeLogger.log("evt.cancel");
					}
				});
			}
			else if (notice.getType() == 2)
			{
				// Saved first so that findUpdateNotice and showUpdatePopup can find this update
				// later.
				NoticeHelper.saveUpdateInfo(context, notice);

				// Only a notice whose required value is Y after trimming loses the Later button.
				if (notice.getRequired() == null || !"Y".equals(notice.getRequired().trim()))
				{
				    String btnLater = context.getResources().getString(StringResources.notice_popup_later);
				    addLaterButton(alert, notice , btnLater);
				}

				String btnUp = context.getResources().getString(StringResources.notice_popup_update_now);
				addUpdateNowButton(alert, notice , btnUp);
			}
			else
			    return;

			alert.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Marks the notice invalid for this run and stores its hidden flag by seq, so validateNotices
	 * skips it on later requests.
	 */
	private void hideNotice(NaverNoticeData notice)
	{
		notice.setValidNotice(false);
		NoticeHelper.setNoticeHidden(context, notice.getSeq(), true);
	}

	/**
	 * Clears the saved Later time, so a hidden update is due again at once, and for a required
	 * update sets updatePending so that showUpdatePopup asks again; NoticeHelper.openNotice then
	 * handles the notice.
	 */
	private void addUpdateNowButton(AlertDialog.Builder alert, final NaverNoticeData info , String btnUp )
	{
		final NaverNoticeData fInfo = info ;
		alert.setNeutralButton(btnUp, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, int id)
			{
				dialog.cancel();

				if (context == null)
					return;

				NoticeHelper.setSavedUpdateTime(context, 0);
				hideNotice(fInfo);

				if (fInfo.getRequired() != null && "Y".equals(fInfo.getRequired().trim()))
					updatePending = true;
				else
					updatePending = false;
				
				showNextNotice();

				NoticeHelper.openNotice(context, fInfo);
				
				if (updatePending)
				    NoticeLogger.log("upd.mandatory");
				else
				    NoticeLogger.log("upd.update");
			}
		});
	}

	/**
	 * Saves the current time as the Later time, so isUpdateCheckDue keeps this hidden update away
	 * for the next 24 hours.
	 */
	private void addLaterButton(final AlertDialog.Builder alert, final NaverNoticeData info , String btnLater )
	{
		final NaverNoticeData fInfo = info ;
		alert.setPositiveButton(btnLater, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, int id)
			{
				dialog.cancel();

				if (context == null)
					return;

				Calendar now = Calendar.getInstance();
				long milis = now.getTime().getTime();

				NoticeHelper.setSavedUpdateTime(context, milis);
				hideNotice(fInfo);
				
				showNextNotice();
				
				NoticeLogger.log("upd.later");
			}
		});
	}

	/**
	 * For example, baseUrl h, appId a, test branch on, version code 120 and language ko give
	 * h/moaNotice/moa/list.xml?os=android&br=test&app=a&ver=3.0&appVer=120&language=ko.
	 */
	protected String buildNoticeUrl()
	{
		String resultUrl = null;
		if (baseUrl != null)
		{
			resultUrl = baseUrl + "/moaNotice/moa/list.xml?os=android";

			if (useTestBranch)
				resultUrl += "&br=test";
		}
		else
		{
			resultUrl = "http://api.appnotice.example/notice/list.do?os=android";

			switch (serverMode)
			{
				case 1: resultUrl = "http://api.appnotice.example/notice/list.do?os=android&br=test"; break;
				case 2: resultUrl = "http://alpha.api.appnotice.example/notice/list.do?os=android"; break;
			}
		}

		StringBuilder builder = new StringBuilder(resultUrl);

		builder.append("&app=");
		builder.append(appId);
		builder.append("&ver=");
		builder.append("3.0");

		builder.append("&appVer=");
		// xxx is sent when there is no context or the package lookup fails.
		String version = "xxx";
		try
		{
			if (context != null)
				version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}

		builder.append(version);

		if (language != null)
		    builder.append("&language="+language);

		return builder.toString();
	}

}
