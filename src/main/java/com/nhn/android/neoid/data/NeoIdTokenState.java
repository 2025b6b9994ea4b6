package com.nhn.android.neoid.data;

/**
 * What NeoIdSdkManager.getTokenState finds: not initialized, no stored token, or a stored token.
 */
public enum NeoIdTokenState {
	NEED_INIT, NEED_LOGIN, OK
}
