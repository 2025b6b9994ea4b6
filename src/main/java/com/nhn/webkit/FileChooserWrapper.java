/*
 * Wraps the platform file chooser parameters and passes through their accepted types and capture
 * flag from one holder.
 */
package com.nhn.webkit;

import android.webkit.WebChromeClient;

public class FileChooserWrapper {
	
	WebChromeClient.FileChooserParams params;
	
	public FileChooserWrapper(WebChromeClient.FileChooserParams params) {
		this.params = params;
	}
	
	public String[] getAcceptTypes () {
		return params.getAcceptTypes();
	}
	
	public boolean isCaptureEnabled() {
		return params.isCaptureEnabled();
	}

}
