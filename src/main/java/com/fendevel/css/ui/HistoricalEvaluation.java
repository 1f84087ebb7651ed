/*
 * A two-tab history screen in which a ViewPager of two fragments is kept in step with two radio
 * buttons. Tapping a button calls setSelect, which restyles the tabs and moves the pager. Swiping
 * fires onPageSelected, which only restyles. Page 0 holds HistoryEvaluationFragment2 and page 1
 * holds HistoryEvaluationFragment1, so rb1 shows the second fragment class. Tapping layout1 closes
 * the screen.
 */
package com.fendevel.css.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.fendevel.R;
import com.fendevel.css.adapter.HistoryFragmentPageAdapter;
import com.fendevel.css.fragment.HistoryEvaluationFragment1;
import com.fendevel.css.fragment.HistoryEvaluationFragment2;

import java.util.ArrayList;

public class HistoricalEvaluation extends FragmentActivity implements View.OnClickListener , ViewPager.OnPageChangeListener {

	private RelativeLayout layout1;
	private RadioButton rb1, rb2;
	
	private ViewPager vp;
	private ArrayList<Fragment> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_evaluation);
		layout1=(RelativeLayout)findViewById(R.id.history_evaluation_layout1);
		rb1=(RadioButton)findViewById(R.id.history_evaluation_rb2);
		rb2=(RadioButton)findViewById(R.id.history_evaluation_rb4);
		layout1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				HistoricalEvaluation.this.finish();
				
			}
		});
		// The pager and buttons must be set up before setSelect(0), which uses vp, rb1 and rb2.
		InitViewPage();
		InitTextView();
		setSelect(0);
	}
	private void InitTextView() {
		rb1 = (RadioButton) findViewById(R.id.history_evaluation_rb2);
		rb2 = (RadioButton) findViewById(R.id.history_evaluation_rb4);
		
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
	}
	private void InitViewPage() {
		vp = (ViewPager) findViewById(R.id.history_evaluation_vp);
		list = new ArrayList<Fragment>();
		Fragment fragment1 = new HistoryEvaluationFragment1();
		Fragment fragment2 = new HistoryEvaluationFragment2();
		
		// List order sets the page index: Fragment2 is page 0 and Fragment1 is page 1.
		list.add(fragment2);
		list.add(fragment1);

		vp.setAdapter(new HistoryFragmentPageAdapter(getSupportFragmentManager(),
				list));
		vp.setOnPageChangeListener(this);
		vp.setCurrentItem(0);
	}
	

	public void onPageScrollStateChanged(int arg0) {
		
		
	}
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}
	public void onPageSelected(int arg0) {
		// Restyles the tabs for the page now showing. setTab gives the same result when called
		// twice, so the extra call after setSelect moves the pager does no harm.
		int i = vp.getCurrentItem();
		setTab(i);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_evaluation_rb2:
			setSelect(0);
			break;

		case R.id.history_evaluation_rb4:
			setSelect(1);
			break;



		default:
			break;
		}

	}

	private void setSelect(int i) {
		// Styles the tab first, then moves the pager; the move then fires onPageSelected.
		setTab(i);
		vp.setCurrentItem(i);
	}

	private void reSetTextColor() {
		rb1.setTextColor(Color.GRAY);
		rb2.setTextColor(Color.GRAY);
		
	}

	private void resetImg() {
		rb1.setBackgroundResource(R.drawable.com_tab_normal);
		rb2.setBackgroundResource(R.drawable.com_tab_normal);
		
	}

	/**
	 * Greys both tabs and gives them the normal background, then highlights the chosen one in red.
	 * An index other than 0 or 1 leaves both tabs grey.
	 */
	private void setTab(int i) {
		reSetTextColor();
		resetImg();
		switch (i) {
		case 0:
			rb1.setTextColor(Color.RED);
			rb1.setBackgroundResource(R.drawable.com_tab);
			break;
		case 1:
			rb2.setTextColor(Color.RED);
			rb2.setBackgroundResource(R.drawable.com_tab);
			break;

		default:
			break;
		}

	}

}
