package com.nhn.webkit;

/**
 * The web settings used here: the user agent and the JavaScript toggle.
 */
public interface WebSettingsEx {
	String getUserAgent();
	void setJavaScriptEnabled(boolean flag);
	void setUserAgent(String userAgentString);
}
