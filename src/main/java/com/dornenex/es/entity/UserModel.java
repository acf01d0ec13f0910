/*
 * A Serializable user row, so it can ride in Intent extras; UserService maps each field to the
 * users column in the same order.
 */
package com.dornenex.es.entity;

import java.io.Serializable;

/**
 * A user of one scale, in group "P0", "P1", … of that scale. Height is in cm.
 */
public class UserModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Zero until UserService.save or a query sets it from the database row id.
	 */
	private int id;
	private String userName;
	private String group;
	private String number;
	/**
	 * UserAddActivity writes "1" for male and "0" otherwise.
	 */
	private String sex;
	private float bheigth;
	private int ageYear;
	/**
	 * UserAddActivity always stores 0 here.
	 */
	private int ageMonth;
	/**
	 * UserAddActivity stores 1, 2 or 3 from its level buttons.
	 */
	private int level;
	private String scaleType;
	private String remark;

	public UserModel(String userName, String group, String number, String sex, float bheigth, int ageYear,
			int ageMonth, int level, String scaleType, String remark) {
		this.userName = userName;
		this.group = group;
		this.number = number;
		this.sex = sex;
		this.bheigth = bheigth;
		this.ageYear = ageYear;
		this.ageMonth = ageMonth;
		this.level = level;
		this.scaleType = scaleType;
		this.remark = remark;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGroup() {
		return group;
	}

	public String getNumber() {
		return number;
	}

	public String getSex() {
		return sex;
	}

	public float getBheigth() {
		return bheigth;
	}

	public int getAgeYear() {
		return ageYear;
	}

	public int getAgeMonth() {
		return ageMonth;
	}

	public int getLevel() {
		return level;
	}

	public String getScaleType() {
		return scaleType;
	}

	public String getRemark() {
		return remark;
	}
}
