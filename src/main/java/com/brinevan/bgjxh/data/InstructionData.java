/*
 * Plain holder for one instruction record, with a getter and setter for each field and no checks
 * or conversions. ReceiveOrderData keeps a list of these.
 */
package com.brinevan.bgjxh.data;

/**
 * 施工指令bean
 */
public class InstructionData {
	private String instructionId;
	private String goodsName;
	private String startAddr;
	private String endAddr;
	private String dispatchName;
	private String dispatchMobile;
	/**
	 * Kept as the raw string; this class does no date parsing.
	 */
	private String publishTime;
    /**
     * Kept as text like every field here, so a caller doing arithmetic on the price must parse it
     * first.
     */
    private String settlePrice;
    /**
     * A name rather than a code, stored and returned unchanged.
     */
    private String settleTypeName;
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getSettleTypeName() {
        return settleTypeName;
    }

    public void setSettleTypeName(String settleTypeName) {
        this.settleTypeName = settleTypeName;
    }

    public String getSettlePrice() {
        return settlePrice;
    }

    public void setSettlePrice(String settlePrice) {
        this.settlePrice = settlePrice;
    }

    public String getInstructionId() {
		return instructionId;
	}

	public void setInstructionId(String instructionId) {
		this.instructionId = instructionId;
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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
}
