/*
 * Screen with two highlight pages, each a LightParentFragment for the project group from the
 * intent, with kind "1" on page 0 and kind "2" on page 1. onCreate binds views with ButterKnife,
 * makes the status bar transparent on API 21 and later, then reads the intent, attaches click
 * handlers and builds the pager. The quality and safe buttons switch pages and are kept as a pair
 * by selectedButton. The add icon opens AddLightActivity for the same project group.
 */
package com.fendevel.css.ui.locallight;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class LocalLightActivity extends BaseActivity {
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.btn_quality)
	Button btnQuality;
	@BindView(R.id.btn_safe)
	Button btnSafe;
	@BindView(R.id.rl_head_month)
	RelativeLayout rlHeadMonth;
	@BindView(R.id.iv_add)
	ImageView ivAdd;
	@BindView(R.id.view_pager)
	MainViewPager viewPager;
	private String project_group_id;
	private List<LightParentFragment> fragments = new ArrayList<>();
	@BindView(R.id.view_top)
	View viewTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_light);
		ButterKnife.bind(this);
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		viewTop= findViewById(R.id.view_top);
		// The top spacer shows only where the status bar was made transparent, so content does not
		// sit under the bar.
		if (Build.VERSION.SDK_INT >= 21) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		// fetchIntent must run before initViewPager because the child fragments receive
		// project_group_id when they are constructed.
		fetchIntent();
		setListener();
		initViewPager();
	}

	private void setListener() {
		rlBack.setOnClickListener(this);
		btnQuality.setOnClickListener(this);
		btnSafe.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
	}

	// 拿项目组Id
	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.iv_add:
			Intent intent = new Intent(LocalLightActivity.this,
					AddLightActivity.class);
			intent.putExtra("project_group_id", project_group_id);
			startActivity(intent);
			break;
		// Page 0 holds kind "1" and page 1 kind "2", following the order in initViewPager.
		case R.id.btn_quality:
			selectedButton(btnQuality);
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_safe:
			selectedButton(btnSafe);
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds both pages once, in a fixed order that the button handlers rely on, and marks the
	 * first button to match page 0.
	 */
	private void initViewPager() {
		LightParentFragment qualityFragment = new LightParentFragment(
				project_group_id, "1");
		LightParentFragment safeFragment = new LightParentFragment(
				project_group_id, "2");
		fragments.add(qualityFragment);
		fragments.add(safeFragment);
		LightAdapter lightAdapter = new LightAdapter(getSupportFragmentManager());
		viewPager.setAdapter(lightAdapter);
		viewPager.setCurrentItem(0);
		selectedButton(btnQuality);
	}

	class LightAdapter extends FragmentPagerAdapter {

		public LightAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	// 选择按钮
	private void selectedButton(Button button) {
		btnQuality.setSelected(false);
		btnSafe.setSelected(false);
		btnQuality.setTextColor(getResources().getColor(R.color.white));
		btnSafe.setTextColor(getResources().getColor(R.color.white));
		button.setSelected(true);
		button.setTextColor(getResources().getColor(R.color.qh_blue_font));
	}
}
