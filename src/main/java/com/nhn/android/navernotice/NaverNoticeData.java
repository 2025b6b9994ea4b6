/*
 * Plain value holder whose setters receive text from the notice XML. setSeq and setType parse that
 * text into ints; non-numeric or null text makes them throw NumberFormatException. validNotice is
 * the one field set from a boolean instead of XML text.
 */
package com.nhn.android.navernotice;

import java.io.Serializable;

/**
 * One notice item of the notice list XML. Values arrive as element text; seq and type are
 * numbers. Serializable so the pending update notice can be kept in SharedPreferences through
 * SerializationHelper.
 */
public class NaverNoticeData implements Serializable {

	/**
	 * Kept fixed so stored notices still deserialize after compatible changes. Renaming a field or
	 * changing its type breaks reading objects stored earlier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as ints even though the setters take text.
	 */
	private int seq;
	private int type;
	private String title;
	private String content;
	private String body;
	private String linkURL;
	private String appStoreYN;
	private String updateVersion;
	private String updateVersionName;
	private String osVersion;
	/**
	 * The exposure dates and times are kept as raw strings; nothing in this class parses or checks
	 * them.
	 */
	private String expsStartDate;
	private String expsEndDate;
	private String expsStartTime;
	private String expsEndTime;
	private String closeOpt;
	private String provide;
	private String required;
	/**
	 * Stays false until set. NoticeLoader sets it from whether the notice is meant for this OS
	 * version.
	 */
	private boolean validNotice;

	public int getSeq() {
		return seq;
	}

	/**
	 * Integer.parseInt accepts a leading sign but not surrounding spaces, so " 3" throws while "3"
	 * gives 3.
	 */
	public void setSeq(String seq) {
		this.seq = Integer.parseInt(seq);
	}

	public int getType() {
		return type;
	}

	public void setType(String type) {
		// Same parsing rules as setSeq; a failure here leaves type unchanged.
		this.type = Integer.parseInt(type);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLinkURL() {
		return linkURL;
	}

	public void setLinkURL(String linkURL) {
		this.linkURL = linkURL;
	}

	public String getAppStoreYN() {
		return appStoreYN;
	}

	public void setAppStoreYN(String appStoreYN) {
		this.appStoreYN = appStoreYN;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}

	public String getUpdateVersionName() {
		return updateVersionName;
	}

	public void setUpdateVersionName(String updateVersionName) {
		this.updateVersionName = updateVersionName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getExpsStartDate() {
		return expsStartDate;
	}

	public void setExpsStartDate(String expsStartDate) {
		this.expsStartDate = expsStartDate;
	}

	public String getExpsEndDate() {
		return expsEndDate;
	}

	public void setExpsEndDate(String expsEndDate) {
		this.expsEndDate = expsEndDate;
	}

	public String getExpsStartTime() {
		return expsStartTime;
	}

	public void setExpsStartTime(String expsStartTime) {
		this.expsStartTime = expsStartTime;
	}

	public String getExpsEndTime() {
		return expsEndTime;
	}

	public void setExpsEndTime(String expsEndTime) {
		this.expsEndTime = expsEndTime;
	}

	/**
	 * getCloseOPT and setCloseOp both work on closeOpt. Code that finds these accessors by name
	 * must use these exact spellings.
	 */
	public String getCloseOPT() {
		return closeOpt;
	}

	public void setCloseOp(String closeOpt) {
		this.closeOpt = closeOpt;
	}

	public String getProvide() {
		return provide;
	}

	public void setProvide(String provide) {
		this.provide = provide;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	/**
	 * The getter is named getValidNotice, not isValidNotice, even though it returns a boolean.
	 */
	public boolean getValidNotice() {
		return validNotice;
	}

	public void setValidNotice(boolean validNotice) {
		this.validNotice = validNotice;
	}
}
