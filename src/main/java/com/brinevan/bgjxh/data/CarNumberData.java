/*
 * Holds a list of CarlistData entries on top of the fields inherited from BaseData; the list is
 * null until set.
 */
package com.brinevan.bgjxh.data;

import com.brinevan.logistics.data.BaseData;

import java.util.ArrayList;

public class CarNumberData extends BaseData {
   private ArrayList<CarlistData> CarsList;

public ArrayList<CarlistData> getCarsList() {
	return CarsList;
}

public void setCarsList(ArrayList<CarlistData> carsList) {
	CarsList = carsList;
} 
}
