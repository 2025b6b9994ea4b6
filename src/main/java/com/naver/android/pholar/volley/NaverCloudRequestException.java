/*
 * Checked exception that carries only a message; the int constants name error codes, but this
 * constructor does not store a code.
 */
package com.naver.android.pholar.volley;

public class NaverCloudRequestException extends Exception {

    public static final int ERROR_NOT_NDRIVE_USER = 200;
    public static final int ERROR_OTHER_ACCOUNT_EXISTS = 202;
    public static final int ERROR_NOT_IDENTIFIED_ACCOUNT = 204;
    public static final int ERROR_GROUD_ID_NOT_ALLOWED = 205;
    public static final int ERROR_NOT_NDRIVE_SHARE_USER = 206;

    public NaverCloudRequestException(String message) {
        super(message);
    }
}
