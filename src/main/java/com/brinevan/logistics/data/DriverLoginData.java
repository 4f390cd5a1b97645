/*
 * Carries a driver login reply: userId, userName, token, isPush, transId, transName and
 * userMobile, each as a string, besides BaseData's result and error text.
 */
package com.brinevan.logistics.data;

public class DriverLoginData extends BaseData {
	private String userId;
	private String userName;
	private String token;
	/**
	 * isPush is text, not a boolean, so callers compare its string value instead of testing it as
	 * a flag.
	 */
	private String isPush;
	private String transId;
	private String transName;
	private String userMobile;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIsPush() {
		return isPush;
	}

	public void setIsPush(String isPush) {
		this.isPush = isPush;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getTransName() {
		return transName;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
}
