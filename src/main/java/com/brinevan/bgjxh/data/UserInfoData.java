/*
 * Carries a user's name, work time, train, weight and work type, each as a string, on top of the
 * result and error text inherited from BaseData. It has no logic beyond its getters and setters.
 */
package com.brinevan.bgjxh.data;

import com.brinevan.logistics.data.BaseData;

public class UserInfoData extends BaseData {
	private String userName;
	private String workTime;
	private String train;
	private String weight;
	private String workType;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getTrain() {
		return train;
	}

	public void setTrain(String train) {
		this.train = train;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}
}
