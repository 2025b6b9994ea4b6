/*
 * Holds one string; the field is package-private, so only package code sets it.
 */
package com.nhn.webkit;

public class TextHolder {
	String text;
	
	public String getText() {
		return text;
	}
}
