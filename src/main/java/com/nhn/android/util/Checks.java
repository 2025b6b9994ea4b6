/*
 * Precondition helpers: each check returns quietly when its condition holds. The variants without
 * a message delegate to the message forms with a fixed default, so every failure is thrown from
 * `checkTrueWithMessage`.
 */
package com.nhn.android.util;

/**
 * Throws IllegalStateException when a condition does not hold.
 */
public class Checks {

	public static void checkTrue(boolean expression) {
		checkTrueWithMessage(expression, "");
	}
	
	public static void checkTrueWithMessage(boolean expression, String errorMessage) {
		if (!expression) {
			throw new IllegalStateException(errorMessage);
		}
	}
	
	public static void checkNotNull(Object reference) {
		checkNotNullWithMessage(reference, "");
	}
	
	public static void checkNotNullWithMessage(Object reference, String errorMessage) {
		// A null check is just the boolean check on `reference != null`.
		checkTrueWithMessage(reference != null, errorMessage);
	}
	
	
}
