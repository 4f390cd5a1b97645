/*
 * Base of reply classes: result carries the outcome word, and errorstr carries the error text read
 * when the outcome is not "true".
 */
package com.brinevan.logistics.data;

public class BaseData {
	private String result;
	private String errorstr;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorstr() {
		return errorstr;
	}

	public void setErrorstr(String errorstr) {
		this.errorstr = errorstr;
	}
}
