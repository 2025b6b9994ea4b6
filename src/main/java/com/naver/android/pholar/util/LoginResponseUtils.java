package com.naver.android.pholar.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the fields of a token-login reply (the rtn_data map PholarContentParser builds).
 */
public class LoginResponseUtils {

    /**
     * True when the reply carries a login token and a member id, that is, the login succeeded.
     */
    public static boolean parseLoginResponse(Map<String, String> response) {
        if (response == null) {
            return false;
        }
        return !TextUtils.isEmpty(response.get("token")) && !TextUtils.isEmpty(response.get("idNo"));
    }
}
