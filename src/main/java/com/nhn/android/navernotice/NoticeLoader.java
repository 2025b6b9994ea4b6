package com.nhn.android.navernotice;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Loads the notice list for the notice archive, from the same URL as the popup notices. Unlike
 * the popups, the archive keeps notices the user has hidden and update notices already installed;
 * a notice counts as valid when it is meant for this OS version. A NoticeManager of its own
 * receives the parsed list, so the popup queue is left alone.
 */
public class NoticeLoader {

	/** errorCode values passed to Callback.onNoticesLoaded. */
	public static final long RESULT_OK = 0L;
	public static final long ERROR_NETWORK = 1L;
	public static final long ERROR_SERVER_API = 2L;

	public interface Callback {
		/**
		 * Called on the main thread. notices is null on failure, and errorCode then says why.
		 */
		void onNoticesLoaded(Long errorCode, List<NaverNoticeData> notices);
	}

	private static NoticeLoader instance = null;

	private Callback callback = null;

	public static synchronized NoticeLoader getInstance() {
		if (instance == null) {
			instance = new NoticeLoader();
		}
		return instance;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void load(final Context context) {
		final NoticeManager receiver = new NoticeManager() {
			@Override
			public void setNotices(List<NaverNoticeData> list) {
				notices = list;
			}
		};
		receiver.context = context;

		RequestThread thread = new RequestThread(new RequestThread.DownloadCallback() {
			@Override
			public void onDownloaded(String url, InputStream data) {
				try {
					XMLReader xmlReader = XMLReaderFactory.createXMLReader();
					NoticeListParser parser = new NoticeListParser(receiver);
					xmlReader.setContentHandler(parser);
					xmlReader.setErrorHandler(parser);
					xmlReader.parse(new InputSource(data));
				} catch (Exception e) {
					e.printStackTrace();
					deliver(context, ERROR_SERVER_API, null);
					return;
				}
				List<NaverNoticeData> notices = receiver.notices;
				if (notices == null) {
					deliver(context, ERROR_SERVER_API, null);
					return;
				}
				for (NaverNoticeData notice : notices) {
					notice.setValidNotice(receiver.isOsSupported(notice));
				}
				deliver(context, RESULT_OK, notices);
			}

			@Override
			public void onError(String url) {
				deliver(context, ERROR_NETWORK, null);
			}
		}, "NoticeLoaderThread");
		thread.request(receiver.buildNoticeUrl());
	}

	private void deliver(Context context, final long errorCode, final List<NaverNoticeData> notices) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onNoticesLoaded(errorCode, notices);
				}
			}
		});
	}
}
