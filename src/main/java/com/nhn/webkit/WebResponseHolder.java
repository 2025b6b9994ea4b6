/*
 * Mutable holder for a response's MIME type, encoding and body stream.
 */
package com.nhn.webkit;

import java.io.InputStream;

public class WebResponseHolder {
	public String mimeType;
	public String encoding;
	public InputStream inputStream;
}
