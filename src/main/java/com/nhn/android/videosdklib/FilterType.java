/*
 * Names the image filters and maps each one to the integer id passed to the native filter; NONE
 * maps to -1.
 */
package com.nhn.android.videosdklib;

public enum FilterType {
	NONE(-1),
	STAR(0),
	CHILDREN(1),
	GREETING(2),
	SECRET(3),
	JUPITER(4),
	ALONE(5),
	LIP(6),
	THURSDAY(7),
	MARS(8),
	PLANET(9),
	BOA(10),
	DREAM(11);
	
	private int type;
	
	FilterType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	
}
