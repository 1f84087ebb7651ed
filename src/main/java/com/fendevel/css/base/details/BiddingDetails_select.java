/*
 * Shows the details of one bidding project. On creation it reads a token from SpUtils and the
 * "Pro_invation_id" intent extra, sends a GET to ConstantUtils.biddingDetails, and fills the
 * layout from the JSON reply when it arrives. The reply is read twice: first with JSONObject to
 * check errcode, then with Gson into BidDetailsInfo, which is kept in infos with the raw text kept
 * in result_string. The click handlers that open other screens rely on that shared state: the
 * three unit rows read infos, and the attachment row forwards result_string. A progress dialog
 * shown at the start is dismissed on both success and failure of the request.
 */
package com.fendevel.css.base.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.adapter.BidDetailsAdapter;
import com.fendevel.css.adapter.TrainActivityViewPageAdapter;
import com.fendevel.css.bean.BidDetailsInfo;
import com.fendevel.css.bean.BidUnits;
import com.fendevel.css.enclosure.EnclosureActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so that initClick can register the activity as the handler of
 * the attachment row, while the other views get anonymous listeners.
 */
public class BiddingDetails_select extends Activity implements OnClickListener {

	private ListView listView1;
	private Button btn1;
	private ViewPager Top_viewPager;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TextView text4;
	private TextView text5;
	private TextView text6;
	private TextView text7;
	private TextView text8;
	private TextView text10; // 项目计划
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;
	private TextView textView7;
	private TextView textView8;

	private RelativeLayout layout;
	private RelativeLayout layout1;
	private RelativeLayout layout2;

	private RelativeLayout lay1;
	private RelativeLayout lay2;
	private RelativeLayout lay3;
	private RelativeLayout enclosure_layout; // 附件布局

	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private ImageView imageView1;
	private ImageView pro_his_img5;
	private ImageView pro_his_img7;
	private TextView end_time;
	private TextView pro_select_sup_quotation_price;

	private ImageView project_image; // 项目图片一
	private ImageView project_image1; // 项目图片二
	private ImageView project_image2; // 项目图片三

	/**
	 * Pages of the top ViewPager. They are appended only inside a successful reply, so the pager
	 * has no adapter before that.
	 */
	private List<ImageView> views;
	private List<BidUnits> data;
	private BidDetailsAdapter badapter;

	/**
	 * Set to this activity in onCreate and used by the network callback and listeners for toasts,
	 * the list adapter and SpUtils.
	 */
	private Context context = null;
	/**
	 * Raw body of the reply whose errcode was "200". It is null until then and is handed unchanged
	 * to EnclosureActivity.
	 */
	private String result_string;
	/**
	 * Parsed reply. It stays null until a successful response, and the unit row listeners check
	 * for that before reading it.
	 */
	private BidDetailsInfo infos;
	private ProgressDialog progressDialog;
	private BitmapUtils bitmapUtils;

	private List<String> list = new ArrayList<String>();

	/**
	 * All listeners are registered at once, but the data arrives asynchronously. Every view filled
	 * from the reply therefore keeps its layout text until onSuccess runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_select_bidding_details);
		context = this;

		// The dialog is shown before the request is sent and closed in each callback, so it covers
		// the whole wait.
		progressDialog = new ProgressDialog(context);

		progressDialog.setMessage("正在加载数据...");

		progressDialog.show();

		end_time = (TextView) findViewById(R.id.pro_his_text8);

		views = new ArrayList<ImageView>();
		// These ImageViews are created in code rather than found in the layout because they become
		// the ViewPager pages. ImageLoader fills them after the reply.
		project_image = new ImageView(this);
		project_image1 = new ImageView(this);
		project_image2 = new ImageView(this);
		Top_viewPager = (ViewPager) findViewById(R.id.project_select_viewPager1);

		text1 = (TextView) findViewById(R.id.pro_his_text10);
		text2 = (TextView) findViewById(R.id.pro_his_text7);
		text3 = (TextView) findViewById(R.id.pro_his_text2);
		text4 = (TextView) findViewById(R.id.pro_his_text4);
		text5 = (TextView) findViewById(R.id.pro_his_text6);
		text6 = (TextView) findViewById(R.id.pro_his_text12);
		text7 = (TextView) findViewById(R.id.pro_his_text14);
		text8 = (TextView) findViewById(R.id.pro_his_text16);
		text10 = (TextView) findViewById(R.id.pro_his_text19);
		textView1 = (TextView) findViewById(R.id.project_select_details_textView1);
		textView2 = (TextView) findViewById(R.id.project_select_details_textView2);
		textView3 = (TextView) findViewById(R.id.project_select_details_textView3);
		textView4 = (TextView) findViewById(R.id.project_select_details_textView4);
		textView5 = (TextView) findViewById(R.id.project_select_details_textView5);
		textView6 = (TextView) findViewById(R.id.project_select_details_textView6);
		textView7 = (TextView) findViewById(R.id.project_select_details_textView7);
		textView8 = (TextView) findViewById(R.id.project_select_details_textView8);

		layout = (RelativeLayout) findViewById(R.id.pro_his_layout_his);
		layout1 = (RelativeLayout) findViewById(R.id.pro_his_layout_this1);
		layout2 = (RelativeLayout) findViewById(R.id.pro_his_lay3);

		image1 = (ImageView) findViewById(R.id.pro_his_img1);
		image2 = (ImageView) findViewById(R.id.pro_his_img2);
		image3 = (ImageView) findViewById(R.id.pro_his_img3);
		pro_his_img5 = (ImageView) findViewById(R.id.pro_his_img5);
		pro_his_img7 = (ImageView) findViewById(R.id.pro_his_img7);

		lay1 = (RelativeLayout) findViewById(R.id.project_select_lay1);
		lay2 = (RelativeLayout) findViewById(R.id.project_select_lay2);
		lay3 = (RelativeLayout) findViewById(R.id.project_select_lay3);

		listView1 = (ListView) findViewById(R.id.pro_select_details_listView);
		btn1 = (Button) findViewById(R.id.pro_his_buttn1);
		// The history layout and the fifth arrow start hidden. No code in this class makes them
		// visible again.
		layout.setVisibility(View.GONE);
		pro_his_img5.setVisibility(View.GONE);

		enclosure_layout = (RelativeLayout) findViewById(R.id.pro_select_details_layout);

		pro_select_sup_quotation_price = (TextView) findViewById(R.id.pro_select_sup_quotation_price);

		layout1.setOnClickListener(new OnClickListener() {

			// Click parity for this row. With count at 1 the first click is odd, so layout2 is
			// shown, the arrow becomes "down" and count goes to 2. The second click hides layout2
			// again and restores the side arrow.
			int count = 1;

			@Override
			public void onClick(View v) {

				// 奇数次点击展开，偶数次点击收起
				if (count % 2 != 0) {

					layout2.setVisibility(View.VISIBLE);
					pro_his_img7.setBackgroundResource(R.drawable.down);
					count++;

				} else {
					layout2.setVisibility(View.GONE);
					pro_his_img7
							.setBackgroundResource(R.drawable.tech_process_arow);
					count++;

				}

			}
		});

		// 图
		imageView1 = (ImageView) findViewById(R.id.bidding_itemimg1);

		// The token may be null when SpUtils has no "token" entry. It is still sent as the
		// Authorization header.
		String token = SpUtils.getInstance(context).get("token", null);

		// A missing extra defaults to 1, so the screen then requests project 1.
		int a = getIntent().getIntExtra("Pro_invation_id", 1);

		/******************* 项目详情 ********************/

		String project_invitation_id = a + "";
		Log.i("TR", a + "");

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The id is sent twice, as a query parameter here and appended to the URL path below.
		params.addQueryStringParameter("project_invitation_id",
				project_invitation_id);

		String url = ConstantUtils.biddingDetails + project_invitation_id;

		http.send(HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				progressDialog.dismiss();
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Dismissed before parsing, so a parse failure still closes the dialog.
				progressDialog.dismiss();

				try {
					JSONObject json = new JSONObject(arg0.result);

					// getString throws JSONException when errcode or msg is absent. That is caught
					// below and reported with a toast, leaving the fields at their layout defaults. A
					// numeric 200 is coerced to "200" by getString, so either form passes.
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					if (str.equals("200")) {
						String result = arg0.result;
						result_string = arg0.result;
						Log.i("Details", result + "");

						Gson gson = new Gson();
						// Gson maps the whole body onto BidDetailsInfo. Every later
						// getMsg().getCompetitive() chain reads from this one object.
						infos = gson.fromJson(result,
								BidDetailsInfo.class);

						text1.setText(infos.getMsg().getCompetitive()
								.getBudget() + "万");

						text2.setText(infos.getMsg().getCompetitive()
								.getProject_name());
						text3.setText(infos.getMsg().getCompetitive()
								.getGroupUnitName());
						text4.setText(infos.getMsg().getCompetitive()
								.getCityUnitName());
						text5.setText(infos.getMsg().getCompetitive()
								.getProjectUnitName());

						infos.getMsg().getCompetitive().getProject_start_dt();
						infos.getMsg().getCompetitive().getProject_end_dt();
						// Start and end dates come as epoch seconds and are multiplied by 1000 for
						// Date's milliseconds. Going through Long aa makes the product long:
						// 1500000000 seconds times 1000 exceeds the int range but fits in a long.
						// The formatter uses the device's default time zone.
						int time = infos.getMsg().getCompetitive()
								.getProject_start_dt();
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy年MM月dd日");
						Long aa = Long.valueOf(time);
						String time2 = formatter.format(new java.util.Date(
								aa * 1000));

						int time3 = infos.getMsg().getCompetitive()
								.getProject_end_dt();
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"yyyy年MM月dd日");
						Long bb = Long.valueOf(time3);
						// The 1000L literal widens time3 to long before the multiply, for the same
						// reason as aa above.
						String time5 = formatter1.format(new java.util.Date(
								time3 * 1000L));

						text6.setText(time2 + "至" + time5);

						text7.setText(infos.getMsg().getCompetitive().getArea()
								+ "m²");

						text8.setText(infos.getMsg().getCompetitive()
								.getStreet());

						/* 需求部分 */
						if ((Integer.toString(infos.getMsg().getCompetitive()
								.getDemand().getLevel()).equals("1"))) {
							textView1.setText("资深总监,");
						} else if ((Integer.toString(infos.getMsg()
								.getCompetitive().getDemand().getLevel()).equals("2"))) {
							textView1.setText("高级总监,");
						} else if ((Integer.toString(infos.getMsg()
								.getCompetitive().getDemand().getLevel()).equals("3"))) {
							textView1.setText("普通总监,");
						}

						// Every count except the last is followed by "人,", so the seven views read
						// as one comma-separated sentence.
						textView2
								.setText("安全人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getAq_num()) + " 人,");
						textView3
								.setText("土建人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getTj_num()) + " 人,");
						textView4
								.setText("水暖人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getSn_num()) + " 人,");
						textView5
								.setText("机电人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getJd_num()) + " 人,");
						textView6
								.setText("计量人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getJl_num()) + " 人,");
						textView7
								.setText("资料员人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getZly_num()) + " 人,");
						textView8
								.setText("其他人数 "
										+ Integer.toString(infos.getMsg()
												.getCompetitive().getDemand()
												.getOther_num()) + " 人");

						// 总价和单价都为0时视为尚未报价
						if (((infos.getMsg().getCompetitive().getTotal_price()) == 0.0D)
								&& (infos.getMsg().getCompetitive()
										.getUnit_price() == 0.0D))

						{

							pro_select_sup_quotation_price.setText("暂未设定");
						} else {
							// One nonzero price is enough to take this branch. For example, total
							// 0 with unit price 50 shows both numbers, joined by "&", with 万元 and
							// 元/m² units.
							pro_select_sup_quotation_price.setText(infos
									.getMsg().getCompetitive().getTotal_price()
									+ "万元&"
									+ infos.getMsg().getCompetitive()
											.getUnit_price() + "元/m²");

						}

						/***************************************
						 * 标书截止日期部分
						 **************************************/
						int timea = infos.getMsg().getCompetitive()
								.getEnd_time();
						SimpleDateFormat formattera = new SimpleDateFormat(
								"yyyy年MM月dd日");
						Long ca = Long.valueOf(timea);
						// The bidding deadline is converted from seconds the same way, with the
						// long literal keeping the multiply out of int range.
						String timec = formattera.format(new java.util.Date(
								timea * 1000L));

						end_time.setText("招标截止日期:" + timec);

						/****************************** 项目图片部分 *****************************/

						String imageUrl = infos.getMsg().getCompetitive()
								.getProject_image();
						String imageUrl1 = infos.getMsg().getCompetitive()
								.getProject_image1();
						String imageUrl2 = infos.getMsg().getCompetitive()
								.getProject_image2();

						// The placeholder drawable is shown while loading and on failure. Images
						// are cached in memory and on disk. RGB_565 stores two bytes per pixel
						// instead of the four of ARGB_8888.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.project_details_top)
								.showImageOnFail(
										R.drawable.project_details_top)
								.cacheInMemory(true).cacheOnDisk(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();

						ImageLoader.getInstance().displayImage(imageUrl,
								project_image, options);
						ImageLoader.getInstance().displayImage(imageUrl1,
								project_image1, options);
						ImageLoader.getInstance().displayImage(imageUrl2,
								project_image2, options);

						// Each successful reply appends the same three views in URL order, and
						// then a new pager adapter is built over the list.
						views.add(project_image);
						views.add(project_image1);
						views.add(project_image2);

						Top_viewPager
								.setAdapter(new TrainActivityViewPageAdapter(
										views));

						text10.setText(infos.getMsg().getCompetitive()
								.getProject_plan());

						// The units list from the reply feeds BidDetailsAdapter, which populates
						// listView1.
						data = infos.getMsg().getUnits();
						Log.i("List", String.valueOf(data) + "");
						badapter = new BidDetailsAdapter(context, data);
						listView1.setAdapter(badapter);
					} else {

						// A non-200 errcode leaves every field at its layout default and infos
						// null, so the unit rows ignore clicks.
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// The three rows open CompanyDeatils for the construction unit, the city unit and the
		// project unit of the loaded project.
		lay1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Before a reply, or after a failed one, infos is null and the click does nothing.
				if (infos == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(BiddingDetails_select.this,
						CompanyDeatils.class);
				// The unit id is turned into a String with + "" and passed as the "unitId" extra.
				intent.putExtra("unitId", infos.getMsg().getCompetitive().getGroupUnitId() + "");
				startActivity(intent);
			}
		});

		lay2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (infos == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(BiddingDetails_select.this,
						CompanyDeatils.class);
				intent.putExtra("unitId", infos.getMsg().getCompetitive().getCityUnitId() + "");
				startActivity(intent);

			}
		});

		lay3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (infos == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(BiddingDetails_select.this,
						CompanyDeatils.class);
				intent.putExtra("unitId", infos.getMsg().getCompetitive().getProjectUnitId() + "");
				startActivity(intent);

			}
		});

		initClick();
	}

	/**
	 * Inflates pop_window into a popup 200 px wide with content height, focusable, and anchors it
	 * below v. The first row cancels the bid and the second row has an empty handler.
	 */
	private void showPopupWindow(View v) {

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_window, null);

		PopupWindow popupWindow = new PopupWindow(contentView, 200,
				LayoutParams.WRAP_CONTENT, true);

		RelativeLayout lay1 = (RelativeLayout) contentView
				.findViewById(R.id.pop_lay1);
		lay1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs on a new thread that reads unit_id and project_invitation_id from SpUtils.
				// Their defaults are the key names, which Integer.parseInt cannot parse, so
				// missing values throw NumberFormatException on this thread before any request is
				// sent. The parsed ints are only logged; the original strings go into the request.
				new Thread() {
					@SuppressWarnings("unused")
					public void run() {

						String token = SpUtils.getInstance(context).get(
								"token", null);

						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						String unit_id1 = SpUtils.getInstance(
								getApplicationContext()).get("unit_id",
								"unit_id");

						int a = Integer.parseInt(unit_id1);
						Log.i("ZZZ", a + "");
						String project_invitation_id1 = SpUtils.getInstance(
								getApplicationContext()).get(
								"project_invitation_id",
								"project_invitation_id");

						int b = Integer.parseInt(project_invitation_id1);
						Log.i("EEE", b + "");

						params.addHeader("Authorization", token);
						params.addQueryStringParameter(
								"project_invitation_id", project_invitation_id1);
						params.addQueryStringParameter("unit_id", unit_id1);
						// Sends a PUT to cancelCompetitive + unit_id + "/" +
						// project_invitation_id, with both ids also given as query parameters.
						// Either outcome is only logged and never shown to the user.
						String url1 = ConstantUtils.cancelCompetitive + unit_id1
								+ "/" + project_invitation_id1;
						httpUtils.send(HttpMethod.PUT, url1, params,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Log.i("PPC", "取消竞标没有成功");

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {
										Log.i("PPP", "取消竞标成功");

									}

								});
					}
				}.start();

			}
		});
		RelativeLayout lay2 = (RelativeLayout) contentView
				.findViewById(R.id.pop_lay2);
		lay2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		popupWindow.setTouchable(true);
		// Returning false means touches are never consumed here and pass on to the popup's own
		// handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_window));
		popupWindow.showAsDropDown(v);

	}

	/**
	 * Registers the activity itself as the attachment row's listener, so onClick below receives
	 * those taps.
	 */
	private void initClick() {

		enclosure_layout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only pro_select_details_layout has a case. Its intent carries result_string, which is
		// still null if the row is tapped before a successful reply.
		switch (v.getId()) {
		case R.id.pro_select_details_layout:
			Intent intent = new Intent(this, EnclosureActivity.class);
			intent.putExtra("result", result_string);
			startActivity(intent);
			break;

		}
	}

}
