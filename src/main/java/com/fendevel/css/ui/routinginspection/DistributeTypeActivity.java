/*
 * Lets the user choose between two distribution options, "1" and "2". The current choice arrives
 * as the distributeType extra and is marked with a tick, and tapping either row sends that value
 * back with result code 8.
 */
package com.fendevel.css.ui.routinginspection;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;

public class DistributeTypeActivity extends BaseActivity {

	@BindView(R.id.rl_head_month)
	RelativeLayout rlHeadMonth;
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.rl_one)
	RelativeLayout rlOne;
	@BindView(R.id.iv_one)
	ImageView ivOne;
	@BindView(R.id.rl_two)
	RelativeLayout rlTwo;
	@BindView(R.id.iv_two)
	ImageView ivTwo;

	private String distributeType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribute_type);
		ButterKnife.bind(this);

		fetchIntent();

		setListener();
	}

	private void setListener() {
		rlBack.setOnClickListener(this);
		rlOne.setOnClickListener(this);
		rlTwo.setOnClickListener(this);
	}

	private void fetchIntent() {
		distributeType = getIntent().getStringExtra("distributeType");
		// Any other value, including a missing extra, leaves both ticks as the layout defines
		// them.
		if ("1".equals(distributeType)) {
			ivOne.setVisibility(View.VISIBLE);
			ivTwo.setVisibility(View.GONE);
		} else if ("2".equals(distributeType)) {
			ivTwo.setVisibility(View.VISIBLE);
			ivOne.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.rl_one:
				// Overwrites the extra on the launching intent, which then becomes the result
				// intent.
				getIntent().putExtra("distributeType", "1");
				setResult(8, getIntent());
				finish();
				break;
			case R.id.rl_two:
				getIntent().putExtra("distributeType", "2");
				setResult(8, getIntent());
				finish();
				break;
		}
	}
}
