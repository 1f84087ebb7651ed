/*
 * Shows one company's details: a header with name, type, scale and logo fetched over HTTP, above a
 * three-page ViewPager of detail fragments with three tab labels. onCreate binds views, builds the
 * pager, picks the company id (intent extra "unitId", else the OtherUnitInfo preference) and
 * stores it under "other_unit_id". It then sends an authorized GET whose callback fills the
 * header. Tab clicks go through setSelect, which restyles the tabs and moves the pager; swipes
 * reach onPageSelected, which only restyles, so the highlighted tab and the visible page stay in
 * step either way.
 */
package com.fendevel.css.base.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.CompanyDetailsAdapter;
import com.fendevel.css.adapter.CompanyFragmentPagerAdapter;
import com.fendevel.css.bean.ComInfo;
import com.fendevel.css.bean.ComUnit;
import com.fendevel.css.fragment.Companydetails_fragment1;
import com.fendevel.css.fragment.Companydetails_fragment2;
import com.fendevel.css.fragment.Companydetails_fragment3;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyDeatils extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Raw response body from the unit request, kept for logging; it stays null until onSuccess
	 * runs.
	 */
	private String result;
	private TextView introduction;
	private TextView project;
	private TextView employee;
	private List<ComUnit> data;
	private CompanyDetailsAdapter comadaAdapter;
	private RelativeLayout rl_back;
	private Context context;
	private ViewPager mPager;//页卡内容
	private ImageView ivBottomLine;

	private CompanyFragmentPagerAdapter adapter;//pager页面适配器
	/**
	 * Position in this list is the page index that setTab and onClick rely on: 0 introduction, 1
	 * project, 2 employee.
	 */
	private ArrayList<Fragment> list =new ArrayList<Fragment>();//pager页面集
	private String unitId;
	private TextView text1;//公司名称
	private TextView text2;//公司的企业类型
	private TextView text3;//公司的企业类型
	private TextView text4;//公司的运营规模
	private ImageView details_img_1;

	/**
	 * Parsed response; the header is filled only when its msg carries a unit.
	 */
	private ComInfo comInfo;

	private BitmapUtils bitmaputils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.company_details);
		// Must run before InitViewPage and setSelect, because it looks up mPager and the tab
		// TextViews that both of them use.
		InitTextView();
		// 初始化页卡内容  
		InitViewPage();
		// Highlights the first tab before any network work, so the header text may be empty while
		// the request is running.
		setSelect(0);
		String token = SpUtils.getInstance(context).get("token", null);

		Intent intent = getIntent();
		unitId = intent.getStringExtra("unitId");
		// 没有传单位id的入口只存了 OtherUnitInfo; 三个页签读 "other_unit_id"
		if (unitId == null) {
			unitId = SpUtils.getInstance(context).get(SpUtils.OtherUnitInfo, null);
		}
		// Written before the request is sent, so the value is stored whether or not the header
		// load succeeds.
		SpUtils.getInstance(context).save("other_unit_id", unitId);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		String getUint = ConstantUtils.getUnit;
		// The id is appended as a path segment: for unitId "42" the URL is ConstantUtils.getUnit +
		// "/42".
		String url = getUint + "/" + unitId;
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(getApplicationContext(), "获取公司信息失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> updata) {
				result = updata.result;
				
				comInfo = JsonUtils.ToGson(updata.result, ComInfo.class);
				Log.i("ComInfo",result);
				// With no unit in the reply, only a toast is shown and text1 to text4 and the
				// image keep their layout contents.
				if(comInfo.getMsg().getUnit() == null){
					Toast.makeText(getApplicationContext(), "暂时没有此公司任何数据", Toast.LENGTH_SHORT).show();
				}else{
					String name = comInfo.getMsg().getUnit().getName();
					text1.setText(name);
					String p_type = comInfo.getMsg().getUnit().getP_type();
					text2.setText(p_type);
					//联网操作时 初始化图片加载器实例对象
					bitmaputils = new BitmapUtils(getApplicationContext());
					//设置默认加载得图片
					bitmaputils.configDefaultLoadFailedImage(R.drawable.unitdefaulticon);
					//显示图片
					bitmaputils.display(details_img_1,comInfo.getMsg().getUnit().getImg());

					//公司类型 1.开发商-集团公司；2.施工方-总包；3.施工方分包；4.监理公司，5.质监站公司，6.设计院公司，7.开发商-城市公司，8.开发商-项目公司
					if(comInfo.getMsg().getUnit().getType() == 1){
						text3.setText("开发商-集团公司");
					}else if(comInfo.getMsg().getUnit().getType() == 2){
						text3.setText("施工方-总包");
					}else if(comInfo.getMsg().getUnit().getType() == 3){
						text3.setText("施工方分包");
					}else if(comInfo.getMsg().getUnit().getType() == 4){
						text3.setText("监理公司");
					}else if(comInfo.getMsg().getUnit().getType() == 5){
						text3.setText("质监站公司");
					}else if(comInfo.getMsg().getUnit().getType() == 6){
						text3.setText("设计院公司");
					}else if(comInfo.getMsg().getUnit().getType() == 7){
						text3.setText("开发商-城市公司");
					}else if(comInfo.getMsg().getUnit().getType() == 8){
						text3.setText("开发商-项目公司");
					}
					String scale = comInfo.getMsg().getUnit().getScale();
					text4.setText(scale);
				}
				
			}
		});

	}
	/** 
	 * 初始化头标 
	 */  
	private void InitTextView() {  
		introduction = (TextView) findViewById(R.id.details_introduction);
		project = (TextView) findViewById(R.id.details_project);
		employee = (TextView) findViewById(R.id.details_employee);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		text1 = (TextView) findViewById(R.id.details_text_1);
		text2 = (TextView) findViewById(R.id.details_text_2);
		// text3 and text4 are bound to details_text_5 and details_text_8, not to the ids that
		// their numbers suggest.
		text3 = (TextView) findViewById(R.id.details_text_5);
		text4 = (TextView) findViewById(R.id.details_text_8);
		details_img_1 = (ImageView) findViewById(R.id.details_img_1);
		introduction.setOnClickListener(this);
		project.setOnClickListener(this);
		employee.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.vPager);  
		mPager.setOnPageChangeListener(this);  
	}  

	/** 
	 * 初始化页卡内容区 
	 */  
	private void InitViewPage() {  

		// 公司简介页面
		Fragment fragmentone = new Companydetails_fragment1();

		//项目概况页面
		Fragment fragmenttwo = new Companydetails_fragment2();
		//人员信息页面
		Fragment fragmentthree = new Companydetails_fragment3();
		// 将要分页显示的View装入数组中
		list.add(fragmentone);
		list.add(fragmenttwo);
		list.add(fragmentthree);
		// The adapter gets the same list instance, so the pages are the three fragments above in
		// that order.
		mPager.setAdapter(new CompanyFragmentPagerAdapter(getSupportFragmentManager(),list));  
		//默认选中第一页
		mPager.setCurrentItem(0);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Reads the pager's current item instead of using position; after a swipe both name the
		// new page, so the matching tab is highlighted.
		int one = mPager.getCurrentItem(); 
		setTab(one);
	}


	@Override
	public void onClick(View v) {
		// The back area closes the activity; each tab id maps to its page index from the list
		// order.
		switch (v.getId()) 
		{
		case R.id.rl_back:
			finish();
			break;
		case R.id.details_introduction:
			setSelect(0);
			break;
		case R.id.details_project:
			setSelect(1);
			break;
		case R.id.details_employee:
			setSelect(2);
			break;

		}
	}


	/**
	 * Restyles before moving; if the page actually changes, setCurrentItem also fires
	 * onPageSelected, which applies the same style again.
	 */
	private void setSelect(int i){
		setTab(i);
		mPager.setCurrentItem(i);
	}
	private void reSetTextColor(){
		introduction.setTextColor(Color.GRAY);
		project.setTextColor(Color.GRAY);
		employee.setTextColor(Color.GRAY);
	}

	private void resetImg(){
		introduction.setBackgroundResource(R.drawable.com_tab_normal);
		project.setBackgroundResource(R.drawable.com_tab_normal);
		employee.setBackgroundResource(R.drawable.com_tab_normal);
	}

	/**
	 * Greys every tab and resets its background, then highlights index i; an index outside 0–2
	 * leaves all three tabs in the normal style.
	 */
	private void setTab(int i){

		reSetTextColor();
		resetImg();
		switch (i) 
		{
		case 0:
			introduction.setTextColor(getResources().getColor(R.color.qh_blue_font));
			introduction.setBackgroundResource(R.drawable.qh_fragment_btn_blue);
			break;
		case 1:
			project.setTextColor(getResources().getColor(R.color.qh_blue_font));
			project.setBackgroundResource(R.drawable.qh_fragment_btn_blue);
			break;
		case 2:
			employee.setTextColor(getResources().getColor(R.color.qh_blue_font));
			employee.setBackgroundResource(R.drawable.qh_fragment_btn_blue);
			break;

		}
	}


}
