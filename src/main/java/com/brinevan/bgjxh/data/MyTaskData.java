/*
 * Wraps a task list response: BaseData fields plus a list of taskList entries, each a plain set of
 * string fields with getters and setters. MyTaskFragment shows waybillId, statusName, goodsName
 * and both addresses in each row. On a click it copies every field except statusName into the
 * intent for TaskDetailActivity.
 */
package com.brinevan.bgjxh.data;

import com.brinevan.logistics.data.BaseData;

import java.util.ArrayList;

public class MyTaskData extends BaseData {
	/**
	 * Stays null until set. MyTaskFragment's adapter counts a null list as zero rows.
	 */
	private ArrayList<taskList> taskList;

	public ArrayList<MyTaskData.taskList> getTaskList() {
		return taskList;
	}

	public void setTaskList(ArrayList<MyTaskData.taskList> taskList) {
		this.taskList = taskList;
	}

	/**
	 * A non-static inner class, so each instance holds a reference to an enclosing MyTaskData
	 * object.
	 */
	public class taskList {
		private String taskId;
		private String statusName;
		private String waybillId;
		private String goodsName;
		private String startAddr;
		private String endAddr;
		private String vehicleNumber;
		private String dispatchName;
		private String dispatchMobile;
		private String plannedUnit;
		/**
		 * Passed on to the detail screen with plannedUnit; neither is shown in the list rows.
		 */
		private String unitBrief;

		public String getPlannedUnit() {
			return plannedUnit;
		}

		public void setPlannedUnit(String plannedUnit) {
			this.plannedUnit = plannedUnit;
		}

		public String getUnitBrief() {
			return unitBrief;
		}

		public void setUnitBrief(String unitBrief) {
			this.unitBrief = unitBrief;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}

		public String getStatusName() {
			return statusName;
		}

		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}

		public String getWaybillId() {
			return waybillId;
		}

		public void setWaybillId(String waybillId) {
			this.waybillId = waybillId;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public String getStartAddr() {
			return startAddr;
		}

		public void setStartAddr(String startAddr) {
			this.startAddr = startAddr;
		}

		public String getEndAddr() {
			return endAddr;
		}

		public void setEndAddr(String endAddr) {
			this.endAddr = endAddr;
		}

		public String getVehicleNumber() {
			return vehicleNumber;
		}

		public void setVehicleNumber(String vehicleNumber) {
			this.vehicleNumber = vehicleNumber;
		}

		public String getDispatchName() {
			return dispatchName;
		}

		public void setDispatchName(String dispatchName) {
			this.dispatchName = dispatchName;
		}

		public String getDispatchMobile() {
			return dispatchMobile;
		}

		public void setDispatchMobile(String dispatchMobile) {
			this.dispatchMobile = dispatchMobile;
		}

	}
}
