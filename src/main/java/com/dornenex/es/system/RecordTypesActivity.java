/*
 * Opened with a Records extra "record". It loads that record's user so the name can be shown and
 * edited, and adds one TextView per RedordType with its label and value; values stay blank for an
 * isNull record. The date shows only for a real record, since an isNull one has no time. finish()
 * is overridden so that every way of leaving the screen, back key included, runs the save.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornenex.es.constant.RedordType;
import com.dornenex.es.entity.Records;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.UserService;
import com.dornenex.es.util.StringUtils;
import com.dornenex.es.util.UtilTooth;
import com.ralronex.pro.system.R;

/**
 * The values of one record, a row for each RedordType, and the user's name, which can be changed.
 * A changed name is saved when the screen closes and handed back as "ucname" with result code 5.
 */
public class RecordTypesActivity extends Activity {
	private UserService userService;
	private UserModel user;
	private EditText nameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_types);
		Records record = (Records) getIntent().getSerializableExtra("record");
		userService = new UserService(this);
		// Null when no user has this id; then the name stays empty and nothing is saved.
		user = userService.find(record.getUseId());
		nameView = (EditText) findViewById(R.id.rt_name);
		((TextView) findViewById(R.id.rt_group)).setText(record.getUgroup());
		if (user != null) {
			nameView.setText(user.getUserName());
		}
		if (!record.isNull) {
			((TextView) findViewById(R.id.rt_date)).setText(
					StringUtils.getDateString(UtilTooth.stringToTime(record.getRecordTime()), 5));
		}
		LinearLayout rows = (LinearLayout) findViewById(R.id.rt_values);
		for (RedordType type : RedordType.values()) {
			TextView row = new TextView(this);
			row.setTag(type.getValue());
			row.setText(getString(type.getId()) + ": " + (record.isNull ? "" : value(record, type)));
			rows.addView(row);
		}
	}

	private static String value(Records record, RedordType type) {
		switch (type) {
		case WEIGHT:
			return record.getRweight() + "";
		case BMI:
			return record.getRbmi() + "";
		case BONE:
			return record.getRbone() + "";
		case BODYFAT:
			return record.getRbodyfat() + "";
		case MUSCLEMASS:
			return record.getRmuscle() + "";
		case BODYWATER:
			return record.getRbodywater() + "";
		case VISCERALFAT:
			return record.getRvisceralfat() + "";
		// The default covers BMR and any type not listed above.
		default:
			return record.getRbmr() + "";
		}
	}

	@Override
	public void finish() {
		String name = nameView.getText().toString().trim();
		// With an empty name nothing is saved and no result is set, so the caller gets
		// RESULT_CANCELED.
		if (user != null && name.length() > 0) {
			// Writes only when the name changed, but code 5 with the name is set either way.
			if (!name.equals(user.getUserName())) {
				user.setUserName(name);
				userService.update(user);
			}
			Intent data = new Intent();
			data.putExtra("ucname", name);
			setResult(5, data);
		}
		super.finish();
	}
}
