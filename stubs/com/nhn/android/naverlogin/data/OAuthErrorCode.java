// Stand-in for the Naver sign-in SDK's OAuthErrorCode (not served by any registry).
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE,
    CLIENT_USER_CANCEL
}
