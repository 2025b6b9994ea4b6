/*
 * Mutable integer state code with an equality check and a setter.
 */
package com.nhn.android.lifecycle;

public class StateFlag {
	public int value;
	
	public boolean hasValue(int v) {
		return this.value==v;
	}
	public void setValue(int v) {
		this.value = v;
	}
}
