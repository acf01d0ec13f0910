/*
 * Writes records and, for one scale, looks up each user's newest record; BluetoothChatService uses
 * both when a result arrives.
 */
package com.dornenex.es.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the weighings. Record times are "yyyy-MM-dd HH:mm:ss", so they sort as text.
 */
public class RecordService {
	private final Context context;
	private final SQLiteDatabase db;

	public RecordService(Context context) {
		this.context = context;
		// The connection is shared and is never closed here.
		db = DBOpenHelper.open(context);
	}

	public void save(Records record) {
		ContentValues values = new ContentValues();
		values.put("useid", record.getUseId());
		values.put("scaletype", record.getScaleType());
		values.put("ugroup", record.getUgroup());
		values.put("recordtime", record.getRecordTime());
		values.put("comparerecord", record.getCompareRecord());
		values.put("rweight", record.getRweight());
		values.put("rbmi", record.getRbmi());
		values.put("rbone", record.getRbone());
		values.put("rbodyfat", record.getRbodyfat());
		values.put("rmuscle", record.getRmuscle());
		values.put("rbodywater", record.getRbodywater());
		values.put("rvisceralfat", record.getRvisceralfat());
		values.put("rbmr", record.getRbmr());
		db.insert("records", null, values);
	}

	/**
	 * One entry for each user of the scale, in group order: the user's latest record, or an
	 * isNull record that carries the user's id, scale type and group.
	 */
	public List<Records> findLastRecordsByScaleType(String scale) {
		List<Records> list = new ArrayList<Records>();
		for (UserModel user : new UserService(context).findByScaleType(scale)) {
			// Newest first by recordtime text, then by id when two records share a second; the
			// limit of 1 keeps only the latest.
			Cursor c = db.query("records", null, "useid=?", new String[] { String.valueOf(user.getId()) }, null,
					null, "recordtime DESC, id DESC", "1");
			try {
				if (c.moveToFirst()) {
					// Indexes 1 to 13 follow the CREATE TABLE order in DBOpenHelper; index 0 is
					// the row id, which Records does not keep.
					list.add(new Records(c.getInt(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
							c.getFloat(6), c.getFloat(7), c.getFloat(8), c.getFloat(9), c.getFloat(10),
							c.getFloat(11), c.getInt(12), c.getInt(13)));
				} else {
					// The placeholder keeps the user in the list with its group, so a page can
					// still be built; time and compare stay null.
					Records none = new Records(user.getId(), scale, user.getGroup(), null, null, 0, 0, 0, 0, 0, 0, 0, 0);
					none.isNull = true;
					list.add(none);
				}
			} finally {
				// Closed in finally, so the cursor is released even if a getter throws.
				c.close();
			}
		}
		return list;
	}
}
