/*
 * Decides whether the running device is blacklisted for the video SDK by combining a list of
 * DeviceModel entries with a stored color-space flag. The list starts from the built-in
 * DeviceBlackListRaw text and can be replaced by updateDevicePolicy. That method queues listeners,
 * skips starting a new DevicePolicyDownloader while the current one reports it is running, and on
 * callback swaps in the new list and notifies the queued listeners. isInBlackList computes its
 * answer under the instance lock and caches it in mInBlackList. Both a successful download and
 * setUnsupportedColorSpaceDevice reset that cache to null so the next call recomputes it.
 */
package com.nhn.android.videosdklib.policy;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.videosdklib.VideoSDK;
import com.nhn.android.videosdklib.util.VideoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public enum DevicePolicy {
    INSTANCE;

    /**
     * Receives false when no URL is set or the download failed; receives true after a successful
     * download has been applied.
     */
    public static interface DevicePolicyListener {
        void onReceived(boolean downloadState);
    }

    private static final String TAG = DevicePolicy.class.getSimpleName();

    private static final String JSON_DEVICE = "device";
    private static final String PREF_KEY_UNSUPPORT_COLOR_SPACE = "UNSUPPORT_COLOR_SPACE";

    private String mRemoteUrl;
    private ArrayList<DeviceModel> mDeviceBlackList;
    /**
     * Cached result of isInBlackList; null means not yet computed, or invalidated by a new list or
     * a new color-space setting.
     */
    private Boolean mInBlackList;
    /**
     * Current download thread; its callback sets this to null when it finishes, so a later update
     * creates a fresh downloader.
     */
    private DevicePolicyDownloader mDownloader;
    /**
     * Listeners waiting for the current download; the list is created lazily and emptied after
     * each notification.
     */
    private ArrayList<DevicePolicyListener> mListenerList;

    DevicePolicy() {
        loadDefaultDeviceBlackList();
    }

    /**
     * デバイスポリシーをDownloadするServerのURLを指定する。
     */
    public void setDeviceBlackListUrl(String url) {
        this.mRemoteUrl = url;
    }

    /**
     * Serverからデバイスポリシーをダウンロードする。
     */
    public synchronized void updateDevicePolicy(DevicePolicyListener listener) {
        // Without a URL the listener gets false at once and is never queued.
        if (mRemoteUrl == null) {
            VideoLog.logWarn(TAG, "updateDevicePolicy fail. - remote url does not set");
            if (listener != null) {
                listener.onReceived(false);
            }

            return;
        }
        // The listener is queued before the running check, so a caller arriving during a download
        // is notified by that download's callback.
        addListenerImpl(listener);

        if (mDownloader != null && mDownloader.isRunning()) {
            return;
        }

        mDownloader = new DevicePolicyDownloader(mRemoteUrl, new DevicePolicyDownloader.DevicePolicyInternalListener() {
            @Override
            public void onReceived(boolean success, String json) {
                if (success) {
                    // Parsing happens outside the lock; the result is null for empty text, invalid
                    // JSON or an entry-less array.
                    ArrayList<DeviceModel> deviceBlackListFromJson = loadBlackListFromJSON(json);
                    // The existing list is cleared and refilled under the policy lock instead of
                    // being replaced. An empty or unparsable response leaves it empty.
                    synchronized (DevicePolicy.this) {
                        if (mDeviceBlackList != null) {
                            mDeviceBlackList.clear();
                            if (deviceBlackListFromJson != null && deviceBlackListFromJson.size() > 0) {
                                mDeviceBlackList.addAll(deviceBlackListFromJson);
                            }
                        } else {
                            // With no existing list, an empty result keeps the list null, which
                            // isInBlackList treats as having no entries.
                            if (deviceBlackListFromJson != null && deviceBlackListFromJson.size() > 0) {
                                mDeviceBlackList = deviceBlackListFromJson;
                            }
                        }

                        // Reset so the next isInBlackList evaluates the new list.
                        mInBlackList = null;
                    }
                }

                // Listeners are called on the downloader's callback thread after the policy lock
                // is released; a failed download skips the list update but still notifies every
                // listener with false.
                publishListener(success);
                mDownloader = null;
            }
        });
        mDownloader.start();
    }

    /**
     * デバイスポリシーのリストを取得する。
     */
    private void loadDefaultDeviceBlackList() {
        // Runs from the enum constructor; if the built-in text yields no entries, the list stays
        // null until a download succeeds.
        ArrayList<DeviceModel> deviceBlackListFromJson = loadBlackListFromJSON(DeviceBlackListRaw.DEVICE_BLACKLIST);
        if (deviceBlackListFromJson != null && deviceBlackListFromJson.size() > 0) {
            mDeviceBlackList = new ArrayList<DeviceModel>();
            mDeviceBlackList.addAll(deviceBlackListFromJson);
        }
    }

    /**
     * JSON(Json)形式のデバイスポリシー文字列から、デバイスポリシーのリストを生成する。
     * 
     * @param json
     *            ダウンロード結果から取得したポリシー文字列。
     * @return ポリシーリスト。
     */
    private ArrayList<DeviceModel> loadBlackListFromJSON(String json) {
        if (TextUtils.isEmpty(json))
            return null;

        try {
            JSONObject jsonObj = null;
            ArrayList<DeviceModel> blackList = new ArrayList<DeviceModel>();

            jsonObj = new JSONObject(json);
            JSONArray jsonArray = jsonObj.getJSONArray(JSON_DEVICE);
            // A missing device key throws JSONException, which is logged below; an empty array
            // also returns null rather than an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = (JSONObject) jsonArray.get(i);
                    // Every element becomes a DeviceModel even when its fields are missing; such
                    // entries then never match in contains.
                    DeviceModel deviceModel = new DeviceModel(jsonObj);
                    blackList.add(deviceModel);
                }

                if (blackList.size() > 0)
                    return blackList;
            }
        } catch (JSONException e) {
            VideoLog.logException(e);
        }

        return null;
    }

    /**
     * 現在のデバイスが未サポートのデバイスであるかの確認。
     */
    public boolean isInBlackList() {
        synchronized (this) {
            // Only the first call after a reset computes the result; later calls return the cached
            // value.
            if (mInBlackList == null) {
                if (mDeviceBlackList != null) {
                    // The current model name and SDK level are tested against each entry in order,
                    // and the first match ends the search.
                    String curDevModel = Build.MODEL;
                    int curDevVersion = Build.VERSION.SDK_INT;

                    for (DeviceModel lm : mDeviceBlackList) {
                        if (lm.contains(curDevModel, curDevVersion)) {
                            mInBlackList = true;
                            return mInBlackList;
                        }
                    }
                }

                // The stored color-space flag blacklists the device even when no list entry
                // matches.
                if (getUnsupportedColorSpaceDevice()) {
                    mInBlackList = true;
                    return mInBlackList;
                }

                mInBlackList = false;
                return mInBlackList;
            }

            return mInBlackList;
        }
    }

    /**
     * デバイスポリシーの受信完了を通知する。
     */
    private void publishListener(boolean success) {
        if (mListenerList == null)
            return;

        // Locking on the list itself serializes with addListenerImpl; clearing afterwards means a
        // listener is called once per registration.
        synchronized (mListenerList) {
            for (DevicePolicyListener listener : mListenerList) {
                if (listener != null) {
                    listener.onReceived(success);
                }
            }
            mListenerList.clear();
        }
    }

    /**
     * 受信完了リスナーを追加する。
     */
    private void addListenerImpl(DevicePolicyListener listener) {
        if (mListenerList == null) {
            mListenerList = new ArrayList<DevicePolicyListener>();
        }

        synchronized (mListenerList) {
            // Duplicates are ignored, so a listener passed twice during one download is called
            // once; a null listener is stored but skipped when publishing.
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }

    /**
     * コーデックが対応していないDeviceか否かのチェック
     */
    private boolean getUnsupportedColorSpaceDevice() {
        // Reads the same preferences file and key that setUnsupportedColorSpaceDevice writes,
        // defaulting to false when the key was never set.
        SharedPreferences sp =
                VideoSDK.getAppContext().getSharedPreferences("VideoEditorSDK", 0);
        return sp.getBoolean(PREF_KEY_UNSUPPORT_COLOR_SPACE, false);
    }

    /**
     * 対応する色空間の設定をPrefにセット
     * 
     * @param unsupported 未対応ならtrue
     */
    public void setUnsupportedColorSpaceDevice(boolean unsupported) {
        SharedPreferences sp =
                VideoSDK.getAppContext().getSharedPreferences("VideoEditorSDK", 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(PREF_KEY_UNSUPPORT_COLOR_SPACE, unsupported);
        // commit writes synchronously, and the cache is reset afterwards, so the next
        // isInBlackList call reads the new flag.
        edit.commit();

        mInBlackList = null;
    }
}
