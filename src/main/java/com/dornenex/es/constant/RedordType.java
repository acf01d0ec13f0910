/*
 * Lists the eight body measurements, each pairing a fixed English key string with a string
 * resource id used for display.
 */
package com.dornenex.es.constant;

import com.ralronex.pro.system.R;

public enum RedordType {
	WEIGHT("Weight",R.string.weight),
	BMI("BMI",R.string.bmi),
	BONE("Bone",R.string.bone),
	BODYFAT("BodyFat",R.string.bodyfat),
	MUSCLEMASS("MuscleMass",R.string.musclemass),
	BODYWATER("BodyWater",R.string.bodywater),
	VISCERALFAT("VisceralFat",R.string.visceralfat),
	BMR("BMR",R.string.bmr);

	private String value;
	private int id;

	private RedordType(String value,int id) {
		this.id=id;
		this.value = value;
	}
	
	public int getId(){
		return id;
	}

	public String getValue() {
		return value;
	}

}
