/*
 * Plain holder for one vehicle's id and number, both kept as strings and reached only through
 * getters and setters.
 */
package com.brinevan.bgjxh.data;

public class CarlistData {
	private String vehicleId;
	private String vehicleNumber;

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getVehicleNumber() {
		return vehicleNumber;
	}

	public void setVehicleNumber(String vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}
}
