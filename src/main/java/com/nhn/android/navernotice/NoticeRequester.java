/*
 * Downloads the notice list on a RequestThread, parses the XML response with a NoticeListParser
 * bound to the manager, and reports the end of the request to NoticeManager.onRequestFinished. A
 * successful parse, a parse failure and a download error all go through finish.
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class NoticeRequester {
	
	private Context context;
	private NoticeManager manager;
	private RequestThread.DownloadCallback callback = new RequestThread.DownloadCallback() {
		@Override
		public void onDownloaded(String url, InputStream response) {
			try {
				XMLReader xmlReader = XMLReaderFactory.createXMLReader();

				NoticeListParser parser = new NoticeListParser(manager);
				xmlReader.setContentHandler(parser);
				xmlReader.setErrorHandler( parser );

				InputSource source = new InputSource(response);
				xmlReader.parse(source);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
			    finish();
			}
		}

		@Override
		public void onError(String url) {
			finish();
		}
	};
	private RequestThread thread = null;
	
	public void load(String url, Context ctx, NoticeManager mgr) {
		context = ctx;
		manager = mgr;
		thread = new RequestThread(callback, "NoticeRequestThread");
		thread.request(url);
	}
	
	/**
	 * Posts to the main looper of the stored context so that onRequestFinished can show dialogs
	 * from the main thread; without a context it runs on the calling thread. The request thread is
	 * then cancelled and dropped.
	 */
	private void finish() {
	    if( context != null ) {
	    	new Handler(context.getMainLooper()).post(new Runnable() {
            	public void run() {
            		if (manager != null)
            			manager.onRequestFinished();
            	}
        	});
	    } else {
	        if( manager != null ) {
	            manager.onRequestFinished();
	        }
	    }
		
	    if( thread != null ) {
	    	thread.cancel();
	    	thread = null;
	    }
	}

}
