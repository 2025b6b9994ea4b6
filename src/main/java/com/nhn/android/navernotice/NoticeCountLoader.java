/*
 * Fetches the number of new notices from the notice server and hands it to a listener on the main
 * thread. load stores the listener and context, builds a request URL, and starts a RequestThread.
 * The URL combines the server settings held in static NoticeManager fields with device, app and
 * last-read-time parameters. The XML response is parsed by NoticeCountParser on the thread that
 * delivers the callback, and the count is then posted to the main looper. Success and error both
 * cancel and drop the thread, but only when the callback runs on that same thread.
 */
package com.nhn.android.navernotice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Loads and parses the new notice count
 */
public class NoticeCountLoader {

    /**
     * Read when the response arrives, not captured at request time, so they always reflect the
     * most recent load call.
     */
    private NoticeManager.OnCompleteListener listener;
    private Context context;

    /**
     * Replaced on each load and compared with Thread.currentThread() in the callbacks; null once
     * the request has finished or been cancelled.
     */
    private RequestThread countThread = null;
    
    public void load(NoticeManager.OnCompleteListener callerListener, Context callerContext) {
        listener = callerListener;
        // The context must be stored before buildCountUrl runs, because it reads the context for
        // the version code and the last update time.
        context = callerContext;
        countThread = new RequestThread(responseCallback, "NewNoriceCountThread");
        String url = buildCountUrl();
        countThread.request(url);
    }
    
    private String buildCountUrl(){
        String url = null;
        String countServer;
        // Sent as appVer when there is no context or the package lookup fails.
        String appVersion = "xxx";
        try {
            if(context != null){
                appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
                        
        // On first use getLastCountUpdate stores and returns a time three days back, so the first
        // request asks for notices since then.
        long lastUpdateTime = NoticeHelper.getLastCountUpdate(context);        
        Date d = new Date(lastUpdateTime);
        
        // A configured baseUrl wins and only adds the test-branch flag. Otherwise serverMode 1
        // picks the test branch, 2 picks the alpha server, and any other value keeps the default
        // server.
        if(NoticeManager.baseUrl != null){
            countServer = NoticeManager.baseUrl + "/moaNotice/moa/count.xml?os=android";
            if(NoticeManager.useTestBranch){
                countServer += "&br=test";
            }
        }else{
            countServer = "http://api.appnotice.example/notice/count.nhn?os=android";

            switch (NoticeManager.serverMode) {
            case 1:
                //test branch
                countServer = "http://api.appnotice.example/notice/count.nhn?os=android&br=test";
                break;
            case 2:
                //alpha server
                countServer = "http://alpha.api.appnotice.example/notice/count.nhn?os=android";
                break;
            }
        }
        
        // Appends the OS release, appId, the fixed protocol version 3.0, the app version code, and
        // the last read time. That time is split into a yyyy-MM-dd date and an HH:mm time, both
        // formatted in the device's default time zone.
        url = (StringBuilder.class).cast(
                new StringBuilder(countServer)
            .append("&osVer=")
            .append(Build.VERSION.RELEASE)
            .append("&app=")
            .append(NoticeManager.appId)
            .append("&ver=")
            .append("3.0")
            .append("&appVer=")
            .append(appVersion)
            .append("&readDate=")
            .append(new SimpleDateFormat("yyyy-MM-dd").format(d))
            .append("&readTime=")
            .append(new SimpleDateFormat("HH:mm").format(d))).toString();	
        // The language parameter is appended only when one is set.
        if(NoticeManager.language != null){
            url += "&language=" + NoticeManager.language;
        }
        return url;
    }
    
    private RequestThread.DownloadCallback responseCallback = new RequestThread.DownloadCallback(){
                
        @Override
        public void onDownloaded(String urlStr, InputStream data) {
            
            final NoticeCountParser parser;
            try {
                // External general and parameter entities are turned off where the reader supports
                // those features; a reader that rejects them still parses with its default
                // handling.
                XMLReader reader = XMLReaderFactory.createXMLReader();
                try {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException e) {
                    // reader does not support these features
                }
                
                parser = new NoticeCountParser();
                reader.setContentHandler(parser);
                reader.setErrorHandler(parser);

                // Parse the xml
                reader.parse(new InputSource(data));
                
                // Without a context there is no looper to post to, so the count is dropped. A
                // parse or I/O exception also skips the post, so the listener is not called at
                // all.
                if(context != null){
                    Handler h = new Handler(context.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                // getCount() returns 0 when the document had no count element.
                                listener.onComplete(parser.getCount());
                            }
                        }
                    });
                }
            }  catch (SAXException e) {
                e.printStackTrace();
            }  catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Only the thread started by the latest load clears countThread, so a callback
                // from an older thread leaves a newer request running.
                if(Thread.currentThread() == countThread){
                    cancelRequest();
                }
            }
        }

        @Override
        public void onError(String errorUrl) {
        	// Errors are not passed to the listener; they only release the thread under the same
        	// guard as onDownloaded.
        	if(Thread.currentThread() == countThread){
        	    cancelRequest();
        	}
        }      
    };
    
    /**
     * A second call does nothing because the field is already null.
     */
    private void cancelRequest(){
        if(countThread != null){
            countThread.cancel();
            countThread = null;
        }
    }
}
