/*
 * Hosts four LightFragment pages, one per status filter "0" to "3", for the project group and kind
 * it receives, in a ViewPager linked to a TabLayout. Each tab gets a custom view with a label and
 * an icon. The selection listener recolours labels and changes which icons show: choosing the
 * first tab shows the other tabs' icons unselected, and choosing any other tab shows only its own
 * icon, marked selected.
 */
package com.fendevel.css.ui.locallight;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LightParentFragment extends BaseFragment {

	private TabLayout tab_layout;
	private MainViewPager view_pager;
	private View view;
	private String project_group_id;
	private String[] typeList = new String[] { "全部", "待审核", "已发布", "未通过" };
	/**
	 * Status filter given to each child page. Its length sets how many pages and tabs are built.
	 */
	private String[] typeArr = new String[] { "0", "1", "2", "3" };
	/**
	 * Icon view of each tab, in tab order, collected during setup so the selection listener can
	 * show or hide all of them together.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ArrayList<LightFragment> fragments = new ArrayList<LightFragment>();
	private String kind;

	public LightParentFragment() {
	}

	/**
	 * Values are stored in the arguments as well, because initView reads them from there.
	 */
	public LightParentFragment(String project_group_id, String kind) {
		this.kind = kind;
		this.project_group_id = project_group_id;
		Bundle args = new Bundle();
		args.putString("project_group_id", project_group_id);
		args.putString("kind", kind);
		setArguments(args);
	}

	@Override
	public View initView() {
		project_group_id = getArguments().getString("project_group_id");
		kind = getArguments().getString("kind");
		bindViews();
		initDatas();
		return view;
	}

	/**
	 * Children are nested under the child fragment manager. setupWithViewPager must come after
	 * setAdapter because it builds one tab per page. The custom-view loop then relies on getTabAt
	 * returning a tab for each fragment.
	 */
	private void initDatas() {
		for (int i = 0; i < typeArr.length; i++) {
			LightFragment fragment = new LightFragment(project_group_id, kind,
					typeArr[i]);
			fragments.add(fragment);
		}
		MyPagerAdapter myPagerAdapter = new MyPagerAdapter(
				getChildFragmentManager());
		view_pager.setAdapter(myPagerAdapter);
		view_pager.setCurrentItem(0);
		tab_layout.setupWithViewPager(view_pager);
		tab_layout.setTabMode(TabLayout.MODE_FIXED);
		for (int i = 0; i < fragments.size(); i++) {
			TabLayout.Tab tabAt = tab_layout.getTabAt(i);

			tabAt.setCustomView(R.layout.tab_item_add);
			TextView textView = (TextView) tabAt.getCustomView().findViewById(R.id.tv_name);
			ImageView iv_change = (ImageView) tabAt.getCustomView().findViewById(R.id.iv_change);
			switch (i) {
			// Tab 0 starts in blue with no icon, matching page 0 being selected first.
			case 0:
				textView.setText("全 部");
				textView.setTextColor(getResources().getColor(
						R.color.qh_blue_font));
				iv_change.setVisibility(View.GONE);
				break;

			case 1:
				textView.setText("待审核");
				iv_change.setVisibility(View.VISIBLE);
				iv_change.setBackgroundResource(R.drawable.qh_light_check);
				break;

			case 2:
				textView.setText("已发布");
				iv_change.setVisibility(View.VISIBLE);
				iv_change.setBackgroundResource(R.drawable.qh_light_put);
				break;

			case 3:
				textView.setText("未通过");
				iv_change.setVisibility(View.VISIBLE);
				iv_change.setBackgroundResource(R.drawable.qh_light_fail);
				
				break;
			default:
				break;
			}
			imageViews.add(iv_change);
		}
		tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
				textView.setTextColor(getResources().getColor(
						R.color.font_gray));
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Moves the pager to the tapped tab itself, then restyles that tab.
				view_pager.setCurrentItem(tab.getPosition());
				TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
				ImageView iv_change = (ImageView) tab.getCustomView().findViewById(R.id.iv_change);
				textView.setTextColor(getResources().getColor(
						R.color.qh_blue_font));
				// Example: selecting tab 2 hides all four icons, then shows and selects only tab
				// 2's icon. Selecting tab 0 shows every icon unselected and hides tab 0's own.
				if (tab.getPosition() == 0) {
					for (int i = 0; i < imageViews.size(); i++) {
						imageViews.get(i).setVisibility(View.VISIBLE);
						imageViews.get(i).setSelected(false);
					}
					iv_change.setVisibility(View.GONE);
				} else {
					for (int i = 0; i < imageViews.size(); i++) {
						imageViews.get(i).setVisibility(View.GONE);
						imageViews.get(i).setSelected(false);
					}
					iv_change.setSelected(true);
					iv_change.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	private void bindViews() {
		view = createViewLoad(R.layout.fragment_inspection_light_parent, 0,
				R.id.super_recycler_view);
		view_pager = (MainViewPager) view.findViewById(R.id.view_pager);
		tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
	}

	/**
	 * Serves the prebuilt children by position. FragmentPagerAdapter keeps created pages in the
	 * fragment manager, so getItem is only asked for a page not already there.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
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
}
