/*
 * Single-method callback with no arguments or result, run through execute.
 */
package com.nhn.webkit;

public interface WebCallback {
	void execute();
}
