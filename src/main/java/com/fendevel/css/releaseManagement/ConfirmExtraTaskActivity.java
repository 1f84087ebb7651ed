/*
 * Shows one extra task, fetched by the id passed in the launching intent, and lets the user who
 * created it confirm it. onCreate reads the id, binds the views and their click handlers, then
 * starts an async GET. On success the callback stores the result in `task` and calls parseData,
 * which fills the text fields and sorts the task's files into picture, video and audio lists that
 * back three horizontal list views. Assigned images go into a separate row that can be collapsed.
 * submitTask reads the same `task` to send a PUT confirming it.
 */
package com.fendevel.css.releaseManagement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.fendevel.css.adapter.HlvPicAdapter;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.bean.GetExtraTask;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.PicFullScreenShowActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmExtraTaskActivity extends BaseActivity{
	/**
	 * Read from the "extra_task_id" extra and appended to the GET URL in getData.
	 */
	private String taskId;
	private TextView tv_from,tv_user_name;
	private TextView tv_expand_time,tv_task_name;
	private EditText edt_content;
	private LinearLayout ll_pic;
	private HorizontalListView lv_pic,lv_voice,lv_video;
	private Button btn_submit;
	private TextView tv_assign_pic;
	private HorizontalScrollView hsv_pic;
	/**
	 * Filled only in parseData. The same list instances back the adapters and the click handlers,
	 * so a tapped position indexes the right URL.
	 */
	private ArrayList<String> picList = new ArrayList<>();
	private ArrayList<String> voiceList = new ArrayList<>();
	private ArrayList<String> videoList = new ArrayList<>();
	
	/**
	 * Set only by a successful fetch; parseData and submitTask both read it.
	 */
	private GetExtraTask.Task task;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_confirm_extra_task);
		setBaseTitle("待确认");
		// Order matters: getData builds its URL from taskId, and bindListener attaches handlers to
		// the views that bindView looks up.
		fetchIntent();
		bindView();
		bindListener();
		initData();
		getData();
	}

	private void initData() {
				
	}

	private void bindListener() {
		lv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole picture list and the tapped position are passed, so the viewer opens
				// at the tapped image and can move to the others.
				Intent imgintent = new Intent(context,
						PicFullScreenShowActivity.class);
				
				Bundle imgBundle = new Bundle();
				imgBundle.putSerializable("imgPath", picList);
				imgBundle.putInt("startIndex", position);
				UtilLog.e("tag","点击的位置"+position);
				imgintent.putExtras(imgBundle);
				startActivity(imgintent);
				
			}
			
		});
		
		lv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String url = videoList.get(position);
				Intent intent = new Intent();
		          intent.setAction("android.intent.action.VIEW");
		          Uri content_url = Uri.parse(url);
		          intent.setDataAndType(content_url, "video/*");
		          startActivity(intent);
			}
		});
		
		lv_voice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String url = voiceList.get(position);
				
				Intent intent = new Intent();
		          intent.setAction("android.intent.action.VIEW");
		          Uri content_url = Uri.parse(url);
		          intent.setDataAndType(content_url, "audio/*");
		          startActivity(intent);
			}
		});
		btn_submit.setOnClickListener(this);
		tv_assign_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the row of assigned images and switches the label between its show and
				// collapse texts.
				if(hsv_pic.getVisibility() == View.VISIBLE){
					hsv_pic.setVisibility(View.GONE);
					tv_assign_pic.setText("查看备注图片");
				}else{
					hsv_pic.setVisibility(View.VISIBLE);
					tv_assign_pic.setText("收起");
				}
				
			}
		});
	}

	private void getData() {
		// Token kept in preferences under "token" and sent as the Authorization header.
		String token = SpUtils.getInstance(this).get("token", null);
		String url = ConstantUtils.getEextraTask+"/"+taskId;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// onStart shows the loading state and onFailure the no-network state; onSuccess picks
		// between content and no-data.
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				loadStart();
			};
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				Log.i("releasetask", msg.toString());
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("deyail", responseInfo.result.toString());
					JSONObject jsonResult = new JSONObject(responseInfo.result);
					// The body is a wrapper whose "msg" field is itself a JSON string parsed into
					// GetExtraTask. Only errcode "200" with a non-null task reaches parseData. Any
					// other code, a missing task, or malformed JSON all show the no-data state.
					String errcode = jsonResult.getString("errcode");
					String msg = jsonResult.getString("msg");
					if(errcode.equals("200")){
						loadSuccess();
						GetExtraTask getExtraTask = JsonUtils.ToGson(msg, GetExtraTask.class);
						task = getExtraTask.task;
						if(task!=null){							
							parseData();
						}else{
							loadNoData();
						}
					}else{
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
		
		int partyType = Integer.parseInt(task.party_type);
		String create_user_title = task.create_user_title;
		String userName = task.create_user_name;
		
		String task_name = task.task_name;
		
		// Replaces the title set in onCreate once data has arrived.
		setBaseTitle("执行任务");
		
		tv_task_name.setText(task.task_name);
		
		tv_from.setText(userName);
		String excuteUserName = "";
		// Executor names are appended with no separator, so users "A" and "B" display as "AB".
		if(task.users != null && task.users.size() >0){
			for (int i = 0; i < task.users.size(); i++) {
				excuteUserName += task.users.get(i).name;
			}
		}
		tv_user_name.setText(excuteUserName);
		
		tv_from.setText(userName);
		String expand_time = TimeTools.parseTime(task.expect_finish_time+"");
		// Only the first 11 characters of the formatted time are shown.
		tv_expand_time.setText(expand_time.substring(0, 11));
		edt_content.setText(task.task_desc);
		
		// Each file's mime field is used as the URL for display and playback. Type "1" goes to
		// pictures, "2" to video and "3" to audio; other types are skipped.
		for (int i = 0; i < task.files.size(); i++) {
			if(task.files.get(i).type.equals("1")){
				picList.add(task.files.get(i).mime);
			}
			if(task.files.get(i).type.equals("2")){
				videoList.add(task.files.get(i).mime);
			}
			if(task.files.get(i).type.equals("3")){
				voiceList.add(task.files.get(i).mime);
			}
		}
				// The adapter's third argument matches the type code used to fill that list.
				HlvPicAdapter picAdapter = new HlvPicAdapter(ConfirmExtraTaskActivity.this, picList, 1);
				lv_pic.setAdapter(picAdapter);		
				
				HlvPicAdapter HlvVideoAdapter = new HlvPicAdapter(ConfirmExtraTaskActivity.this, videoList, 2);
				lv_video.setAdapter(HlvVideoAdapter);
				
				HlvPicAdapter HlvVoiceAdapter = new HlvPicAdapter(ConfirmExtraTaskActivity.this, voiceList, 3);
				lv_voice.setAdapter(HlvVoiceAdapter);
		
		// Assigned images are added as individual views to ll_pic, which sits in the collapsible
		// scroll row, instead of a list adapter.
		if(task.assignImgs != null && task.assignImgs.size() > 0){
			for (int i = 0; i < task.assignImgs.size(); i++) {
				addPic(task.assignImgs.get(i).mime);
			}
		}
		
		// The confirm button is shown only when the stored user_id equals the task's creator id;
		// submitTask repeats this check.
		String userId = SpUtils.getInstance(context).get("user_id", null);
		String creatUserId = task.create_user_id +"";
		if(creatUserId != null && userId.equals(creatUserId)){
//			发布人
			btn_submit.setVisibility(View.VISIBLE);
		}else{
			btn_submit.setVisibility(View.GONE);
		}
	}
    //添加图片
    private void addPic(final String picturePath) {
            //将图片显示到图片集合处
    	BitmapUtils bitmapUtils = new BitmapUtils(context);
        // Each image inflates one tile, loads it with BitmapUtils, and hides the tile's upload
        // mark. The same placeholder is used while loading and on failure. Tapping the tile opens
        // ShowBigImage with that URL.
        View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
        ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_is_upload_sign);
        // Tiles are 60dp square with a 10dp right margin; dip2px converts dp to pixels for the
        // screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context, 60),Util.dip2px(context, 60));
        params.rightMargin = Util.dip2px(context, 10);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
        bitmapUtils.display(iv, picturePath);
        iv_mark.setVisibility(View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowBigImage.class);
                intent.putExtra("url", picturePath);
                startActivity(intent);
            }
        });
        ll_pic.addView(view, params);
    }

	private void bindView() {
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_expand_time = (TextView) findViewById(R.id.tv_expand_time);
		edt_content = (EditText) findViewById(R.id.edt_content);
		lv_pic = (HorizontalListView) findViewById(R.id.lv_pic);
		lv_voice = (HorizontalListView) findViewById(R.id.lv_voice);
		lv_video = (HorizontalListView) findViewById(R.id.lv_video);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_assign_pic = (TextView) findViewById(R.id.tv_assign_pic);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
	     tv_task_name = (TextView) findViewById(R.id.tv_task_name);
	     tv_user_name = (TextView) findViewById(R.id.tv_user_name);
	}

	private void fetchIntent() {
		// If the extra is absent this is null, and the GET URL ends in "/null".
		taskId = getIntent().getStringExtra("extra_task_id");
		
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own views first; this switch only reacts to the submit
		// button.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_submit:
			submitTask();
			break;
		default:
			break;
		}
	}

	private void submitTask() {
		String userId = SpUtils.getInstance(context).get("user_id", null);
		String creatUserId = task.create_user_id +"";
		// Only the task creator may confirm; anyone else gets a toast and no request is sent.
		if(userId.equals(creatUserId)){
			String token = SpUtils.getInstance(this).get("token", null);
			String url = ConstantUtils.confirmExtraTask;
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("Authorization", token);
			// The task id is sent as a form body parameter of the PUT.
			params.addBodyParameter("extra_task_id", task.extra_task_id+"");
			// The dialog is dismissed on failure, and on success before parsing, so malformed JSON
			// cannot leave it open.
			final ProgressDialog  pd = ProgressDialog.show(this, "提示", "正在提交数据中");
			httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException exception, String msg) {
					ToastUtils.shortgmsg(getApplicationContext(), "没有网络");
					pd.dismiss();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pd.dismiss();
					try {
						JSONObject jsonResult = new JSONObject(responseInfo.result);
						String errcode = jsonResult.getString("errcode");
						String msg = jsonResult.getString("msg");
						// On "200" the activity closes after a toast. Otherwise the server's msg
						// is shown, and a parse error is only logged.
						if(errcode.equals("200")){
							ToastUtils.shortgmsg(context, "确认成功");
							finish();
						}else{
							ToastUtils.shortgmsg(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			ToastUtils.shortgmsg(context, "不是分配人不能确认");
		}
		
		
	}
}
