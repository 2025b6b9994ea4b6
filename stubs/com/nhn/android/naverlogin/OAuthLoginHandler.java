// Stand-in for the Naver sign-in SDK's OAuthLoginHandler (not served by any registry; the app also
// called it through an obfuscated name). OAuthLogin calls run() on the main thread with the result.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
