/*
 * Reads and writes the users table; every read goes through query, which maps columns by position
 * in id order. Group numbers are parsed from "Pn" to sort users and to choose a new user's group
 * through getMaxGroup.
 */
package com.dornenex.es.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornenex.es.entity.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stores the users of every scale. A user's group is "P" and a number, unique within its scale.
 */
public class UserService {
	private final SQLiteDatabase db;

	public UserService(Context context) {
		db = DBOpenHelper.open(context);
	}

	/** Saves a new user and gives it the next id: 1, 2, 3… */
	public void save(UserModel user) {
		// The row id from insert becomes the user's id, so the model can then be updated or
		// referenced by records.
		user.setId((int) db.insert("users", null, values(user)));
	}

	public void update(UserModel user) {
		// Matches on id, so the model must have been saved or loaded first; an id of 0 updates
		// nothing.
		db.update("users", values(user), "id=?", new String[] { String.valueOf(user.getId()) });
	}

	public UserModel find(int id) {
		List<UserModel> users = query("id=?", String.valueOf(id));
		// Returns null when no row has that id.
		return users.isEmpty() ? null : users.get(0);
	}

	public List<UserModel> getAllDatas() {
		return query(null);
	}

	/** The users of one scale, in group order: P0, P1, … P9, P10. */
	public List<UserModel> findByScaleType(String scale) {
		List<UserModel> users = query("scaletype=?", scale);
		// Sorts numerically; as text, P10 would come before P2.
		Collections.sort(users, new Comparator<UserModel>() {
			public int compare(UserModel a, UserModel b) {
				return groupNumber(a.getGroup()) - groupNumber(b.getGroup());
			}
		});
		return users;
	}

	/** The highest n of the scale's groups "Pn", or -1 when the scale has no user. */
	public int getMaxGroup(String scale) {
		int max = -1;
		for (UserModel user : query("scaletype=?", scale)) {
			max = Math.max(max, groupNumber(user.getGroup()));
		}
		return max;
	}

	/** The group that a new user of the scale gets: the one after the highest. */
	public String getAddUserGroup(String scale) {
		// Example: groups P0, P1 and P3 give a max of 3 and a new group P4; an empty scale gives
		// P0.
		return "P" + (getMaxGroup(scale) + 1);
	}

	/** The n of a group "Pn". */
	public static int groupNumber(String group) {
		// Drops the first character and parses the rest; a group not of that form throws
		// NumberFormatException.
		return Integer.parseInt(group.substring(1));
	}

	private static ContentValues values(UserModel user) {
		ContentValues values = new ContentValues();
		values.put("username", user.getUserName());
		values.put("ugroup", user.getGroup());
		values.put("number", user.getNumber());
		values.put("sex", user.getSex());
		values.put("bheigth", user.getBheigth());
		values.put("ageyear", user.getAgeYear());
		values.put("agemonth", user.getAgeMonth());
		values.put("level", user.getLevel());
		values.put("scaletype", user.getScaleType());
		values.put("remark", user.getRemark());
		return values;
	}

	private List<UserModel> query(String where, String... args) {
		List<UserModel> users = new ArrayList<UserModel>();
		// Ordered by id, so results follow insertion order until any sort.
		Cursor c = db.query("users", null, where, args, null, null, "id");
		try {
			while (c.moveToNext()) {
				// Indexes follow the users column order in DBOpenHelper.
				UserModel user = new UserModel(c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getFloat(5), c.getInt(6), c.getInt(7), c.getInt(8), c.getString(9), c.getString(10));
				user.setId(c.getInt(0));
				users.add(user);
			}
		} finally {
			c.close();
		}
		return users;
	}
}
