/*
 * Holds one activity notification from JSON, with its id, ActivityFormat, date and read flag, plus
 * single-character type and penalty codes.
 */
package com.naver.android.pholar.api.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Noti implements Serializable {

	/////////////////////////////////////////////////////////////////////
	//
	// FIELDS
	//
	/////////////////////////////////////////////////////////////////////

    public static final char TYPE_A = 'A';
    public static final char TYPE_B = 'B';
    /**
     * TYPE_C and PENALTY_C share the character 'C', so a code must be checked against the right
     * group.
     */
    public static final char TYPE_C = 'C';
    public static final char TYPE_D = 'D';
	
	@JsonProperty("activityId")
	public long activityId;
	
	@JsonProperty("activityFormat")
	public ActivityFormat activityFormat;
	
	@JsonProperty("date")
	public long date;
	
	@JsonProperty("isRead")
	public boolean isRead;

    public static final char PENALTY_F = 'F';
    public static final char PENALTY_C = 'C' ;
	public static final char PENALTY_W ='W';

	/**
	 * Not bound from JSON, unlike OriginalInfo.penalty, so it stays null until code assigns it.
	 */
	@JsonIgnore
	public Penalty penalty;
	
}
