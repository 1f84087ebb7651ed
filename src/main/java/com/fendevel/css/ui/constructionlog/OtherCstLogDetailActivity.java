/*
 * Shows one construction log entry: the date comes from intent extras, while the weather, content
 * text and a row of photo thumbnails come from the server by user_log_id. onCreate sets the
 * layout, makes the status bar transparent on API 21+, reads the extras and token, and starts the
 * async getData. It then sets the date text immediately, without waiting for the response. When
 * errcode is "200", msg is parsed into journalBean and setData fills the views, calling addPic
 * once per attached file. Tapping a thumbnail opens ShowBigImage with that file's URL.
 */
package com.fendevel.css.ui.constructionlog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.qhjbean.CstJournalDetailBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherCstLogDetailActivity extends BaseActivity {

	@BindView(R.id.rl_back)
	RelativeLayout  rlBack;
	@BindView(R.id.ll_top)
	LinearLayout llTop;
	@BindView(R.id.view_top)
	View viewTop;
	@BindView(R.id.tv_time)
	TextView tvTime;
	@BindView(R.id.tv_weather)
	TextView tvWeather;
	@BindView(R.id.edt_content)
	EditText edtContent;
	@BindView(R.id.ll_photo_list)
	LinearLayout llPhotoList;
	
	private String year; // 日志详情年份
	private String month; // 日志详情月份
	private String day; // 日志详情号数
	private String user_log_id;
	private String project_group_id; // 工程组id
	private String token; //授权token
	private CstJournalDetailBean journalBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_other_cst_log_detail, R.id.ll_top, R.id.ll_content);
		ButterKnife.bind(this);
		// The transparency call and the visibility of viewTop below use the same API 21 check, so
		// viewTop is shown only where the status bar is made transparent.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		viewTop = findViewById(R.id.view_top);
		if (Build.VERSION.SDK_INT >= 21){
			viewTop.setVisibility(View.VISIBLE);
		}else{
			viewTop.setVisibility(View.GONE);
		}
		fetchIntent();
		setListener();
		getData();
		// Built only from the intent strings by concatenation, so a missing extra appears as the
		// text "null" in the label.
		tvTime.setText("日志日期："+year + "年" + month +"月"+ day+"日");
		
	}

	private void fetchIntent() {
		user_log_id = getIntent().getStringExtra("user_log_id");
		project_group_id = getIntent().getStringExtra("project_group_id");
		year = getIntent().getStringExtra("year");
		month = getIntent().getStringExtra("month");
		day = getIntent().getStringExtra("day");
		// The token goes unchanged into the Authorization header in getData, so fetchIntent must
		// run first.
		token = SpUtils.getInstance(context).get("token", null);
	}
	
	private void setListener() {
		rlBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		// user_log_id is the last path segment, for example the base URL followed by "/7" for id
		// "7".
		String url = ConstantUtils.getUserLogDetail + "/"+user_log_id;
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		HttpUtils httpUtils = new HttpUtils();
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context, "请求失败,请检查网络");
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The loading state is cleared for any HTTP success before the body is
						// checked; the error branches below then switch to the no-network state.
						loadSuccess();
						Log.e("tag", "" + arg0.result.toString());
						try {
							JSONObject json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							// On success msg holds the detail JSON; otherwise it is the error text
							// appended to the toast.
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								journalBean = JsonUtils.ToGson(msg, CstJournalDetailBean.class);
								setData();
							} else {
								loadNonet();
								ToastUtils.shortgmsg(context, "请求失败" + msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
							ToastUtils.shortgmsg(context, "请求失败");
						}

					}
				});
	}

	private void setData() {
		// A null or empty weather shows a blank field.
		if(TextUtils.isEmpty(journalBean.log.log_weather)){
			tvWeather.setText("");
		}else{
			tvWeather.setText(journalBean.log.log_weather);
		}
		edtContent.setText(journalBean.log.log_content);
		// Adds one thumbnail per entry of log.files, in list order, each entry's mime being used
		// as the image URL; files must be non-null here.
		for (int i = 0; i < journalBean.log.files.size(); i++) {
			addPic(journalBean.log.files.get(i).mime);
		}
	}
	
	/**
	 * 添加图片
	 */
	private void addPic(final String mime) {
		// Each thumbnail is a fixed 60dp square with a 10dp right margin, converted to pixels
		// through Util.dip2px, and it is laid out with these params when it is added at the end.
		View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60.0f),
				Util.dip2px(context, 60.0f));
		params.rightMargin = Util.dip2px(context, 10.0f);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);
		bitmapUtils.display(iv, mime);
		iv_mark.setVisibility(View.INVISIBLE);
		// The tag is the index this view will take in llPhotoList, because the count is read
		// before addView; for example, the third picture gets 2.
		view.setTag(llPhotoList.getChildCount());
		// The listener captures the final mime parameter, so each thumbnail opens its own image
		// URL.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImage.class);
				intent.putExtra("url", mime);
				startActivity(intent);
			}
		});
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.qh_no_photo);
		bitmapUtils.configDefaultLoadingImage(R.drawable.qh_no_photo);
		bitmapUtils.display(iv, mime);
		iv_mark.setVisibility(View.VISIBLE);
		llPhotoList.addView(view, params);
	}
}
