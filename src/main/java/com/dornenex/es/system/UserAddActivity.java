/*
 * Reads name, height and age, and refuses the save with a name_empty toast if any is blank;
 * otherwise it stores a UserModel in the given group. Setting sType, uGroup and isJump before
 * finishing tells MainActivity which page to open when it resumes.
 */
package com.dornenex.es.system;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenex.es.constant.UtilConstants;
import com.dornenex.es.entity.UserModel;
import com.dornenex.es.service.UserService;
import com.ralronex.pro.system.R;

/**
 * Adds a user to the group "addgroup" of the scale "scaletype", then has the main screen open the
 * new user's page.
 */
public class UserAddActivity extends Activity {
	private String scaleType;
	private String group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_add);
		scaleType = getIntent().getStringExtra("scaletype");
		group = getIntent().getStringExtra("addgroup");
		((TextView) findViewById(R.id.add_group)).setText(group);
	}

	public void onClickSave(View v) {
		String name = text(R.id.add_name);
		String height = text(R.id.add_height);
		String age = text(R.id.add_age);
		if (name.length() == 0 || height.length() == 0 || age.length() == 0) {
			Toast.makeText(this, R.string.name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		int sex = ((RadioGroup) findViewById(R.id.add_sex)).getCheckedRadioButtonId();
		int level = ((RadioGroup) findViewById(R.id.add_level)).getCheckedRadioButtonId();
		// Height is parsed as cm and age as whole years; text that is not a number throws here,
		// after the blank check. Sex is "1" for the male button. The level is 3 or 2 by button and
		// 1 for any other choice. number and remark get fixed values.
		UserModel user = new UserModel(name, group, "0", sex == R.id.add_male ? "1" : "0", Float.parseFloat(height),
				Integer.parseInt(age), 0, level == R.id.add_level3 ? 3 : level == R.id.add_level2 ? 2 : 1, scaleType, "");
		new UserService(this).save(user);
		UtilConstants.sType = scaleType;
		UtilConstants.uGroup = group;
		UtilConstants.isJump = true;
		finish();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
