/*
 * Shows the clock-in records of one attendance day. onCreate reads the attendance id and the
 * clicked date from the launching intent and writes the date with its weekday into the header. It
 * then sends an authorized GET for that day's details. When errcode is "200", the details list
 * goes to MyDayAdapter, which renders each record and opens CheckOnWorkDetailActivity with that
 * record's fields when its row is tapped. A transport failure, another errcode or unparsable JSON
 * switches to the no-network view, and onReloadClick repeats the same request.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.AttendanceDetails;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.personnel.CheckOnWorkDetailActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看打卡记录
 */
public class NewCheckOnWorkStatusActivity extends BaseActivity {

	private ListView listview;
	private ImageView iv_back;
	private TextView tv_day_detail;
	private MyDayAdapter myDayAdapter;

	/**
	 * Read from the intent by fetchIntent; it is the path segment of the details URL on the first
	 * load and on every reload.
	 */
	private String attendance_id;
	/**
	 * The date string, expected as yyyy-MM-dd, that the header shows and getWeekOfDate parses.
	 */
	String clickDays;
	/**
	 * Replaced with a new instance on each getWeekOfDate call.
	 */
	SimpleDateFormat formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_status, R.id.ll_personnel_title, R.id.tv_title_personnel);

        // fetchIntent must run first, because bindViews reads clickDays and getDetail needs
        // attendance_id; bindListeners needs iv_back found by bindViews.
        fetchIntent();
        bindViews();
        bindListeners();
		getDetail(attendance_id);
    }

	/**
	 * 参数为2018-02-02这种格式的.
	 */
	public String getWeekOfDate(String pTime)throws ParseException {
		// The array is indexed by DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0. For example,
		// "2018-02-02" is a Friday (6), giving index 5, "星期五".
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar cal = Calendar.getInstance();
		formatter = new SimpleDateFormat("yyyy-MM-dd");
		cal.setTime(formatter.parse(pTime));
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Keeps the array index from going below 0.
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		attendance_id = intent.getStringExtra("attendance_id");
		clickDays =  intent.getStringExtra("clickDays");
	}

	private void bindViews() {
		listview = ((ListView) findViewById(R.id.listview));
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        try {
            // If clickDays does not match yyyy-MM-dd, the exception is thrown before setText runs,
            // so the header keeps its layout text.
            tv_day_detail.setText(clickDays+"  "+getWeekOfDate(clickDays));
        } catch (ParseException e) {
            e.printStackTrace();
        }
	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);
	}

	private void getDetail(String attendance_id) {
		// The loading state shown here is cleared by loadSuccess, loadNonet or loadNoData in the
		// callback below.
		loadStart();
		// The stored token, null if none is saved, is sent as the Authorization header.
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getAttendanceThirdDetails+"/"+attendance_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// The request completes after getDetail returns; all view changes happen in the callback.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					// 开始请求
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The loading state is cleared before parsing. A JSONException below shows
						// the no-network view.
						loadSuccess();
						try {
							// The body is read twice: once as a JSONObject to check errcode, and
							// once whole through JsonUtils into AttendanceDetails.
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							// The value is discarded, but getString still throws when "msg" is
							// absent, which sends the response to the no-network view.
							json.getString("msg");
							if (errcode.equals("200")) {
								// 成功获取到的数据
                                AttendanceDetails attendanceDetails = JsonUtils.ToGson(responseInfo.result, AttendanceDetails.class);
								List<AttendanceDetails.MsgBean.DetailsBean> details = attendanceDetails.getMsg().getDetails();
							    // A null or empty details list shows the no-data view instead of a
							    // list; each successful load builds a fresh adapter.
							    if(details != null && details.size()>0){
							    	myDayAdapter = new MyDayAdapter(NewCheckOnWorkStatusActivity.this, details);
							    	listview.setAdapter(myDayAdapter);
								}else {
									loadNoData();
								}
							} else {
								loadNonet();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		// Retries with the id kept from the intent.
		getDetail(attendance_id);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_back:
				Intent intent =new Intent();
				// Closes the screen with result code 10002 and an empty intent.
				setResult(10002,intent);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Serves the rows straight from the list it was given; getItemId returns 0 for every row.
	 */
	private class MyDayAdapter extends BaseAdapter {
		private Activity activity;

		private List<AttendanceDetails.MsgBean.DetailsBean> items;

		public MyDayAdapter(Activity activity,
				List<AttendanceDetails.MsgBean.DetailsBean> items) {
			this.activity = activity;

			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View contentView,
				ViewGroup parent) {
			// Inflated rows are reused: the first pass stores the child views in a ViewHolders
			// tag, and later passes read them back.
			ViewHolders holder = null;

			if (contentView == null) {
				holder = new ViewHolders();
				contentView = View.inflate(activity,
						R.layout.item_check_on_note, null);
				holder.tv_status = (TextView) contentView.findViewById(R.id.tv_status);
				holder.tv_work_time = (TextView) contentView
						.findViewById(R.id.tv_work_time);
				holder.tv_work_location = (TextView) contentView
						.findViewById(R.id.tv_work_location);
				holder.rl_start_work = (RelativeLayout) contentView
						.findViewById(R.id.rl_start_work);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolders) contentView.getTag();
			}
			// String.valueOf lets the comparison work whatever type getType returns. Type 1, 2 and
			// 3 get the clock-in, clock-out and outing labels; for example, type 2 shows "下班打卡".
			// Any other value blanks the label, so a reused row shows no stale text.
			String type = String.valueOf(items.get(position).getType());
			if(type.equals("1")){
				holder.tv_status.setText("上班打卡");
			}else if(type.equals("2")){
				holder.tv_status.setText("下班打卡");
			}else if(type.equals("3")){
				holder.tv_status.setText("外出打卡");
			}else {
				holder.tv_status.setText("");
			}
			// The time is blanked when missing so that a reused row does not keep an earlier
			// record's time.
			if(items.get(position).getClock_time() != null){
				holder.tv_work_time.setText(TimeTools.parseTimeS(items.get(position)
						.getClock_time()));
			}else {
				holder.tv_work_time.setText("");
			}
			String status = String.valueOf(items.get(position).getStatus());
			// 复用的行可能还是上一行的红色
			holder.tv_work_location.setTextColor(getResources().getColor(R.color.font_black));
			// Status 0 shows the clock location name in the reset black colour; statuses 1 to 4
			// replace it with a red warning label.
			if(status.equals("0")){
				holder.tv_work_location.setText(items.get(position).getClock_location_name());
			}else if(status.equals("1")){
				// 状态字段1代表时间异常、2代表地点异常、3代表时间地点均异常，4未打卡
				holder.tv_work_location.setText("打卡时间异常");
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}else if(status.equals("2")) {
				holder.tv_work_location.setText("打卡地点异常");
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}else if(status.equals("3")) {
				holder.tv_work_location.setText("打卡时间地点均异常");
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}else if(status.equals("4")) {
				holder.tv_work_location.setText("未打卡");
				holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_red));
			}

			// A new listener is attached on every getView call, so a reused row always opens the
			// record at its current position.
			holder.rl_start_work.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewCheckOnWorkStatusActivity.this, CheckOnWorkDetailActivity.class);

						// String.valueOf turns a null clock time into "null", so the clock_time
						// extra is only added when a time exists.
						if(!String.valueOf(items.get(position).getClock_time()).equals("null")){
							intent.putExtra("clock_time", TimeTools.parseTimeS(items.get(position).getClock_time()));
						}

						// Marks the detail screen as opened from this record list.
						intent.putExtra("from", "note");
						intent.putExtra("clock_location_name", items.get(position).getClock_location_name());
						intent.putExtra("clock_location_address", items.get(position).getClock_location_address());
						intent.putExtra("clock_location", items.get(position).getClock_location());
						intent.putExtra("comment", items.get(position).getComment());
						// The cast requires the list returned by getImgs to implement
						// Serializable.
						intent.putExtra("imgs", (Serializable) items.get(position).getImgs());
						// Type, status and id are passed as strings; the type travels under the
						// key "tag".
						intent.putExtra("tag", String.valueOf(items.get(position).getType()));
						intent.putExtra("status", String.valueOf(items.get(position).getStatus()));
						intent.putExtra("attendance_detail_id", String.valueOf(items.get(position).getAttendance_detail_id()));
						startActivity(intent);
				}
			});
			return contentView;
		}
	}

	/**
	 * Holds the child views of one item_check_on_note row so that getView does not look them up
	 * again.
	 */
	public static class ViewHolders {

		public TextView tv_status;
		public TextView tv_work_time;
		public TextView tv_work_location;
		public RelativeLayout rl_start_work;
	}
}
