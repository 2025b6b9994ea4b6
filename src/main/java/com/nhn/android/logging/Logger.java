/*
 * Logging sink taking a component tag, a message and, for errors, a throwable.
 */
package com.nhn.android.logging;

public interface Logger {
	void debug(String component, String message);
	void info(String component, String message);
	void error(String component, String message, Throwable th);
}
