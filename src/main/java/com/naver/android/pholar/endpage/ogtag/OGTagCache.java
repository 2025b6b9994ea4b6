/*
 * Process-wide cache of Open Graph tags keyed by the url string callers pass in. loadAsync must
 * run first: until it has read or created tagMap, getOGTag returns null and fetchOGTag does
 * nothing. Fetches run as AsyncTasks that crawl the page with Jsoup, store the result in the map
 * and hand it to the listener on the main thread; saveToFile writes the whole map to the app cache
 * directory with Java serialization.
 */
package com.naver.android.pholar.endpage.ogtag;

import android.os.AsyncTask;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.scheme.SchemeRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OGTagCache {

    /**
     * Created lazily by getInstance with no locking.
     */
    private static OGTagCache instance;
    private final String cacheFileName = "ogtag_cache";
    private Map<String, OGTag> tagMap;

    private OGTagCache() {
    }

    public static OGTagCache getInstance() {
        if (instance == null) {
            instance = new OGTagCache();
        }
        return instance;
    }

    public void refreshCache() {
        loadAsync(null);
    }

    /**
     * Reads the cache file on a new thread; the listener runs on that same background thread, not
     * on the main thread.
     */
    public void loadAsync(final OnCacheLoadedListener listener) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadFromFile();
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        });
        t.start();
    }

    public void saveToFile() {
        try {
            File f = new File(MainApplication.getAppContext().getCacheDir(), cacheFileName);
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(tagMap);
            oos.flush();
            oos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private void loadFromFile() {
        File f = new File(MainApplication.getAppContext().getCacheDir(), cacheFileName);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            ObjectInputStream os = new ObjectInputStream(fis);
            // Any failure here, such as a missing file or unreadable content, falls to the catch
            // and starts with an empty bounded map.
            tagMap = (Map<String, OGTag>) os.readObject();
            os.close();
        } catch (Exception e) {
            // Synchronized because fetch tasks write from background threads; OGTagHashMap holds
            // at most 49 entries.
            tagMap = Collections.synchronizedMap(new OGTagHashMap<String, OGTag>());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public OGTag getOGTag(String url) {
        if (tagMap != null) {
            return tagMap.get(url);
        }
        return null;
    }

    public void fetchOGTag(String url, OnOGTagListener listener) {
        // A null tagMap means loading has not finished, so the request is dropped and the listener
        // is never called.
        if (url == null || tagMap == null) {
            return;
        }
        new OGTagFetchTask(listener).execute(url);
    }


    public interface OnOGTagListener {
        void onResult(OGTag tag);
    }

    public interface OnCacheLoadedListener {
        void onLoaded();
    }

    private class OGTagFetchTask extends AsyncTask<String, Void, OGTag> {
        private OnOGTagListener listener;

        public OGTagFetchTask(OnOGTagListener listener) {
            this.listener = listener;
        }

        @Override
        protected OGTag doInBackground(String... urls) {
            return fetchTag(urls);
        }

        protected OGTag fetchTag(String... urls) {
            try {
                String parsedUrl = urls[0];

                if (!SchemeRouter.isSupportedUrl(parsedUrl)) {
                    parsedUrl = "http://" + parsedUrl;
                }
                Document ogCrwaled = Jsoup.connect(parsedUrl).userAgent("ogcrawler").get();
                // Matches every meta tag whose property starts with og:; if a property repeats,
                // the last one wins.
                Elements metaOgTags = ogCrwaled.select("meta[property^=og:]");

                OGTag tag = new OGTag();

                for (int i = 0; i < metaOgTags.size(); i++) {
                    Element ogProperty = metaOgTags.get(i);
                    String property = ogProperty.attr("property");
                    if ("og:url".equals(property)) {
                        tag.ogUrl = ogProperty.attr("content");
                    } else if ("og:image".equals(property)) {
                        tag.ogImageUrl = ogProperty.attr("content");
                    } else if ("og:description".equals(property)) {
                        tag.ogDescription = ogProperty.attr("content");
                    } else if ("og:title".equals(property)) {
                        tag.ogTitle = ogProperty.attr("content");
                    }
                }

                // Falls back to the url actually fetched, including any prefix added above.
                if (tag.ogUrl == null || StringUtils.isBlank(tag.ogUrl)) {
                    tag.ogUrl = parsedUrl;
                }
                tag.timeStamp = System.currentTimeMillis();

                // Keyed by the caller's original string rather than parsedUrl, so getOGTag with
                // the same input finds it.
                tagMap.put(urls[0], tag);
                return tag;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Network and bad-url errors yield null, which is still passed to the listener.
            return null;
        }

        @Override
        protected void onPostExecute(OGTag tag) {
            deliverResult(tag);
        }

        protected void deliverResult(OGTag tag) {
            if (listener != null) {
                listener.onResult(tag);
            }
        }
    }
}
