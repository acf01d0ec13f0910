/*
 * A Serializable value for one weighing, so it can travel in Intent extras such as "freshrecord"
 * and "record". Most fields are fixed at construction; only compareRecord, the BMI and the
 * attached user can change later. The units follow what BluetoothChatService decodes: weight and
 * bone in kg, body fat, muscle and water in percent, BMR in kcal.
 */
package com.dornenex.es.entity;

import java.io.Serializable;

/**
 * One weighing of a user. isNull marks the stand-in for a user who has no record yet.
 */
public class Records implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and mutable: RecordService sets it after construction for users without records, and
	 * screens check it before showing any value.
	 */
	public boolean isNull = false;
	/**
	 * The users-table id of the person weighed; records keep no id of their own here.
	 */
	private int useId;
	private String scaleType;
	private String ugroup;
	private String recordTime;
	/** This weight less the user's previous one, in kg; empty for a first weighing. */
	private String compareRecord;
	private float rweight;
	private float rbmi;
	private float rbone;
	private float rbodyfat;
	private float rmuscle;
	private float rbodywater;
	private int rvisceralfat;
	private int rbmr;
	private UserModel user;

	public Records(int useId, String scaleType, String ugroup, String recordTime, String compareRecord, float rweight,
			float rbmi, float rbone, float rbodyfat, float rmuscle, float rbodywater, int rvisceralfat, int rbmr) {
		this.useId = useId;
		this.scaleType = scaleType;
		this.ugroup = ugroup;
		this.recordTime = recordTime;
		this.compareRecord = compareRecord;
		this.rweight = rweight;
		this.rbmi = rbmi;
		this.rbone = rbone;
		this.rbodyfat = rbodyfat;
		this.rmuscle = rmuscle;
		this.rbodywater = rbodywater;
		this.rvisceralfat = rvisceralfat;
		this.rbmr = rbmr;
	}

	public int getUseId() {
		return useId;
	}

	public String getScaleType() {
		return scaleType;
	}

	public String getUgroup() {
		return ugroup;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public String getCompareRecord() {
		return compareRecord;
	}

	public void setCompareRecord(String compareRecord) {
		this.compareRecord = compareRecord;
	}

	public float getRweight() {
		return rweight;
	}

	public float getRbmi() {
		return rbmi;
	}

	public void setRbmi(float rbmi) {
		this.rbmi = rbmi;
	}

	public float getRbone() {
		return rbone;
	}

	public float getRbodyfat() {
		return rbodyfat;
	}

	public float getRmuscle() {
		return rmuscle;
	}

	public float getRbodywater() {
		return rbodywater;
	}

	public int getRvisceralfat() {
		return rvisceralfat;
	}

	public int getRbmr() {
		return rbmr;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}
}
