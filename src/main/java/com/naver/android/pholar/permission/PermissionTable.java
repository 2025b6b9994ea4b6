/*
 * Maps each dangerous runtime permission to the permission group it belongs to and to a short
 * user-facing label. Constants are grouped by their group string, and every constant in a group
 * carries the same label, so one label serves every member of that group.
 */
package com.naver.android.pholar.permission;

public enum PermissionTable {
    /**
     * Each constant name matches the last part of its permission string, so valueOf on that suffix
     * finds the entry.
     */
    READ_CALENDAR("android.permission-group.CALENDAR", "android.permission.READ_CALENDAR", "일정"),
    WRITE_CALENDAR("android.permission-group.CALENDAR", "android.permission.WRITE_CALENDAR", "일정"),

    CAMERA("android.permission-group.CAMERA", "android.permission.CAMERA", "카메라"),

    READ_CONTACTS("android.permission-group.CONTACTS", "android.permission.READ_CONTACTS", "주소록"),
    WRITE_CONTACTS("android.permission-group.CONTACTS", "android.permission.WRITE_CONTACTS", "주소록"),
    GET_ACCOUNTS("android.permission-group.CONTACTS", "android.permission.GET_ACCOUNTS", "주소록"),

    /**
     * Fine location is listed here even though PermissionHelper.checkPermissions leaves it out of
     * its request-state checks.
     */
    ACCESS_FINE_LOCATION("android.permission-group.LOCATION", "android.permission.ACCESS_FINE_LOCATION", "위치"),
    ACCESS_COARSE_LOCATION("android.permission-group.LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "위치"),

    RECORD_AUDIO("android.permission-group.MICROPHONE", "android.permission.RECORD_AUDIO", "마이크"),

    CALL_PHONE("android.permission-group.PHONE", "android.permission.CALL_PHONE", "전화"),
    READ_CALL_LOG("android.permission-group.PHONE", "android.permission.READ_CALL_LOG", "전화"),
    WRITE_CALL_LOG("android.permission-group.PHONE", "android.permission.WRITE_CALL_LOG", "전화"),
    /**
     * Unlike the other entries, this permission string uses the com.android.voicemail prefix
     * rather than android.permission.
     */
    ADD_VOICEMAIL("android.permission-group.PHONE", "com.android.voicemail.permission.ADD_VOICEMAIL", "전화"),
    USE_SIP("android.permission-group.PHONE", "android.permission.USE_SIP", "전화"),
    PROCESS_OUTGOING_CALLS("android.permission-group.PHONE", "android.permission.PROCESS_OUTGOING_CALLS", "전화"),

    BODY_SENSORS("android.permission-group.SENSORS", "android.permission.BODY_SENSORS", "센서"),

    SEND_SMS("android.permission-group.SMS", "android.permission.SEND_SMS", "SMS"),
    RECEIVE_SMS("android.permission-group.SMS", "android.permission.RECEIVE_SMS", "SMS"),
    READ_SMS("android.permission-group.SMS", "android.permission.READ_SMS", "SMS"),
    RECEIVE_WAP_PUSH("android.permission-group.SMS", "android.permission.RECEIVE_WAP_PUSH", "SMS"),
    RECEIVE_MMS("android.permission-group.SMS", "android.permission.RECEIVE_MMS", "SMS"),

    READ_EXTERNAL_STORAGE("android.permission-group.STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "저장"),
    WRITE_EXTERNAL_STORAGE("android.permission-group.STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "저장");

    /**
     * The three fields are public and assigned in the constructor; callers read them directly,
     * without getters.
     */
    public String permissionGroupName;
    public String permissionName;
    public String permissionDisplayName;
    /**
     * Arguments are the group name, the full permission string in the form used by
     * Manifest.permission, and then the label, in that order.
     */
    PermissionTable(String permissionGroupName, String permissionName, String permissionDisplayName) {
        this.permissionGroupName = permissionGroupName;
        this.permissionName = permissionName;
        this.permissionDisplayName = permissionDisplayName;
    }
}
