/*
 * Logger whose every method does nothing, so messages routed through it are discarded.
 */
package com.nhn.android.logging;

public class NullLogger implements Logger {
	@Override
	public void debug(String component, String message) {
	}
	@Override
	public void info(String component, String message) {
	}
	@Override
	public void error(String component, String message, Throwable th) {
	}
}
