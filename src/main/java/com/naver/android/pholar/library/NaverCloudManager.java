/*
 * Connects the app to the cloud drive. Sign-in goes through the OAuthLogin singleton, which stores
 * the token; every request and download reads the token from there. requestImages pages forward
 * through the image list, keeping its offset and end flag in this object, and parseImages turns
 * each XML answer into NaverCloudImage objects. Server and network failures are mapped to the
 * listener's numeric codes. setImages copies the picked images on a worker thread and posts the
 * outcome back through a main-looper handler. Sign-in should come first, because without a token
 * the list request is refused.
 */
package com.naver.android.pholar.library;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.volley.BearerStringRequest;
import com.naver.android.pholar.volley.NaverCloudRequestException;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud drive tab: signs in with the account's access token, pages through the uploaded images
 * (allUploadImageListUrl, an XML list) and downloads the picked ones before posting.
 *
 * Listener error codes: 0 not a drive user, 1 another account is linked, 2 account not
 * identified, 3 any other failure (all shown with a message), 4 sign-in cancelled, 5 a download
 * failed, 6 the token was refused (sign in again).
 *
 * The list answer read here: {@code <result><resultcode>0</resultcode><message/><resultvalue>
 * <image><id/><uri/><fileName/><modifiedTime/><dateTaken/><width/><height/></image>...
 * </resultvalue></result>}; resultcode is 0 on success or a NaverCloudRequestException code.
 */
public class NaverCloudManager {
    private static final String TAG = "NaverCloudManager";
    /**
     * Also the end test: a page holding fewer than 60 images stops further paging.
     */
    private static final int PAGE_SIZE = 60;

    public interface NaverCloudListener {
        void onError(int error, String msg);

        void onRequestStarted();

        void onImagesLoaded(List<NaverCloudImage> images);

        void onLoginRequested();

        void onLoginSucceeded();

        void onDownloadStarted();

        void onDownloadComplete();
    }

    private final Context context;
    private final NaverCloudListener listener;
    /**
     * Bound to the main looper, so results produced on the download thread reach the listener on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The offset of the next page, counted from the images actually received. Nothing here resets
     * it or hasMore, so paging only moves forward for the life of this manager.
     */
    private int nextIndex = 0;
    private boolean hasMore = true;

    public NaverCloudManager(Activity activity, NaverCloudListener listener) {
        // Only the application context is kept, so the manager holds no activity; each login call
        // receives the activity it needs.
        this.context = activity.getApplicationContext();
        this.listener = listener;
    }

    public boolean isLoggedIn() {
        // Checks only that a token is stored; a stored token the server no longer accepts still
        // counts here and later comes back as error 6.
        return !TextUtils.isEmpty(getToken());
    }

    private String getToken() {
        return OAuthLogin.getInstance().getAccessToken(context);
    }

    /** With force, the stored token is dropped first, as after the server refused it. */
    public void login(Activity activity, boolean force) {
        if (force) {
            // Clearing the stored token makes the login screen ask again instead of reusing the
            // refused token.
            OAuthLogin.getInstance().logout(context);
        }
        listener.onLoginRequested();
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (success) {
                    listener.onLoginSucceeded();
                } else {
                    // Error 4 carries the login library's last error description as its message.
                    listener.onError(4, OAuthLogin.getInstance().getLastErrorDesc(context));
                }
            }
        });
    }

    /** Requests the next page; does nothing once a short page showed the list has ended. */
    public void requestImages() {
        if (!hasMore) {
            return;
        }
        listener.onRequestStarted();
        // Offset first, then size: after two full pages, nextIndex is 120.
        String url = PholarApiUrls.allUploadImageListUrl(nextIndex, PAGE_SIZE);
        BearerStringRequest request = new BearerStringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    List<NaverCloudImage> images = parseImages(response);
                    // Trace: a page of 60 gives nextIndex 60 and hasMore true; a following page of
                    // 25 gives 85 and false, so later calls return at once. An empty page also
                    // ends paging.
                    nextIndex += images.size();
                    hasMore = images.size() >= PAGE_SIZE;
                    listener.onImagesLoaded(images);
                } catch (NaverCloudRequestException e) {
                    // The exception message is the resultcode text; the user-facing message is the
                    // generic server error whatever the code.
                    listener.onError(toListenerError(e.getMessage()), context.getString(R.string.common_server_error));
                } catch (Exception e) {
                    Logger.logError(TAG, "image list parse failed: " + e);
                    listener.onError(3, context.getString(R.string.common_server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a 401 reply counts as a refused token and is reported without a message.
                // Timeouts and failures with no response have a null networkResponse and fall
                // through to error 3.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    listener.onError(6, null);
                } else {
                    listener.onError(3, context.getString(R.string.common_network_error));
                }
            }
        }, getToken());
        request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
        VolleyManager.getRequestQueue().add(request);
    }

    /**
     * Text that is not a number, or any number other than the three known constants, maps to 3.
     */
    private static int toListenerError(String resultCode) {
        int code;
        try {
            code = Integer.parseInt(resultCode);
        } catch (NumberFormatException e) {
            return 3;
        }
        switch (code) {
            case NaverCloudRequestException.ERROR_NOT_NDRIVE_USER:
                return 0;
            case NaverCloudRequestException.ERROR_OTHER_ACCOUNT_EXISTS:
                return 1;
            case NaverCloudRequestException.ERROR_NOT_IDENTIFIED_ACCOUNT:
                return 2;
            default:
                return 3;
        }
    }

    /** A non-zero resultcode is thrown with the code as the message. */
    static List<NaverCloudImage> parseImages(String xml) throws Exception {
        // The parse runs as a small state machine. text holds the trimmed text of the most recent
        // text event and is reset at every tag, so only a leaf element's own text is used. fields
        // collects the leaf values of the current image by tag name.
        List<NaverCloudImage> images = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        Map<String, String> fields = new HashMap<>();
        String text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Resetting here stops a parent element from taking text left over from before its
                // first child.
                text = null;
                if ("image".equals(parser.getName())) {
                    // Each new image starts empty, which also discards leaf values such as message
                    // that were collected outside any image.
                    fields.clear();
                }
            } else if (event == XmlPullParser.TEXT) {
                text = parser.getText().trim();
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                // A resultcode of "0", or one with no text, passes; any other text, including
                // non-numeric text, aborts the whole page.
                if ("resultcode".equals(name) && text != null && !"0".equals(text)) {
                    throw new NaverCloudRequestException(text);
                } else if ("image".equals(name)) {
                    // Numeric fields go through toLong, so a missing width gives 0. The thumbnail
                    // URL is built from the id, not read from the XML.
                    images.add(new NaverCloudImage(toLong(fields.get("id")), fields.get("uri"), fields.get("fileName"),
                            toLong(fields.get("modifiedTime")), toLong(fields.get("dateTaken")),
                            PholarApiUrls.thumbM2Url(toLong(fields.get("id"))),
                            (int) toLong(fields.get("width")), (int) toLong(fields.get("height"))));
                } else if (text != null) {
                    // Every other closing element with text is stored under its tag name; if a
                    // name repeats inside one image, the last value wins.
                    fields.put(name, text);
                }
                text = null;
            }
        }
        return images;
    }

    private static long toLong(String value) {
        try {
            // A null or malformed value becomes 0 instead of throwing: "12a" gives 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Downloads each image to its local path on a worker thread, marking it checked; the listener
     * hears onDownloadComplete, or error 5 at the first failure, on the main thread.
     */
    public void setImages(Activity activity, final ArrayList<NaverCloudImage> images) {
        listener.onDownloadStarted();
        // The token is read once on the calling thread and used for every download in the batch.
        final String token = getToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Images are downloaded one at a time in list order. Images finished before a
                // failure stay checked and keep their files.
                for (NaverCloudImage image : images) {
                    if (!download(image, token)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(5, null);
                            }
                        });
                        // Returning here skips onDownloadComplete, so the listener hears exactly
                        // one outcome for each call.
                        return;
                    }
                    image.setChecked(true);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Returns true only after an HTTP 200 reply whose whole body has been written to the local
     * path.
     */
    private boolean download(NaverCloudImage image, String token) {
        HttpURLConnection connection = null;
        try {
            File file = new File(image.getLocalPath());
            // Creates the temporary folder when it is absent; the result is not checked, so a
            // failure shows up when the output stream is opened.
            file.getParentFile().mkdirs();
            // The image's uri is the download address and is sent with the bearer token.
            connection = (HttpURLConnection) new URL(image.getUri()).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("consumerKey", "YOUR_CONSUMER_KEY");
            connection.setRequestProperty("API-Agent", "NDrive_PhotoAlbum 2.1");
            // Any status other than 200, such as 401 or 404, fails before a file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            // A file already at this path, from an earlier download of the same image, is
            // overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            Logger.logError(TAG, "download failed: " + e);
            return false;
        } finally {
            // The connection is released on every path, including the early return for a non-200
            // status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Two addresses name the same image when their last path segments (file names) are equal. */
    public static boolean isSameImage(String path, String uri) {
        // A null on either side never matches.
        if (path == null || uri == null) {
            return false;
        }
        String a = Uri.parse(path).getLastPathSegment();
        String b = Uri.parse(uri).getLastPathSegment();
        // Only file names are compared: a local path ending in "a.jpg" matches any URL whose last
        // segment is "a.jpg", even if the folders differ.
        return a != null && a.equals(b);
    }
}
