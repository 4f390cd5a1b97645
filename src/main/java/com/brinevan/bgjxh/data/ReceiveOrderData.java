/*
 * Wraps an instruction response: BaseData fields plus a list of InstructionData entries, which
 * stays null until set.
 */
package com.brinevan.bgjxh.data;

import com.brinevan.logistics.data.BaseData;

import java.util.ArrayList;

/**
 * 接收指令的bean
 */
public class ReceiveOrderData extends BaseData {
	private ArrayList<InstructionData> instructionsList;

	public ArrayList<InstructionData> getInstructionsList() {
		return instructionsList;
	}

	public void setInstructionsList(ArrayList<InstructionData> instructionsList) {
		this.instructionsList = instructionsList;
	}
}
