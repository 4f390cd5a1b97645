/*
 * Carries a version reply: curVer and curVerUrl as strings, besides the result and error text from
 * BaseData.
 */
package com.brinevan.logistics.data;

public class VersionData extends BaseData {
	private String curVer;
	private String curVerUrl;

	public String getCurVer() {
		return curVer;
	}

	public void setCurVer(String curVer) {
		this.curVer = curVer;
	}

	public String getCurVerUrl() {
		return curVerUrl;
	}

	public void setCurVerUrl(String curVerUrl) {
		this.curVerUrl = curVerUrl;
	}
}
