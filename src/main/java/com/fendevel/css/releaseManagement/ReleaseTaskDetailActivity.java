/*
 * Shows the details of one task, fetched from the server by the id passed in the launching Intent.
 * onCreate inflates the layout, reads the id, binds views and listeners, then getData sends an
 * authorized GET whose JSON reply is turned into a GetExtraTask. parseData fills the text fields,
 * reveals one link for each attachment type found in the task's files and reply files, and adds a
 * thumbnail for each remark image. Tapping a revealed link passes the matching URLs and names,
 * collected by getUrl and getName, to a file list screen. The task field, set in the request
 * callback, is what parseData, getUrl and getName all read.
 */
package com.fendevel.css.releaseManagement;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.GetExtraTask;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseTaskDetailActivity extends BaseActivity {
	/**
	 * Assigned only in onSuccess, so it stays null until a reply with errcode "200" arrives;
	 * parseData runs only when it is non-null.
	 */
	private GetExtraTask.Task task;
	/**
	 * Read from the "extra_task_id" extra and appended to the request path; string concatenation
	 * would put the text "null" there if the extra were absent.
	 */
	private String taskId;
	private TextView tv_from;// 来自
	private TextView tv_expand_time;// 预计完成时间
	private TextView edt_content;// 备注
	private TextView tv_finish_time;// 任务完成
	private TextView tv_pic;
	private TextView tv_video;
	private TextView tv_voice;
	private TextView tv_word;
	private TextView tv_pdf;
	private TextView tv_exl;
	private TextView tv_pic_reply;
	private TextView tv_video_reply;
	private TextView tv_voice_reply;
	private TextView tv_word_reply;
	private TextView tv_pdf_reply;
	private TextView tv_exl_reply;
	private TextView tv_assign_pic;// 查看图片
	private LinearLayout ll_pic;
	private HorizontalScrollView hsv_pic;
	private TextView tv_task_name;
	private TextView tv_user_name;
	/**
	 * fetchIntent must run before getData because the URL needs taskId, and bindView must run
	 * before bindListener and any callback, since both dereference the view fields.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_release_task_detail);
		setBaseTitle("任务详情");
		fetchIntent();
		bindView();
		bindListener();
		getData();
	}
	private void getData() {
		// The stored "token" value, with a null default, is sent unchanged as the Authorization
		// header.
		String token = SpUtils.getInstance(context).get("token", null);
		// For example, a taskId of "42" yields the base task URL followed by "/42".
		String url = ConstantUtils.getEextraTask+ "/"
				+ taskId;
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Shows the loading state before the request. Every callback path replaces it with
		// success, no-data or no-network.
		loadStart();
		http.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("releasetask", arg1.toString());
						// Failures switch to the no-network state; onReloadClick calls getData
						// again to retry.
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("deyail", arg0.result.toString());
						try {
							// The reply is an envelope: "errcode" decides success and "msg" holds
							// a second JSON text that Gson turns into GetExtraTask. A missing key
							// throws JSONException, which lands in the no-data state.
							JSONObject object = new JSONObject(arg0.result);
							String errcode = object.getString("errcode");
							String msg = object.getString("msg");
							// getString converts a numeric 200 to "200", so only a code equal to
							// "200" counts as success; anything else shows no data.
							if (errcode.equals("200")) {
								// The success state is shown before the task is checked, so a null
								// task switches the screen on to the no-data state afterwards.
								loadSuccess();
								GetExtraTask extra = JsonUtils.ToGson(msg,GetExtraTask.class);
								task = extra.task;
								if (task != null) {
									parseData();
								} else {
									loadNoData();
								}
							} else {
								loadNoData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNoData();
						}
					}
				});
	}
	protected void parseData() {
		Integer.parseInt(task.party_type);
		// 相对人员
		String userName = task.create_user_name;// 姓名
		tv_task_name.setText(task.task_name);
		tv_from.setText(userName);
		String user_names = "";
		// Names are joined with "、", so users "A" and "B" show as "A、B".
		if (task.users!=null&&task.users.size()>0) {
			for (int i = 0; i < task.users.size(); i++) {
				if (i > 0) {
					user_names = user_names + "、";
				}
				user_names = user_names+task.users.get(i).name;
			}
		}
		tv_user_name.setText(user_names);
		// The timestamp is turned into a string for TimeTools.parseTime, and only the first 11
		// characters of its result are kept, so that result must be at least 11 characters long.
		String expand_time = TimeTools.parseTime(task.expect_finish_time + "");
		tv_expand_time.setText(expand_time.substring(0, 11));
		edt_content.setText(task.task_desc);
		// Only the string "1" is treated as finished; every other value shows the unfinished
		// label.
		if (task.task_finish.equals("1")) {
			String finish_time = TimeTools.parseTime(task.task_finish_time + "");
			tv_finish_time.setText(finish_time.substring(0, 11));
		}else {
			tv_finish_time.setText("未完成");
		}
		// Each file's type code reveals one link: 1, 2, 3, 4, 5 and 9 map to the picture, video,
		// voice, word, pdf and exl views. Other codes are ignored, repeated codes just set VISIBLE
		// again, and a non-numeric type throws NumberFormatException.
		for (int i = 0; i < task.files.size(); i++) {
			switch (Integer.parseInt(task.files.get(i).type)) {
			case 1:
				tv_pic.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_video.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_voice.setVisibility(View.VISIBLE);
				break;
			case 4:
				tv_word.setVisibility(View.VISIBLE);
				break;
			case 5:
				tv_pdf.setVisibility(View.VISIBLE);
				break;
			case 9:
				tv_exl.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// 走访回复
		for (int i = 0; i < task.replyFiles.size(); i++) {
			// Same code-to-view mapping as above, applied to the reply files and their "_reply"
			// views.
			switch (Integer.parseInt(task.replyFiles.get(i).type)) {
			case 1:
				tv_pic_reply.setVisibility(View.VISIBLE);
				break;
			case 2:
				tv_video_reply.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_voice_reply.setVisibility(View.VISIBLE);
				break;
			case 4:
				tv_word_reply.setVisibility(View.VISIBLE);
				break;
			case 5:
				tv_pdf_reply.setVisibility(View.VISIBLE);
				break;
			case 9:
				tv_exl_reply.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		// 动态添加备注图片
		if (task.assignImgs!=null&&task.assignImgs.size()>0) {
			for (int i = 0; i < task.assignImgs.size(); i++) {
				// Each remark image's mime field is used as the address of the picture to show.
				addPic(task.assignImgs.get(i).mime);
			}
		}
	}
	/**
	 * Inflates one item sized 60dp square with a 10dp right margin and loads the picture through
	 * BitmapUtils, using one placeholder for both loading and failure. The upload mark is hidden,
	 * and a tap opens ShowBigImage with the address in the "url" extra.
	 */
	private void addPic(final String picturePath) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload,
				null);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_mark = (ImageView) view
				.findViewById(R.id.iv_is_upload_sign);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin = Util.dip2px(context, 10.0f);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
		bitmapUtils.display(iv, picturePath);
		iv_mark.setVisibility(View.INVISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, ShowBigImage.class);
				i.putExtra("url", picturePath);
				startActivity(i);
			}
		});
		ll_pic.addView(view, params);
	}
	/**
	 * The twelve attachment views all route to this activity's onClick, while tv_assign_pic gets
	 * its own toggle listener.
	 */
	private void bindListener() {
		tv_pic.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		tv_voice.setOnClickListener(this);
		tv_word.setOnClickListener(this);
		tv_pdf.setOnClickListener(this);
		tv_exl.setOnClickListener(this);
		
		tv_pic_reply.setOnClickListener(this);
		tv_video_reply.setOnClickListener(this);
		tv_voice_reply.setOnClickListener(this);
		tv_word_reply.setOnClickListener(this);
		tv_pdf_reply.setOnClickListener(this);
		tv_exl_reply.setOnClickListener(this);
		
		tv_assign_pic.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Each tap flips hsv_pic between VISIBLE and GONE and swaps the label between
				// "查看备注图片" and "收起".
				if (hsv_pic.getVisibility() == View.VISIBLE) {
					hsv_pic.setVisibility(View.GONE);
					tv_assign_pic.setText("查看备注图片");
				}else {
					hsv_pic.setVisibility(View.VISIBLE);
					tv_assign_pic.setText("收起");
				}
			}
		});
	}
	private void bindView() {
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_expand_time = (TextView) findViewById(R.id.tv_expand_time);//预计完成时间
		edt_content = (TextView) findViewById(R.id.edt_content);//备注
		tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);//完成时间
		// 任务
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		tv_video = (TextView) findViewById(R.id.tv_video);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		tv_word = (TextView) findViewById(R.id.tv_word);
		tv_pdf = (TextView) findViewById(R.id.tv_pdf);
		tv_exl = (TextView) findViewById(R.id.tv_exl);
		// 回复
		tv_pic_reply = (TextView) findViewById(R.id.tv_pic_reply);
		tv_video_reply = (TextView) findViewById(R.id.tv_video_reply);
		tv_voice_reply = (TextView) findViewById(R.id.tv_voice_reply);
		tv_word_reply = (TextView) findViewById(R.id.tv_word_reply);
		tv_pdf_reply = (TextView) findViewById(R.id.tv_pdf_reply);
		tv_exl_reply = (TextView) findViewById(R.id.tv_exl_reply);
		// 查看更多备注
		tv_assign_pic = (TextView) findViewById(R.id.tv_assign_pic);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
		//走访相对人
		tv_task_name = (TextView) findViewById(R.id.tv_task_name);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
	}
	private void fetchIntent() {
		taskId = getIntent().getStringExtra("extra_task_id");
	}
	/**
	 * Runs the base reload handling first, then repeats the whole request.
	 */
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}
	/**
	 * super.onClick runs first so the base class can handle its own views. The second argument to
	 * openFileListActivity is a 0–5 index, while getUrl and getName take the server type code; for
	 * example tv_exl passes index 5 with type 9.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_pic:
			Util.openFileListActivity(this, 0,
					getUrl(1, "mine"), getName(1, "mine"));
			break;
		case R.id.tv_video:
			Util.openFileListActivity(this, 1,
					getUrl(2, "mine"), getName(2, "mine"));
			break;
		case R.id.tv_voice:
			Util.openFileListActivity(this, 2,
					getUrl(3, "mine"), getName(3, "mine"));
			break;
		case R.id.tv_word:
			Util.openFileListActivity(this, 3,
					getUrl(4, "mine"), getName(4, "mine"));
			break;
		case R.id.tv_pdf:
			Util.openFileListActivity(this, 4,
					getUrl(5, "mine"), getName(5, "mine"));
			break;
		case R.id.tv_exl:
			Util.openFileListActivity(this, 5,
					getUrl(9, "mine"), getName(9, "mine"));
			break;
		case R.id.tv_pic_reply:
			Util.openFileListActivity(this, 0 ,
					getUrl(1, "reply"), getName(1, "reply"));
			break;
		case R.id.tv_video_reply:
			Util.openFileListActivity(this, 1 ,
					getUrl(2, "reply"), getName(2, "reply"));
			break;
		case R.id.tv_voice_reply:
			Util.openFileListActivity(this, 2 ,
					getUrl(3, "reply"), getName(3, "reply"));
			break;
		case R.id.tv_word_reply:
			Util.openFileListActivity(this, 3 ,
					getUrl(4, "reply"), getName(4, "reply"));
			break;
		case R.id.tv_pdf_reply:
			Util.openFileListActivity(this, 4 ,
					getUrl(5, "reply"), getName(5, "reply"));
			break;
		case R.id.tv_exl_reply:
			Util.openFileListActivity(this, 5,
					getUrl(9, "reply"), getName(9, "reply"));
			break;
		default:
			break;
		}
	}
	/**
	 * "mine" selects task.files and any other string selects task.replyFiles. Types are compared
	 * as strings, so type 9 matches "9". The result is empty when nothing matches, and its order
	 * follows the source list, as getUrl's does, so the i-th name pairs with the i-th URL.
	 */
	private ArrayList<String> getName(int type, String rqType) {
		ArrayList<String> names = null;
		if (rqType.equals("mine")) {
			names = new ArrayList<String>();
			for (int j = 0; j < task.files.size(); j++) {
				if (task.files.get(j).type.equals(type + "")) {
					names.add(task.files.get(j).name);
				}
			}
		}else {
			names = new ArrayList<String>();
			for (int j = 0; j < task.replyFiles.size(); j++) {
				if (task.replyFiles.get(j).type.equals(type + "")) {
					names.add(task.replyFiles.get(j).name);
				}
			}
		}
		return names;
	}
	/**
	 * Collects the mime field of each matching file, using the same list choice and type filter as
	 * getName, so the two lists line up index by index.
	 */
	private ArrayList<String> getUrl(int type, String rqType) {
		ArrayList<String> urls = null;
		if (rqType.equals("mine")) {
			urls = new ArrayList<String>();
			for (int j = 0; j < task.files.size(); j++) {
				if (task.files.get(j).type.equals(type + "")) {
					urls.add(task.files.get(j).mime);
				}
			}
		}else {
			urls = new ArrayList<String>();
			for (int j = 0; j < task.replyFiles.size(); j++) {
				if (task.replyFiles.get(j).type.equals(type + "")) {
					urls.add(task.replyFiles.get(j).mime);
				}
			}
		}
		return urls;
	}
}
