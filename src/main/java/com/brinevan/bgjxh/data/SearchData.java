/*
 * Holds one search reply: result and error text come from BaseData, alongside an amount, a page
 * number and a list of outputInfoList rows. Every value is kept as a string, so any number parsing
 * happens wherever these getters are read. Each nested row carries goods name, start and end
 * address, weightNew, price, amount, date and task id.
 */
package com.brinevan.bgjxh.data;

import com.brinevan.logistics.data.BaseData;

import java.util.ArrayList;

public class SearchData extends BaseData {
	private String outputAmount;
	private String pagenum;
	/**
	 * No list is created here, so this stays null until setOutputInfoList assigns one. The getter
	 * returns that same list, not a copy.
	 */
	private ArrayList<outputInfoList> outputInfoList;

	public String getOutputAmount() {
		return outputAmount;
	}

	public void setOutputAmount(String outputAmount) {
		this.outputAmount = outputAmount;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	public ArrayList<outputInfoList> getOutputInfoList() {
		return outputInfoList;
	}

	public void setOutputInfoList(ArrayList<outputInfoList> outputInfoList) {
		this.outputInfoList = outputInfoList;
	}

	/**
	 * Static, so rows exist without a SearchData instance.
	 */
	public static class outputInfoList {
		private String goodsName;
		private String startAddr;
		private String endAddr;
		private String weightNew;
		private String price;
		private String amount;
		private String date;
		private String taskId;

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

		public String getWeightNew() {
			return weightNew;
		}

		public void setWeightNew(String weightNew) {
			this.weightNew = weightNew;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTaskId() {
			return taskId;
		}

		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}
	}
}
