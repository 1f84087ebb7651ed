/*
 * Hosts two AllTwoScoreFragment pages, built with "1" and "2", in a MainViewPager linked to a
 * TabLayout labelled 质 量 and 安 全. initView inflates the layout and finds both views; initData
 * needs those fields, so it must run after initView. initData attaches the pager adapter, builds
 * the tabs from it, gives each tab a custom view, and colours a tab's label blue when it is
 * selected and gray when it is left.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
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

/**
 *   星级评定
 */
@SuppressLint("ValidFragment")
public class ProjectScoreFragment extends BaseFragment {

	private View view;
	private List<ImageView> imageViews = new ArrayList<>();
	private TabLayout tab_layout;
	private MainViewPager view_pager;
	private ArrayList<BaseFragment> fragments = new ArrayList<>();


	@Override
	public View initView() {
		bindViews();
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		// The list order is the page order: page 0 gets "1" and page 1 gets "2".
		AllTwoScoreFragment allTwoScoreFragment1 = new AllTwoScoreFragment("1");
		AllTwoScoreFragment allTwoScoreFragment2 = new AllTwoScoreFragment("2");
		fragments.add(allTwoScoreFragment1);
		fragments.add(allTwoScoreFragment2);
		// The child fragment manager is used because these pages are nested inside this fragment.
		InspectionChildrenAdapter inspectionChildrenAdapter = new InspectionChildrenAdapter(getChildFragmentManager());
		view_pager.setAdapter(inspectionChildrenAdapter);
		view_pager.setCurrentItem(0);
		// Tabs are created from the adapter here, so getTabAt below only returns tabs after this
		// call; the adapter gives no page titles, so the custom views supply the labels.
		tab_layout.setupWithViewPager(view_pager);
		tab_layout.setTabMode(TabLayout.MODE_FIXED);
		for (int i = 0; i < fragments.size(); i++) {
			TabLayout.Tab tab = tab_layout.getTabAt(i);
			// Each tab's icon is hidden but still stored in imageViews, in tab order.
			tab.setCustomView(R.layout.tab_item_add);
			TextView tv_name = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
			ImageView iv_change = (ImageView) tab.getCustomView().findViewById(R.id.iv_change);
			switch (i) {
				case 0:
					tv_name.setText("质 量");
					iv_change.setVisibility(View.GONE);
					iv_change.setBackgroundResource(R.drawable.qh_patrol_deal_select);
					break;
				case 1:
					tv_name.setText("安 全");
					iv_change.setVisibility(View.GONE);
					iv_change.setBackgroundResource(R.drawable.qh_patrol_change_select);
					break;
				default:
					break;
			}
			imageViews.add(iv_change);
		}
		// Colours only change when the selection changes; tab 0 was already selected before this
		// listener existed, so its label keeps its initial colour until another tab is chosen.
		tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				view_pager.setCurrentItem(tab.getPosition());
				TextView tv_name = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
				tv_name.setTextColor(getResources().getColor(R.color.qh_blue_font));
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				TextView tv_name = (TextView) tab.getCustomView().findViewById(R.id.tv_name);
				tv_name.setTextColor(getResources().getColor(R.color.font_gray));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	private void bindViews() {
		view = createViewLoad(R.layout.fragment_project_score, R.id.tab_layout, R.id.view_pager);
		view_pager = (MainViewPager) view.findViewById(R.id.view_pager);
		tab_layout = (TabLayout) view.findViewById(R.id.tab_layout);
	}

	/**
	 * FragmentPagerAdapter keeps the fragments it has already added, and getItem simply returns
	 * the instances prepared in initData.
	 */
	class InspectionChildrenAdapter extends FragmentPagerAdapter {

		public InspectionChildrenAdapter(FragmentManager fm) {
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
