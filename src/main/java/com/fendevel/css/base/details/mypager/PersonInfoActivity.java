/*
 * Shows a person's name, unit, title and a partly masked identity number, all read from the
 * launching Intent's string extras; onCreate reads the extras, binds the views, then fills them,
 * and that order matters because setData needs both the fields and the views.
 */
package com.fendevel.css.base.details.mypager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;

public class PersonInfoActivity extends BaseActivity {

	private String name;
	private String unit_name;
	private RelativeLayout rl_back;
	private TextView tv_name;
	private TextView tv_identify;
	private TextView tv_company;
	private TextView tv_job;
	private String title;
	private String identity_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		fetchIntent();
		bindViews();
		setData();
	}
	private void setData() {
		tv_name.setText(name);
		// Only 18- and 15-character numbers are shown, each with six middle characters masked; a
		// null, empty or other-length value leaves tv_identify untouched.
		if(!TextUtils.isEmpty(identity_code)){
		if(identity_code.length()==18){
			// For 18 characters, indices 8 to 13 are masked, so the first 8 and last 4 stay
			// visible; String.replace swaps every occurrence of that six-character run.
			String substring = identity_code.substring(8,14);
			identity_code = identity_code.replace(substring, "******");
			tv_identify.setText(identity_code);
		}else if(identity_code.length()==15){
			// For 15 characters, indices 6 to 11 are masked, leaving the first 6 and last 3
			// visible.
			String substring = identity_code.substring(6,12);
			identity_code = identity_code.replace(substring, "******");
			tv_identify.setText(identity_code);
		}
		}
		tv_company.setText(unit_name);
		tv_job.setText(title);
	}

	private void bindViews() {
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_identify = (TextView) findViewById(R.id.tv_identify);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_job = (TextView) findViewById(R.id.tv_job);
		rl_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	private void fetchIntent() {
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		unit_name = intent.getStringExtra("unit_name");
		title = intent.getStringExtra("title");
		identity_code = intent.getStringExtra("identity_code");


	}

}
