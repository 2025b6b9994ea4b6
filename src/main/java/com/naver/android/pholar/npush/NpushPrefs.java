/*
 * Holds push settings in static fields backed by PreferenceStore. Each setter updates the field
 * and saves the value under its own "push..." key. Each getter returns the cached field when it is
 * not blank; otherwise it reads PreferenceStore again, caches the result and falls back to a
 * default. The device id works differently: initDeviceId derives it from ANDROID_ID and keeps it
 * only in memory. NpushConfigFetcher writes these values, and NpushNotifier and PholarPushService
 * read them.
 */
package com.naver.android.pholar.npush;

import android.content.Context;
import android.provider.Settings;

import com.naver.android.pholar.util.PreferenceStore;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class NpushPrefs {
    private static boolean initialized;

    /**
     * This value exists only in memory. It is null until initDeviceId runs, and stays null if
     * ANDROID_ID is missing or one of the excluded values.
     */
    private static String deviceId; // 1회 초기화 후 사용
    private static String registrationId;
    private static String appKey;

    // 푸시 사용 여부
    private static String receiveYn;

    // Sound & Vibration 사용 여부
    private static String soundYn;
    private static String vibrateYn;

    // 사용되지 않는 변수들.
    private static String spareString1;
    private static String spareString2;
    private static String spareString3;
    private static String spareString4;
    private static String spareString5;
    private static String spareString6;
    private static String spareString7;
    private static String spareString8;
    private static String spareString9;

    // 푸시를 처리할 액티비티 구분 값
    private static int iconSizeIndex;

    // 에티켓 타임설정
    private static String etiquetteYn;
    private static String etiquetteStartTime;
    private static String etiquetteEndTime;

    public static void setIconSizeIndex(int iconSizeIndex) {
        NpushPrefs.iconSizeIndex = iconSizeIndex;
    }

    public static int getIconSizeIndex() {
        return iconSizeIndex;
    }

    public static String getAppKey() {
        // While the cached value is blank, every call reads PreferenceStore again. A blank stored
        // value is returned as null.
        if (StringUtils.isNotBlank(appKey)) return appKey;
        appKey = PreferenceStore.getString("pushAppKey");
        if (StringUtils.isNotBlank(appKey)) return appKey;
        else return null;
    }

    public static void setAppKey(String appKey) {
        NpushPrefs.appKey = appKey;
        PreferenceStore.putString("pushAppKey", appKey);
    }

    public static String getRegistrationId() {
        if (StringUtils.isNotBlank(registrationId)) return registrationId;
        registrationId = PreferenceStore.getString("pushRegistrationId");
        if (StringUtils.isNotBlank(registrationId)) return registrationId;
        else return null;
    }

    public static void setRegistrationId(String registrationId) {
        NpushPrefs.registrationId = registrationId;
        PreferenceStore.putString("pushRegistrationId", registrationId);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Hashes ANDROID_ID with MD5 and stores it as lowercase hex. BigInteger.toString(16) drops
     * leading zeros, so the id can be shorter than 32 characters.
     */
    public static void initDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Two specific ANDROID_ID values are treated as having no id at all.
        if (StringUtils.equals("000000000000000", androidId) || StringUtils.equals("9774d56d682e549c", androidId)) {
            androidId = null;
        }

        if (null != androidId) {
            // ANDROID_ID is available
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(androidId.getBytes(), 0, androidId.length());
                BigInteger hash = new BigInteger(1, digest.digest());
                androidId = hash.toString(16);
            } catch (NoSuchAlgorithmException e) {
                // If MD5 is unavailable, the unhashed ANDROID_ID is kept as the device id.
                e.printStackTrace();
            }

        }

        NpushPrefs.deviceId = androidId;
    }

    public static void setReceiveYn(String receiveYn) {
        NpushPrefs.receiveYn = receiveYn;
        PreferenceStore.putString("pushReceiveYn", receiveYn);
    }

    /**
     * Defaults to "Y" when nothing is stored, so push reception stays on until a config says
     * otherwise.
     */
    public static String getReceiveYn() {
        if (NpushPrefs.receiveYn != null && StringUtils.isNotBlank(NpushPrefs.receiveYn))
            return NpushPrefs.receiveYn;
        NpushPrefs.receiveYn = PreferenceStore.getString("pushReceiveYn");
        if (StringUtils.isNotBlank(NpushPrefs.receiveYn))
            return NpushPrefs.receiveYn;
        else
            return "Y";
    }

    public static void setSoundYn(String soundYn) {
        NpushPrefs.soundYn = soundYn;
        PreferenceStore.putString("pushSoundYn", soundYn);
    }

    /**
     * Sound and vibration also default to "Y". NpushNotifier compares these values with "Y"
     * exactly.
     */
    public static String getSoundYn() {
        if (NpushPrefs.soundYn != null && StringUtils.isNotBlank(NpushPrefs.soundYn))
            return NpushPrefs.soundYn;
        NpushPrefs.soundYn = PreferenceStore.getString("pushSoundYn");
        if (NpushPrefs.soundYn != null && StringUtils.isNotBlank(NpushPrefs.soundYn))
            return NpushPrefs.soundYn;
        else
            return "Y";
    }

    public static void setVibrateYn(String vibrateYn) {
        NpushPrefs.vibrateYn = vibrateYn;
        PreferenceStore.putString("pushVibrateYn", vibrateYn);
    }

    public static String getVibrateYn() {
        if (NpushPrefs.vibrateYn != null && StringUtils.isNotBlank(NpushPrefs.vibrateYn))
            return NpushPrefs.vibrateYn;
        NpushPrefs.vibrateYn = PreferenceStore.getString("pushVibrateYn");
        if (NpushPrefs.vibrateYn != null && StringUtils.isNotBlank(NpushPrefs.vibrateYn))
            return NpushPrefs.vibrateYn;
        else
            return "Y";
    }

    public static void setEtiquetteYn(String etiquetteYn) {
        NpushPrefs.etiquetteYn = etiquetteYn;
        PreferenceStore.putString("pushEtiquetteYn", etiquetteYn);
    }

    /**
     * Etiquette time defaults to off, "N".
     */
    public static String getEtiquetteYn() {
        if (StringUtils.isNotBlank(NpushPrefs.etiquetteYn)) return NpushPrefs.etiquetteYn;
        NpushPrefs.etiquetteYn = PreferenceStore.getString("pushEtiquetteYn");
        if (StringUtils.isNotBlank(NpushPrefs.etiquetteYn)) return NpushPrefs.etiquetteYn;
        else return "N";
    }

    public static void setEtiquetteStartTime(String etiquetteStartTime) {
        NpushPrefs.etiquetteStartTime = etiquetteStartTime;
        PreferenceStore.putString("pushEtiquetteStartTime", etiquetteStartTime);
    }

    /**
     * Values use the "HH:mm" form written by NpushConfigFetcher. The defaults "00:00" and "08:00"
     * give a window from midnight to eight in the morning.
     */
    public static String getEtiquetteStartTime() {
        if (StringUtils.isNotBlank(NpushPrefs.etiquetteStartTime))
            return NpushPrefs.etiquetteStartTime;
        NpushPrefs.etiquetteStartTime = PreferenceStore.getString("pushEtiquetteStartTime");
        if (StringUtils.isNotBlank(NpushPrefs.etiquetteStartTime))
            return NpushPrefs.etiquetteStartTime;
        else return "00:00";
    }

    public static void setEtiquetteEndTime(String etiquetteEndTime) {
        NpushPrefs.etiquetteEndTime = etiquetteEndTime;
        PreferenceStore.putString("pushEtiquetteEndTime", etiquetteEndTime);
    }

    public static String getEtiquetteEndTime() {
        if (StringUtils.isNotBlank(NpushPrefs.etiquetteEndTime))
            return NpushPrefs.etiquetteEndTime;
        NpushPrefs.etiquetteEndTime = PreferenceStore.getString("pushEtiquetteEndTime");
        if (StringUtils.isNotBlank(NpushPrefs.etiquetteEndTime))
            return NpushPrefs.etiquetteEndTime;
        else return "08:00";
    }

}
