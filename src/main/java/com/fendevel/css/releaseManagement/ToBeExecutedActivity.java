/*
 * Shows one extra task fetched by id and lets the user attach pictures, voice recordings and
 * videos, keep a local draft, and upload the result. onCreate reads the id, binds views and
 * listeners and builds the recording dialog, then getData fetches the task. parseData fills the
 * header and sorts server files into pictureFileList, yinpinFileList and shipinFileList, and any
 * saved draft row then appends local paths that still exist. Child i of ll_pic, ll_voice or
 * ll_video always stands for entry i of the matching list, and each view's tag holds that index. A
 * long press deletes from both the view and the list, and upload sends the local files, text,
 * finish flag and deleted server ids.
 */
package com.fendevel.css.releaseManagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fendevel.R;
import com.fendevel.css.bean.GetExtraTask;
import com.fendevel.css.bean.ReleaseTaskDetailInfo;
import com.fendevel.css.bean.UploadTaskData;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.PicFullScreenShowActivity;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.utils.VoiceRecordUtils;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待执行任务
 */
public class ToBeExecutedActivity extends BaseActivity {
	private TextView tv_from;
	private TextView tv_expand_time;
	private EditText edt_content;
	private ImageView iv_add_pic;
	private HorizontalScrollView hsv_pic;

	private LinearLayout ll_pic;
	private ImageView iv_add_voice;
	private HorizontalScrollView hsv_voice;
	private LinearLayout ll_voice;
	private ImageView iv_add_video;
	private HorizontalScrollView hsv_video;
	private LinearLayout ll_video;
	private Button btn_submit;
	private CheckBox cb_complete;

	private TextView tv_assign_pic;
	private LinearLayout ll_assign_pic;
	private HorizontalScrollView hsv_assign_pic;

	private TextView tv_task_name;
	private TextView tv_user_name;
	private LinearLayout ll_parent;
	private String taskId;
	private VoiceRecordUtils voiceRecordUtils;
	private Dialog luyinDialog;
	private TextView tv_yuyin_time;
	private String luyinFileName;
	/**
	 * Taken after parseData but before the draft merge, so these three sizes count only the
	 * server's files; onRight1Click compares the current list sizes against them to tell whether
	 * anything was added or removed.
	 */
	private int initNetPictureSize = 0;// 网络上图片的长度
	private int initNetYinpinSize = 0;// 网络上音频的长度
	private int initNetShipinSize = 0;// 网络视频的长度
	private Handler timeHandler = new Handler();
	private int luyinTime = 0;
	private Handler handler = new Handler();
	private RequestQueue mQueue;

	private DbUtils dbUtils;
	private ReleaseTaskDetailInfo ReleaseTaskDetailInfo;
	/**
	 * Entries whose mime starts with "http" are server files; any other mime is a local path.
	 * Entry i matches child i of the matching container (ll_pic, ll_voice or ll_video).
	 */
	private List<GetExtraTask.Task.File> pictureFileList = new ArrayList<GetExtraTask.Task.File>();;
	private List<GetExtraTask.Task.File> yinpinFileList = new ArrayList<GetExtraTask.Task.File>();
	private List<GetExtraTask.Task.File> shipinFileList = new ArrayList<GetExtraTask.Task.File>();
	/**
	 * Filled from extra_task_mime_id when a server file is deleted, and sent as a JSON array in
	 * the delFiles field by upload.
	 */
	private List<Integer> delFiles = new ArrayList<Integer>();// 要删除的网络的记录id

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to decide
	 * which list gets the returned file.
	 */
	private static final int TO_XIANGCE = 0;
	private static final int TO_ZHAOXIANGJI = 1;// 跳到照相机
	private static final int TO_SHIPIN = 2;// 跳到录像机
	private static final int TO_YINPIN = 3;// 跳到音频头

	private boolean isZancun = false;
	/**
	 * Either 0 or 1 and sent as is_finish. The checkbox sets it, but both options in showUploadPw
	 * overwrite it just before upload runs.
	 */
	private int isFinish = 0;
	/**
	 * The draft row found in getData. It stays null when there is none, and then onRight1Click
	 * only saves if something changed.
	 */
	UploadTaskData saveTask;
	/**
	 * Set once a draft row has been loaded. After that, deleting a local file rewrites the draft
	 * so the row keeps matching the lists.
	 */
	private boolean isDatabaseAllreadyExsit = false;
	/**
	 * Assigned only after a successful fetch. Every task.new File() call, including those in
	 * onActivityResult and the recording callback, needs it to be non-null.
	 */
	private GetExtraTask.Task task;
	/**
	 * Copies of the three lists taken after the draft merge. They are filled only when a draft row
	 * exists.
	 */
	private List<GetExtraTask.Task.File> pictureInitFileList = new ArrayList<GetExtraTask.Task.File>();
	private List<GetExtraTask.Task.File> yinpinInitFileList = new ArrayList<GetExtraTask.Task.File>();
	private List<GetExtraTask.Task.File> shipinInitFileList = new ArrayList<GetExtraTask.Task.File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fetchIntent has to run before getData, because the request URL is built from taskId.
		// bindView has to run before bindListener and initData, which use the bound views.
		setViewTitleAndLoad(R.layout.activity_to_be_executed);
		fetchIntent();
		bindView();
		bindListener();
		initData();
		getData();
	}

	private void initData() {
		setBaseTitle("待执行任务");
		// dbUtils is created here and used later in the getData callback and by
		// saveDataToDatabase. This works because the network callback arrives after onCreate
		// returns.
		dbUtils = DbUtils.create(ToBeExecutedActivity.this);
		voiceRecordUtils = new VoiceRecordUtils();
		initLuyinDialog();

		setRight1Text("暂存");
	}

	/**
	 * 录音popwindow
	 */
	private void initLuyinDialog() {
		// The dialog has three states: start, paused and recording. It keeps no separate flag; the
		// text of tv_luyin_state is the only record of which state it is in.
		luyinDialog = new Dialog(context,
				R.style.dialog_full);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_luyin, null);
		luyinDialog.setContentView(view);
		tv_yuyin_time = (TextView) view.findViewById(R.id.tv_yuyin_time);
		final ImageView iv_yuyin_play = (ImageView) view
				.findViewById(R.id.iv_yuyin_play);
		final TextView tv_luyin_state = (TextView) view
				.findViewById(R.id.tv_luyin_state);
		LinearLayout ll_luyin_operate = (LinearLayout) view
				.findViewById(R.id.ll_luyin_operate);
		final ImageView iv_luyin_point = (ImageView) view
				.findViewById(R.id.iv_luyin_point);
		final TextView tv_luyin_restart = (TextView) view
				.findViewById(R.id.tv_luyin_restart);
		final TextView tv_luyin_finish = (TextView) view
				.findViewById(R.id.tv_luyin_finish);
		tv_luyin_finish.setVisibility(View.INVISIBLE);
		tv_luyin_restart.setVisibility(View.INVISIBLE);
		iv_yuyin_play.setVisibility(View.INVISIBLE);
		iv_luyin_point.setBackgroundResource(R.drawable.luyin_start_point);
		tv_luyin_state.setText("开始录音");
		ll_luyin_operate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The branch is picked by comparing the label with the literal strings, so any
				// change to these texts must also be made where they are set, or the transitions
				// stop matching.
				String luyinState = tv_luyin_state.getText().toString();
				if ("开始录音".equals(luyinState)) {
					// Each recording gets a fresh file name from the current milliseconds, so
					// 1234567 becomes "1234567.mp3".
					long time = System.currentTimeMillis();
					luyinFileName = time + ".mp3";
					voiceRecordUtils.initvoiceRecord(luyinFileName);
					luyinTime = 0;
					// Callbacks are removed before posting so only one tick chain runs; two chains
					// would advance luyinTime twice a second.
					timeHandler.removeCallbacks(timeRunnable);
					timeHandler.post(timeRunnable);
					voiceRecordUtils.startRecord();
					tv_luyin_state.setText("暂停录音");
					iv_luyin_point
							.setBackgroundResource(R.drawable.luyin_pause_point);
					tv_luyin_restart.setVisibility(View.VISIBLE);
					tv_luyin_finish.setVisibility(View.INVISIBLE);
					iv_yuyin_play.setVisibility(View.INVISIBLE);
				} else if ("暂停录音".equals(luyinState)) {
					// Pausing stops the timer so luyinTime freezes. The finish button only shows
					// in this paused state, so a recording can only be finished from here.
					timeHandler.removeCallbacks(timeRunnable);
					voiceRecordUtils.pauseRecord();
					tv_luyin_state.setText("继续录音");
					iv_luyin_point
							.setBackgroundResource(R.drawable.luyin_continue_point);
					tv_luyin_restart.setVisibility(View.VISIBLE);
					tv_luyin_finish.setVisibility(View.VISIBLE);
					iv_yuyin_play.setVisibility(View.INVISIBLE);
				} else {
					// This branch handles the "继续录音" label. It restarts the ticks from the frozen
					// luyinTime, so the shown time continues instead of resetting.
					timeHandler.removeCallbacks(timeRunnable);
					timeHandler.post(timeRunnable);
					voiceRecordUtils.continueRecord();
					tv_luyin_state.setText("暂停录音");
					iv_luyin_point
							.setBackgroundResource(R.drawable.luyin_pause_point);
					tv_luyin_restart.setVisibility(View.VISIBLE);
					tv_luyin_finish.setVisibility(View.INVISIBLE);
					iv_yuyin_play.setVisibility(View.INVISIBLE);
				}

			}
		});
		// 重新录制
		tv_luyin_restart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restart ends the current recorder, clears the counter and prepares a new file
				// name, then returns the UI to its start state.
				voiceRecordUtils.endRecord();
				luyinTime = 0;
				tv_yuyin_time.setText("00:00:00");
				timeHandler.removeCallbacks(timeRunnable);
				long time = System.currentTimeMillis();
				luyinFileName = time + ".mp3";
				voiceRecordUtils.initvoiceRecord(luyinFileName);
				tv_luyin_finish.setVisibility(View.INVISIBLE);
				tv_luyin_restart.setVisibility(View.INVISIBLE);
				iv_yuyin_play.setVisibility(View.INVISIBLE);
				iv_luyin_point
						.setBackgroundResource(R.drawable.luyin_start_point);
				tv_luyin_state.setText("开始录音");
			}
		});
		// 完成
		tv_luyin_finish.setOnClickListener(new OnClickListener() {// 把地址传到list中

					@Override
					public void onClick(View v) {
						// Dismissing also triggers the dismiss listener below, which calls
						// endRecord and resets the counter and labels.
						luyinDialog.dismiss();
						final Dialog dialog = Util.createProgressDialog(
								context, "添加中..");
						dialog.show();
						// The stop and convert step runs off the main thread behind a progress
						// dialog. On true, the converted file's absolute path is added to
						// yinpinFileList before its view is built, so the view's tag matches its
						// index.
						new AsyncTask<Void, Boolean, Boolean>() {

							@Override
							protected Boolean doInBackground(Void... params) {
								return voiceRecordUtils
										.stopRecordingAndConvertFile();
							}

							@Override
							protected void onPostExecute(Boolean aBoolean) {
								super.onPostExecute(aBoolean);
								dialog.dismiss();
								if (aBoolean) {
									GetExtraTask.Task.File yinpinFile = task.new File();
									yinpinFile.mime = voiceRecordUtils
											.getSaveAbsolutePath();
									yinpinFileList.add(yinpinFile);
									addYinpinImageView(yinpinFile.mime);
								} else {
									ToastUtils.shortgmsg(context, "加载失败");
								}
							}
						}.execute();

					}
				});

		// Any dismissal, by back press or by finishing, resets the recorder and UI, so the next
		// show always starts at "开始录音".
		luyinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				voiceRecordUtils.endRecord();
				luyinTime = 0;
				timeHandler.removeCallbacks(timeRunnable);
				tv_yuyin_time.setText("00:00:00");
				tv_luyin_finish.setVisibility(View.INVISIBLE);
				tv_luyin_restart.setVisibility(View.INVISIBLE);
				iv_yuyin_play.setVisibility(View.INVISIBLE);
				iv_luyin_point
						.setBackgroundResource(R.drawable.luyin_start_point);
				tv_luyin_state.setText("开始录音");

			}
		});

	}

	/**
	 * Each tick shows luyinTime, schedules itself again in 1000 ms, and only then increments.
	 * After three ticks the label shows the value for 2 while luyinTime is 3.
	 */
	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			tv_yuyin_time.setText(Util.secondToHMS(luyinTime));
			timeHandler.postDelayed(this, 1000);
			luyinTime++;
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 文件选择 照相 摄像
		if (resultCode != RESULT_OK || data == null)
			return;
		// A cancelled result or a missing Intent has already returned above, so every case can
		// read data.
		switch (requestCode) {
		case TO_XIANGCE:// 相册popwindow回来
			// A gallery path that does not point to an existing file shows a toast and adds
			// nothing.
			String picturePath = AlbumUtils.getAlbumPath(data, context);
			File xiangceFile = new File(picturePath);
			if (!xiangceFile.exists()) {
				ToastUtils.shortgmsg(context,
						getString(R.string.current_xiangce_file_wuxiao));
				return;
			}
			// The entry goes into the list before addPictureImageView runs, because that method
			// tags the view with size minus one.
			GetExtraTask.Task.File file = task.new File();
			file.mime = picturePath;
			pictureFileList.add(file);
			addPictureImageView(picturePath);
			UtilLog.e("tag", "相册调用是否成功" + picturePath);
			break;
		case TO_ZHAOXIANGJI:
			ToastUtils.shortgmsg(context, "拍摄成功");
			String picturePath2 = AlbumUtils.getPhoto(data, context);
			GetExtraTask.Task.File file2 = task.new File();
			file2.mime = picturePath2;
			pictureFileList.add(file2);
			addPictureImageView(picturePath2);// 添加到图片上 删除时候要用到位置

			break;
		case TO_SHIPIN:// 拍摄视频

			Uri uriShipin = data.getData();
			Cursor cursorShipin = getContentResolver()
					.query(uriShipin, null, null, null, null);
			// The path comes from the DATA column of the first row. When the cursor is null or
			// empty nothing is added, and the cursor is closed either way.
			if (cursorShipin != null && cursorShipin.moveToNext()) {
				cursorShipin.getInt(cursorShipin
						.getColumnIndex(MediaStore.Video.Media._ID));
				String shipinFilePath = cursorShipin.getString(cursorShipin
						.getColumnIndex(MediaColumns.DATA));

				GetExtraTask.Task.File fileShipinFile = task.new File();
				fileShipinFile.mime = shipinFilePath;
				shipinFileList.add(fileShipinFile);
				addShipinImageView(shipinFilePath);
				UtilLog.e("tag", "当前录制的视频地址" + shipinFilePath);
			}
			if (cursorShipin != null)
				cursorShipin.close();

			break;

		case TO_YINPIN:
			Uri yinpinUri = data.getData();
			String yinpinFilePath = getAudioFilePathFromUri(yinpinUri);
			GetExtraTask.Task.File yinpinFile = task.new File();
			yinpinFile.mime = yinpinFilePath;
			yinpinFileList.add(yinpinFile);
			addYinpinImageView(yinpinFilePath);
			UtilLog.e("tag", "系统音频的路径" + yinpinFilePath);
			break;
		}
	}

	/**
	 * 通过uri获取文件的绝对路径
	 * 
	 * @param uri
	 * @return
	 */
	private String getAudioFilePathFromUri(Uri uri) {
		// Reads the DATA column from the first row. This expects the query to return a non-null
		// cursor with at least one row.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
		String path = cursor.getString(index);
		cursor.close();
		return path;
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// The stored token is sent as the Authorization header. The URL is the task endpoint plus
		// "/" plus the id, so id 42 gives ".../42".
		String token = SpUtils.getInstance(this).get("token", null);

		String url = ConstantUtils.getEextraTask + "/" + taskId;

		HttpUtils httpUtils = new HttpUtils();
		// xUtils caches GET responses; this sets a short default expiry of 5 for them.
		httpUtils.configDefaultHttpCacheExpiry(5);

		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						loadStart();
					}

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.i("releasetask", msg.toString());
						loadNonet();// 由于网络问题加载失败
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("deyail", response.result.toString());
						JSONObject json;
						try {
							json = new JSONObject(response.result);
							// The body is JSON holding errcode and msg, and msg is itself JSON
							// that is parsed into GetExtraTask. Any errcode other than "200", or a
							// null task, shows the no-data state, and a JSONException does the
							// same.
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");

							if (errcode.equals("200")) {
								loadSuccess();
								GetExtraTask getExtraTask = JsonUtils.ToGson(
										msg, GetExtraTask.class);
								task = getExtraTask.task;
								if (task != null) {
									parseData();

									// Sizes are captured here, before the draft paths are
									// appended, so they count only files that came from the
									// server.
									initNetPictureSize = pictureFileList.size();
									initNetShipinSize = shipinFileList.size();
									initNetYinpinSize = yinpinFileList.size();
									try {// 从数据库获取录音等文件
										// Draft rows are keyed by userTaskId, so at most the first
										// matching row is used.
										saveTask = dbUtils
												.findFirst(Selector
														.from(UploadTaskData.class)
														.where("userTaskId",
																"=", taskId));

										if (saveTask != null) {// 数据库中有保存的数据 显示到界面上

											// Draft text replaces the task_result that parseData
											// put into the field, but only when it is non-empty.
											if (!StringUtil
													.isNullOrEmpty(saveTask.content))
												edt_content
														.setText(saveTask.content);
											isDatabaseAllreadyExsit = true;

											// Paths were saved comma-joined with a trailing comma.
											// Java's split drops trailing empty strings, so
											// "a.jpg,b.jpg," gives two paths. Paths whose file no
											// longer exists are skipped.
											String[] savePictureArr = saveTask.picturePath
													.split(",");
											String[] saveYinpinArr = saveTask.yinpinPath
													.split(",");
											String[] saveShipinArr = saveTask.shipinPath
													.split(",");
											if (savePictureArr != null
													&& savePictureArr.length > 0) {
												for (String path : savePictureArr) {
													if (Util.isFilePathExist(path)) {
														GetExtraTask.Task.File file = task.new File();
														file.mime = path;
														pictureFileList
																.add(file);
														addPictureImageView(path);
													}
												}
											}
											if (saveYinpinArr != null
													&& saveYinpinArr.length > 0) {
												for (String path : saveYinpinArr) {// 加载录音文件
													if (Util.isFilePathExist(path)) {
														GetExtraTask.Task.File file = task.new File();
														file.mime = path;
														yinpinFileList
																.add(file);
														addYinpinImageView(path);
													}
												}
											}
											if (saveShipinArr != null
													&& saveShipinArr.length > 0) {
												for (String path : saveShipinArr) {// 加载录视频
													if (Util.isFilePathExist(path)) {
														GetExtraTask.Task.File file = task.new File();
														file.mime = path;
														shipinFileList
																.add(file);
														addShipinImageView(path);
													}
												}
											}

											// Copies mime, type and extra_task_mime_id of every
											// entry, both server and draft, into the Init lists.
											for (GetExtraTask.Task.File file : pictureFileList) {
												GetExtraTask.Task.File initfile = task.new File();
												initfile.mime = file.mime;
												initfile.type = file.type;
												initfile.extra_task_mime_id = file.extra_task_mime_id;
												pictureInitFileList
														.add(initfile);
											}
											for (GetExtraTask.Task.File file : yinpinFileList) {
												GetExtraTask.Task.File initfile = task.new File();
												initfile.mime = file.mime;
												initfile.type = file.type;
												initfile.extra_task_mime_id = file.extra_task_mime_id;
												yinpinInitFileList.add(initfile);
											}
											for (GetExtraTask.Task.File file : shipinFileList) {
												GetExtraTask.Task.File initfile = task.new File();
												initfile.mime = file.mime;
												initfile.type = file.type;
												initfile.extra_task_mime_id = file.extra_task_mime_id;
												shipinInitFileList.add(initfile);
											}
										}
									} catch (DbException e) {
										e.printStackTrace();
									}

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

	}// end get data

	protected void parseData() {

		// party_type must be numeric or parseInt throws. Every value then reaches the default
		// branch, because the switch has no other case.
		int partyType = Integer.parseInt(task.party_type);
		String create_user_title = task.create_user_title;
		String userName = task.create_user_name;
		String taskName = task.task_name;
		setBaseTitle(taskName);
		switch (partyType) {
		default:
			tv_task_name.setText(task.task_name);
			tv_from.setText(userName);// 发布人

			String excuteUserName = "";// 执行人
			if (task.users != null && task.users.size() > 0) {
				for (int i = 0; i < task.users.size(); i++) {
					// Executor names are joined with no separator, so users "A" and "B" show as
					// "AB".
					excuteUserName += task.users.get(i).name;
				}
			}
			tv_user_name.setText(excuteUserName);
			// The formatted time is cut to its first 11 characters, which needs
			// TimeTools.parseTime to return at least 11.
			String expand_time = TimeTools.parseTime(task.expect_finish_time
					+ "");
			tv_expand_time.setText(expand_time.substring(0, 11));
			// This server text is shown first; getData may replace it with non-empty draft content
			// afterwards.
			edt_content.setText(task.task_result);

			// Type "1" goes to pictures, "2" to videos and "3" to audio, and any other type is
			// ignored. Each entry is added to its list before its view so tag and index agree.
			// task.files must be non-null.
			for (int i = 0; i < task.files.size(); i++) {
				if (task.files.get(i).type.equals("1")) {// 图片存在这
					pictureFileList.add(task.files.get(i));
					addPictureImageView(task.files.get(i).mime);
				} else if (task.files.get(i).type.equals("2")) {// 视频
					shipinFileList.add(task.files.get(i));
					addShipinImageView(task.files.get(i).mime);
				} else if (task.files.get(i).type.equals("3")) {// 音频
					yinpinFileList.add(task.files.get(i));
					addYinpinImageView(task.files.get(i).mime);
				}
			}
			// 备注图片放到"查看备注图片"展开的图片栏里
			BitmapUtils bitmapUtils = new BitmapUtils(context);
			for (int i = 0; i < task.assignImgs.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_task_upload, null);
				view.findViewById(R.id.iv_is_upload_sign).setVisibility(View.INVISIBLE);
				bitmapUtils.display((ImageView) view.findViewById(R.id.iv_task_content), task.assignImgs.get(i).mime);
				ll_assign_pic.addView(view, new LinearLayout.LayoutParams(Util.dip2px(context, 60), Util.dip2px(context, 60)));
			}
			break;
		}

	}

	/**
	 * 给图片文件添加图片
	 * 
	 * @param picPath
	 */
	private void addPictureImageView(String picPath) {

		// Builds a 60dp square thumbnail with a 10dp right margin and appends it to ll_pic.
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_task_upload, null);

		final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_mark = (ImageView) view
				.findViewById(R.id.iv_is_upload_sign);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin = Util.dip2px(context, 10);
		iv.setScaleType(ScaleType.FIT_XY);

		if (StringUtil.isNullOrEmpty(picPath)) {
			iv_mark.setVisibility(View.GONE);

		} else {
			if (picPath.startsWith("http")) {// 这个是网络图片 图片右上角显示标记
				iv_mark.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().loadImage(picPath,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								iv.setImageBitmap(loadedImage);
							}

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
								iv.setImageResource(R.drawable.picture_suoluetu);
							}
						});

			} else {// 图片本地路径
				iv_mark.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("file://" + picPath, iv);
			}

		}
		ll_pic.addView(view, params);

		// The scroll is posted so it runs after the new child is laid out; a direct call would
		// scroll to the old width.
		handler.post(new Runnable() {

			@Override
			public void run() {
				hsv_pic.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
		// The caller must have added the entry already, so the tag is the new last index; adding a
		// third picture gives size 3 and tag 2.
		view.setTag((pictureFileList.size() - 1));
		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {

				new AlertDialog.Builder(context)
						.setTitle("是否删除？")
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The tag gives the shared index, and the view and list
										// entry at that index are removed together to keep them
										// aligned. For a server file, extra_task_mime_id must
										// parse as an int to be recorded in delFiles.
										int index = (Integer) v.getTag();
										GetExtraTask.Task.File file = pictureFileList
												.get(index);
										if (file.mime.startsWith("http")) {// 说明是系统服务器上的文件
											ll_pic.removeViewAt(index);// 删除
											delFiles.add(Integer
													.parseInt(pictureFileList
															.get(index).extra_task_mime_id));// 加到删除网络的集合的所有角标

											pictureFileList.remove(index);

										} else {// 说明是本地的图片
											ll_pic.removeViewAt(index);
											pictureFileList.remove(index);

											if (isDatabaseAllreadyExsit) {
												saveDataToDatabase();
											}
										}

										// Tags are rewritten after a removal, since later children
										// shift left. Deleting index 1 of 3 makes the former index
										// 2 now tagged 1.
										for (int i = 0; i < ll_pic
												.getChildCount(); i++) {
											ll_pic.getChildAt(i).setTag(i);
										}
									}
								}).show();

				// Returning true consumes the long press, so the click handler that opens the
				// full-screen view does not also fire.
				return true;
			}
		});

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The viewer gets every picture mime, both URLs and local paths, in list order
				// under "imgPath", plus this view's tag as "startIndex", so it opens on the
				// picture that was tapped.
				Intent intent = new Intent(context,
						PicFullScreenShowActivity.class);

				Bundle bundle = new Bundle();

				List<String> list = new ArrayList<String>();
				for (int i = 0; i < pictureFileList.size(); i++) {
					list.add(pictureFileList.get(i).mime);
				}

				bundle.putSerializable("imgPath", (Serializable) list);

				int index = (Integer) v.getTag();

				bundle.putInt("startIndex", index);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}// end add pic view

	/**
	 * Works the same way as addPictureImageView for ll_voice and yinpinFileList, but always shows
	 * a fixed recording icon and has no click handler.
	 */
	protected void addYinpinImageView(String filePath) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_task_upload, null);

		final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);
		ImageView iv_mark = (ImageView) view
				.findViewById(R.id.iv_is_upload_sign);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin = Util.dip2px(context, 10);
		iv.setImageResource(R.drawable.luyin_suoluetu);
		iv.setScaleType(ScaleType.FIT_XY);

		if (StringUtil.isNullOrEmpty(filePath)) {
			iv_mark.setVisibility(View.GONE);

		} else {
			if (filePath.startsWith("http")) {// 这个是网络文件 右上角显示标记
				iv_mark.setVisibility(View.VISIBLE);
			} else {// 本地路径
				iv_mark.setVisibility(View.GONE);

			}

		}
		ll_voice.addView(view, params);

		handler.post(new Runnable() {

			@Override
			public void run() {
				hsv_voice.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
		// Relies on the caller having added the entry to yinpinFileList first, so the tag equals
		// the new entry's index.
		view.setTag((yinpinFileList.size() - 1));
		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {

				new AlertDialog.Builder(context)
						.setTitle("是否删除？")
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Both branches remove the view and the entry at the
										// tagged index and rewrite the draft when one exists. A
										// server file's id is recorded in delFiles first.
										int index = (Integer) v.getTag();
										GetExtraTask.Task.File file = yinpinFileList
												.get(index);
										if (file.mime.startsWith("http")) {// 说明是系统服务器上的文件
											ll_voice.removeViewAt(index);// 删除
											delFiles.add(Integer
													.parseInt(yinpinFileList
															.get(index).extra_task_mime_id));// 加到删除网络的集合的所有记录id

											yinpinFileList.remove(index);
											Log.i("index", index + "");
											if (isDatabaseAllreadyExsit) {
												saveDataToDatabase();
											}

										} else {// 说明是本地的文件
											ll_voice.removeViewAt(index);
											yinpinFileList.remove(index);
											if (isDatabaseAllreadyExsit) {
												saveDataToDatabase();
											}
										}

										// Children after the removed one are retagged with their
										// new positions, so later long presses find the right
										// entry.
										for (int i = 0; i < ll_voice
												.getChildCount(); i++) {
											ll_voice.getChildAt(i).setTag(i);
										}
									}
								}).show();

				return false;
			}
		});

	}

	/**
	 * 给视频文件添加缩略图
	 * 
	 * @param filePath
	 */
	private void addShipinImageView(String filePath) {
		// Works the same way as addYinpinImageView for ll_video and shipinFileList, with a fixed
		// video icon in place of a real preview.
		View view = LayoutInflater.from(this).inflate(
				R.layout.item_task_upload, null);

		final ImageView iv = (ImageView) view.findViewById(R.id.iv_task_content);

		ImageView iv_mark = (ImageView) view
				.findViewById(R.id.iv_is_upload_sign);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Util.dip2px(context, 60), Util.dip2px(context, 60));
		params.rightMargin = Util.dip2px(context, 10);
		iv.setImageResource(R.drawable.luxiang_suoluetu);
		iv.setScaleType(ScaleType.FIT_XY);

		if (StringUtil.isNullOrEmpty(filePath)) {
			iv_mark.setVisibility(View.GONE);

		} else {
			if (filePath.startsWith("http")) {// 这个是网络文件 右上角显示标记
				iv_mark.setVisibility(View.VISIBLE);
			} else {// 本地路径
				iv_mark.setVisibility(View.GONE);

			}

		}
		ll_video.addView(view, params);

		handler.post(new Runnable() {

			@Override
			public void run() {
				hsv_video.fullScroll(ScrollView.FOCUS_RIGHT);
			}
		});
		// The tag equals the index of the entry the caller just appended to shipinFileList.
		view.setTag((shipinFileList.size() - 1));
		view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {

				new AlertDialog.Builder(context)
						.setTitle("是否删除？")
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										int index = (Integer) v.getTag();
										GetExtraTask.Task.File file = shipinFileList
												.get(index);
										if (file.mime.startsWith("http")) {// 说明是系统服务器上的文件
											// The server record id is read before the entry is
											// removed, because removal would shift a different
											// entry into this index.
											ll_video.removeViewAt(index);// 删除
											delFiles.add(Integer
													.parseInt(shipinFileList
															.get(index).extra_task_mime_id));
											shipinFileList.remove(index);

											if (isDatabaseAllreadyExsit) {
												saveDataToDatabase();
											}

										} else {// 说明是本地的文件
											ll_video.removeViewAt(index);
											shipinFileList.remove(index);
											if (isDatabaseAllreadyExsit) {
												saveDataToDatabase();
											}
										}

										// Positions are retagged so each remaining video view
										// again matches its index in shipinFileList.
										for (int i = 0; i < ll_video
												.getChildCount(); i++) {
											ll_video.getChildAt(i).setTag(i);
										}
									}
								}).show();

				return false;
			}
		});

	}

	private void bindListener() {
		// The add buttons and submit all go to this activity's onClick, which switches on view id.
		iv_add_pic.setOnClickListener(this);
		iv_add_video.setOnClickListener(this);
		iv_add_voice.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		cb_complete
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checked state maps to 1 or 0, but showUploadPw always sets isFinish
						// again before upload.
						if (isChecked) {
							isFinish = 1;
						} else {
							isFinish = 0;
						}
						Log.i("isFinish", isFinish + "" + isChecked);
					}
				});

		tv_assign_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the remark image strip, and the label switches between the expand and
				// collapse texts.
				if (hsv_assign_pic.getVisibility() == View.VISIBLE) {
					hsv_assign_pic.setVisibility(View.GONE);
					tv_assign_pic.setText("查看备注图片");
				} else {
					hsv_assign_pic.setVisibility(View.VISIBLE);
					tv_assign_pic.setText("收起");
				}

			}
		});
	}

	private void bindView() {
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_expand_time = (TextView) findViewById(R.id.tv_expand_time);
		edt_content = (EditText) findViewById(R.id.edt_content);
		iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
		hsv_pic = (HorizontalScrollView) findViewById(R.id.hsv_pic);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);

		iv_add_voice = (ImageView) findViewById(R.id.iv_add_voice);
		hsv_voice = (HorizontalScrollView) findViewById(R.id.hsv_voice);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);

		iv_add_video = (ImageView) findViewById(R.id.iv_add_video);
		hsv_video = (HorizontalScrollView) findViewById(R.id.hsv_video);
		ll_video = (LinearLayout) findViewById(R.id.ll_video);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		cb_complete = (CheckBox) findViewById(R.id.cb_complete);

		tv_assign_pic = (TextView) findViewById(R.id.tv_assign_pic);
		ll_assign_pic = (LinearLayout) findViewById(R.id.ll_assign_pic);
		hsv_assign_pic = (HorizontalScrollView) findViewById(R.id.hsv_assign_pic);

		tv_task_name = (TextView) findViewById(R.id.tv_task_name);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
	}

	private void fetchIntent() {
		taskId = getIntent().getStringExtra("extra_task_id");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_add_pic:// 图片
			ShowImagePicker();
			break;
		case R.id.btn_submit:// 提交
			showUploadPw();
			break;
		case R.id.iv_add_voice:// 音频
			luyinDialog.show();
			break;
		case R.id.iv_add_video:// 视频
			// Opens the system video recorder at quality 1, the high-quality setting of
			// MediaStore. The recorded file arrives in onActivityResult under TO_SHIPIN.
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, TO_SHIPIN);
			break;
		}
	}

	/**
	 * Offers two upload choices that differ only in the is_finish value they send. Each listener
	 * sets isFinish and then calls upload.
	 */
	private void showUploadPw() {
		List<String> list = new ArrayList<String>();
		List<Integer> iconList = new ArrayList<Integer>();
		List<OnClickListener> listenerList = new ArrayList<View.OnClickListener>();
		list.add("上传数据但不完成");
		list.add("上传数据并完成");
		iconList.add(0);
		iconList.add(0);
		listenerList.add(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isFinish = 0;
				upload();
			}
		});
		listenerList.add(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isFinish = 1;
				upload();
			}
		});
		// The popup is 80% of the screen width, so a 1080px screen gives 864px.
		int width = (int) (Util.getScreenWidth(context) * 0.8);
		int height = LayoutParams.WRAP_CONTENT;
		BasePopWindow pw = new BasePopWindow(context, list, null, listenerList,
				2, width, height);
		pw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_add_construction_people));

		pw.showPWinParentCenter(ll_parent);

		// The screen is dimmed to 0.7 while the popup shows, and the dismiss listener restores
		// full alpha.
		Util.setScreenAlpha(ToBeExecutedActivity.this, 0.7f);

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Util.setScreenAlpha(ToBeExecutedActivity.this, 1f);
			}
		});

	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// With no draft yet, a save happens only if there is text or any list size differs from
		// its server count. With 2 server pictures and 1 added, 3 is not 2, so it saves. An
		// existing draft is always saved again.
		if (saveTask == null) {
			if (StringUtil.isNullOrEmpty(edt_content.getText().toString())
					&& (pictureFileList.size() == initNetPictureSize)
					&& (yinpinFileList.size() == initNetYinpinSize)
					&& (shipinFileList.size() == initNetShipinSize)) {
				ToastUtils.shortgmsg(context, "当前没有暂存的内容");
			} else {
				saveDataToDatabase();
				ToastUtils.shortgmsg(context, "暂存成功");
				isZancun = true;
			}
		} else {
			saveDataToDatabase();
			ToastUtils.shortgmsg(context, "暂存成功");
			isZancun = true;
		}
	}

	/**
	 * 上传 执行附加任务上传文件
	 */
	private void upload() {
		final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
		dialog.show();
		// Form fields are extra_task_id, trimmed task_result, is_finish as "0" or "1", and
		// delFiles as a JSON array such as [12,15].
		final HashMap<String, String> map = new HashMap<String, String>();
		final String token = SpUtils.getInstance(
				getApplicationContext()).get("token", null);
		String taskResult = edt_content.getText().toString().trim();
		map.put("extra_task_id", taskId);
		map.put("task_result", taskResult);
		map.put("is_finish", isFinish + "");
		Gson gson = new Gson();
		String delId = gson.toJson(delFiles);// 把删除网络请求的id集合放置到请求的实体中
		map.put("delFiles", delId);

		// Only local entries are uploaded, in the order pictures, then audio, then video; server
		// files are already stored.
		ArrayList<File> list = new ArrayList<File>();
		for (int i = 0; i < pictureFileList.size(); i++) {// 把所有图片文件加到上传集合中
			GetExtraTask.Task.File file = pictureFileList.get(i);
			if (!file.mime.startsWith("http"))
				list.add(new File(file.mime));
		}
		for (int i = 0; i < yinpinFileList.size(); i++) {// 所有音频文件中的非网络的文件加到上传集合中
			GetExtraTask.Task.File file = yinpinFileList.get(i);
			if (!file.mime.startsWith("http"))
				list.add(new File(file.mime));
		}
		for (int i = 0; i < shipinFileList.size(); i++) {// 所有视频文件中的非网络的文件加到上传集合中
			GetExtraTask.Task.File file = shipinFileList.get(i);
			if (!file.mime.startsWith("http"))
				list.add(new File(file.mime));
		}

		for (File file : list) {
			UtilLog.e("tag", "上传文件的路径" + file.getAbsolutePath());
		}

		// The queue is created on first upload and reused for later ones, and onDestroy stops it.
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(context);
		MultipartRequest request = new MultipartRequest(
				ConstantUtils.executeExtraTask, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						ToastUtils.shortgmsg(context, "请检查网络连接是否异常");
					}
				}, new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						UtilLog.e("tag", "返回的结果" + response);
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(response
									.toString());
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// On success the draft row for this task is deleted so it is not
							// restored next time, and the activity closes. Any other errcode shows
							// the server's msg.
							if ("200".equals(errcode)) {
								ToastUtils.shortgmsg(context, "上传成功");

								dbUtils.delete(
										UploadTaskData.class,
										WhereBuilder.b("userTaskId", "=",
												taskId));
								finish();
							} else {
								ToastUtils.shortgmsg(context, msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "上传结果异常");
						}
					}
				}, "addFiles", list, map) {

			// The token read at the start of upload is sent as the Authorization header on the
			// multipart request.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				return headers;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 显示选择图片方式的dialog
	 */
	private void ShowImagePicker() {

		Util.showDialog(context, "选择图片方式", "相册", "拍照",
				new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {
						// Picks an image from the external media store; the result returns under
						// TO_XIANGCE.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, TO_XIANGCE);

					}
				}, new DialogButtonOnClickListener() {

					@Override
					public void onClick(View v) {
						// The camera option needs mounted external storage; otherwise a toast
						// shows and the camera is not started.
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							ToastUtils.shortgmsg(context, "SD卡不可用！");
							return;
						}
						Intent camera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(camera, TO_ZHAOXIANGJI);
					}
				});

	}

	/**
	 * Builds a fresh row from the current text and lists. Only local paths are stored, each
	 * followed by a comma, which is the format getData splits.
	 */
	private void saveDataToDatabase() {
		UploadTaskData uploadTaskData = new UploadTaskData();
		uploadTaskData.setUserTaskId(taskId);
		uploadTaskData.content = edt_content.getText().toString();

		for (Iterator<GetExtraTask.Task.File> iterator = pictureFileList
				.iterator(); iterator.hasNext();) {
			GetExtraTask.Task.File file = iterator.next();
			String path = file.mime;
			if (!path.startsWith("http")) {
				uploadTaskData.picturePath += path + ",";
			}
		}
		for (Iterator<GetExtraTask.Task.File> iterator = yinpinFileList
				.iterator(); iterator.hasNext();) {
			GetExtraTask.Task.File file = iterator.next();
			String path = file.mime;
			if (!path.startsWith("http"))
				uploadTaskData.yinpinPath += path + ",";
		}
		for (Iterator<GetExtraTask.Task.File> iterator = shipinFileList
				.iterator(); iterator.hasNext();) {
			GetExtraTask.Task.File file = iterator.next();
			String path = file.mime;
			if (!path.startsWith("http"))
				uploadTaskData.shipinPath += path + ",";
		}

		try {
			// Writes by userTaskId: an update when a row exists, an insert otherwise. A database
			// error is only logged, so callers cannot tell whether the save worked.
			UploadTaskData result = dbUtils.findFirst(Selector
					.from(UploadTaskData.class)
					.where("userTaskId", "=", taskId));
			if (result != null) {
				dbUtils.update(uploadTaskData,
						WhereBuilder.b("userTaskId", "=", taskId));
			} else {
				dbUtils.save(uploadTaskData);
			}
		} catch (DbException e) {
			e.printStackTrace();
			UtilLog.e("tag", "---数据库操作失败" + e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the upload queue's dispatchers when the activity is destroyed; the queue is null
		// if upload never ran.
		if (mQueue != null)
			mQueue.stop();
		super.onDestroy();
	}

}
