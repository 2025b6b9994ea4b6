package com.nhn.android.navernotice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL on its own thread and hands the response body to the callback on that thread.
 * The stream is valid only during onDownloaded. After cancel no callback is made.
 */
public class RequestThread extends Thread {

	private static final int TIMEOUT_MILLIS = 10000;

	public interface DownloadCallback {
		void onDownloaded(String url, InputStream data);

		void onError(String url);
	}

	private final DownloadCallback callback;
	private String url;
	private volatile boolean cancelled = false;
	private volatile HttpURLConnection connection;

	public RequestThread(DownloadCallback callback, String threadName) {
		super(threadName);
		this.callback = callback;
	}

	public void request(String url) {
		this.url = url;
		start();
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			int status = connection.getResponseCode();
			if (cancelled) {
				return;
			}
			if (status == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				callback.onDownloaded(url, in);
			} else {
				callback.onError(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (!cancelled) {
				callback.onError(url);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
