/*
 * Lets the user rework one attendance detail. The intent supplies the existing images, which fill
 * up to four photo slots, and the comment, which fills the text box; tapping a slot opens an album
 * or camera picker whose result replaces that slot's image. A long press clears a slot, and
 * committing sends one multipart request with the detail id, the comment, the server ids queued
 * for deletion and the newly picked files. chooseImage is shared state: a slot click sets it
 * before the picker opens, and onActivityResult and upImage read it to know which slot to fill.
 * picked and imgList change together, so each slot adds at most one file to the upload.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.bean.AttendanceDetails;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重新提交的界面
 */
public class NewCheckOnWorkChangeActivity extends BaseActivity implements View.OnLongClickListener{
	private ImageView iv_photo_1, iv_photo_2, iv_photo_3, iv_photo_4, iv_back;
	private Button bt_commit;
	String attendance_detail_id,comment;
	/**
	 * Server images of this detail: entry i fills slot i+1 and gives the id queued when that slot
	 * is deleted.
	 */
	List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean> imgs;
	private EditText et_out_mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_check_on_work_change,R.id.ll_personnel_title,R.id.tv_title_personnel);
		fetchIntent();
		bindViews();
		bindListeners();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		// Cast without a check; bindViews iterates the list, so callers are expected to pass it.
		imgs = (List<AttendanceDetails.MsgBean.DetailsBean.ImgsBean>) getIntent().getSerializableExtra("imgs");
		attendance_detail_id = intent.getStringExtra("attendance_detail_id");
		comment = intent.getStringExtra("comment");
	}

	private void bindViews() {
		bt_commit = (Button) findViewById(R.id.bt_commit);
		bt_commit.setOnClickListener(this);
		et_out_mark = (EditText) findViewById(R.id.et_out_mark);
		iv_photo_1 = (ImageView) findViewById(R.id.iv_photo_1);
		iv_photo_1.setOnClickListener(this);
		iv_photo_1.setOnLongClickListener(this);
		iv_photo_2 = (ImageView) findViewById(R.id.iv_photo_2);
		iv_photo_2.setOnClickListener(this);
		iv_photo_2.setOnLongClickListener(this);
		iv_photo_3 = (ImageView) findViewById(R.id.iv_photo_3);
		iv_photo_3.setOnClickListener(this);
		iv_photo_3.setOnLongClickListener(this);
		iv_photo_4 = (ImageView) findViewById(R.id.iv_photo_4);
		iv_photo_4.setOnClickListener(this);
		iv_photo_4.setOnLongClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		// Sets chooseImage before each upImage call because upImage picks its view from that
		// field; entries past the fourth match no case and are not shown. The loop leaves
		// chooseImage at the list size, and a slot click overwrites it before any picker result
		// reads it.
		for(int i=0;i<imgs.size();i++){
			chooseImage = i+1;
			upImage(imgs.get(i).getMime());
		}
		et_out_mark.setText(comment);
	}

	/**
	 * Picks the target view from chooseImage, not from an argument, and has xUtils BitmapUtils
	 * load picturePath into it; a value outside 1 to 4 does nothing.
	 */
	private void upImage(String picturePath) {
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		switch (chooseImage) {
			case 1:
				bitmapUtils.display(iv_photo_1, picturePath);
				break;
			case 2:
				bitmapUtils.display(iv_photo_2, picturePath);
				break;
			case 3:
				bitmapUtils.display(iv_photo_3, picturePath);
				break;
			case 4:
				bitmapUtils.display(iv_photo_4, picturePath);
				break;
		}

	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);

	}

	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
			// After confirmation the slot shows the placeholder again. The server image id is
			// queued only if this slot started with an existing image, and each confirmation adds
			// it again, so the list can hold the same id more than once. A file picked for the slot
			// leaves the upload list.
			case R.id.iv_photo_1:// 删除图片
				Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View view) {
						iv_photo_1.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
						imgList.remove(picked[1]);
						picked[1] = null;
						if(imgs.size() > 0){
							delImgs.add(imgs.get(0).getAttendance_detail_img_id());
						}
					}
				}, null);
				break;
			case R.id.iv_photo_2:
				Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View view) {
						iv_photo_2.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
						imgList.remove(picked[2]);
						picked[2] = null;
						if(imgs.size() > 1){
							delImgs.add(imgs.get(1).getAttendance_detail_img_id());
						}
					}
				}, null);
				break;
			case R.id.iv_photo_3:
				Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View view) {
						iv_photo_3.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
						imgList.remove(picked[3]);
						picked[3] = null;
						if(imgs.size() > 2){
							delImgs.add(imgs.get(2).getAttendance_detail_img_id());
						}
					}
				}, null);
				break;
			case R.id.iv_photo_4:
				Util.showDialog(context, "确定删除照片么？", "删除", "返回", new DialogButtonOnClickListener() {

					@Override
					public void onClick(View view) {
						iv_photo_4.setImageDrawable(getResources().getDrawable(R.drawable.upload_photo));
						imgList.remove(picked[4]);
						picked[4] = null;
						if(imgs.size() > 3){
							delImgs.add(imgs.get(3).getAttendance_detail_img_id());
						}
					}
				}, null);
				break;
			default:
				break;
		}
		// Consuming the long press keeps the click from opening the picker as well.
		return true;
	}

	private Uri selectedImage;
	private String picturePath;
	/**
	 * Files sent as the multipart "imgs" part; only newly picked or captured files go here, never
	 * the server images.
	 */
	List<File> imgList = new ArrayList<>();
	/**
	 * The file picked for each slot (1 to 4), so that a replaced or deleted pick leaves imgList.
	 */
	private File[] picked = new File[5];
	/**
	 * Slot, 1 to 4, that the next picker result and upImage call target.
	 */
	private int chooseImage;
	/**
	 * Server image ids to delete, sent by change() as one string.
	 */
	List<String> delImgs = new ArrayList();

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {

			case R.id.iv_back: // 返回

				// Back reports result code 10002. A successful commit in change() finishes without
				// calling setResult, so that path reports the default RESULT_CANCELED.
				Intent intent=new Intent();
				setResult(10002,intent);
				finish();
				break;

			case R.id.iv_photo_1:
				// Set here, before the picker opens, because the result later reaches
				// onActivityResult without any slot number.
				chooseImage = 1;
				ShowImagePicker(1);
				break;
			case R.id.iv_photo_2:
				chooseImage = 2;
				ShowImagePicker(2);
				break;
			case R.id.iv_photo_3:
				chooseImage = 3;
				ShowImagePicker(3);
				break;
			case R.id.iv_photo_4:
				chooseImage = 4;
				ShowImagePicker(4);
				break;
			case R.id.bt_commit:// 提交
				change();
				break;
		}
	}

	/**
	 * 重新提交信息
	 */
	private void change() {

		// loadSuccess ends the loading state in both the error and the response callbacks.
		loadStart();
		final String token = SpUtils.getInstance(context).get(
				"token", null);

		Map<String, String> params = new HashMap<String, String>();

		params.put("attendance_detail_id", attendance_detail_id);
		// The comment is sent only if the intent carried one, but its value is the current text
		// box, so edits made on this screen reach the server.
		if(comment != null){
			params.put("comment",et_out_mark.getText().toString());
		}

		// List.toString gives a bracketed, comma-separated form: ids "5" and "7" become "[5, 7]",
		// and an empty list becomes "[]".
		params.put("delImgs",delImgs.toString());

		// A new queue for each commit, stopped in both callbacks once its single request has
		// finished.
		final RequestQueue mQueue = Volley.newRequestQueue(context);
		MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.updateAttendanceThirdDetailComment, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				UtilLog.e("tag", error.toString());
				loadSuccess();
				mQueue.stop();
				Toast.makeText(context, "请检查网络连接是否异常", Toast.LENGTH_SHORT).show();

			}

		}, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				UtilLog.e("tag", "返回的结果" + response);
				loadSuccess();
				mQueue.stop();
				try {
					JSONObject json = new JSONObject(response.toString());
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					// errcode is compared as a string. Any other value keeps the screen open and
					// shows msg; a missing field throws and shows the failure toast.
					if ("200".equals(errcode)) {
						Toast.makeText(context, "更改成功", Toast.LENGTH_SHORT)
								.show();
						finish();

					} else {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// The loading state was already ended above.
					e.printStackTrace();
					Toast.makeText(context, "更改失败", Toast.LENGTH_SHORT).show();
				}

			}
		}, "imgs", imgList, params) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The stored token goes into the Authorization header unchanged.
				headers.put("Authorization", token);
				return headers;
			}
		};
		mQueue.add(multipartRequest);

	}

	private void ShowImagePicker(int imageIndex) {
		new AlertDialog.Builder(context)
				.setTitle("选择图片方式")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
												int which) {
								dialog.dismiss();
								Intent picture = new Intent(Intent.ACTION_PICK,
										null);
								picture.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");

								// Request code 1 marks an album pick and 2 a camera shot;
								// onActivityResult switches on these.
								startActivityForResult(picture, 1);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
												int which) {
								// Only the camera path checks that external storage is mounted,
								// since the shot is saved there.
								dialog.dismiss();
								// begin camera
								if (!Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									Toast.makeText(context, "SD卡不可用！",
											Toast.LENGTH_SHORT).show();
									return;
								}

								Intent camera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								startActivityForResult(camera, 2);
							}

						}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed picker changes nothing, so the slot keeps its current image.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:

					selectedImage = data.getData();
					final String[] filePathColumn = { MediaStore.Images.Media.DATA };

					final Cursor cursor = context.getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					// A provider may answer with no cursor, no row or no file path column.
					if (cursor == null || !cursor.moveToFirst() || cursor.getColumnIndex(filePathColumn[0]) < 0) {
						if (cursor != null) cursor.close();
						Toast.makeText(context, "图片获取失败", Toast.LENGTH_SHORT).show();
						break;
					}
					cursor.moveToFirst();

					final int columnIndex = cursor
							.getColumnIndex(filePathColumn[0]);
					// MediaStore.Images.Media.DATA holds a file system path, which both the slot
					// display and the upload File use.
					picturePath = cursor.getString(columnIndex);
					cursor.close();
					upImage(picturePath);
					// Drops this slot's earlier pick before adding the new one. File.equals
					// compares paths, so picking twice for slot 2 leaves one file for it in
					// imgList.
					imgList.remove(picked[chooseImage]);
					picked[chooseImage] = new File(picturePath);
					imgList.add(new File(picturePath));
					break;


				case 2:
					Toast.makeText(context, "拍摄成功", Toast.LENGTH_SHORT).show();
					Bitmap photo = null;
					// A file URI returned by the camera app is decoded first. Without one, the
					// bitmap in the "data" extra is used, which ACTION_IMAGE_CAPTURE returns as a
					// small thumbnail when no output location is given.
					Uri uri = data.getData();
					if (uri != null) {
						photo = BitmapFactory.decodeFile(uri.getPath());
					}
					if (photo == null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							photo = (Bitmap) bundle.get("data");
						} else {
							Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();

							return;
						}
					}
					FileOutputStream fileOutputStream = null;
					try {
						// 获取 SD 卡根目录
						String saveDir = Environment
								.getExternalStorageDirectory() + "/meitian_photos";
						// 新建目录
						File dir = new File(saveDir);
						if (!dir.exists())
							dir.mkdir();
						// 生成文件名

						SimpleDateFormat timeformat = new SimpleDateFormat(
								"yyyyMMddssSSS");
						// The name is built from the date plus seconds and milliseconds.
						String t1 = timeformat.format(new Date());
						String Filename = "MT" + t1 + ".jpg";

						// 新建文件
						File file = new File(saveDir, Filename);
						// 打开文件输出流
						fileOutputStream = new FileOutputStream(file);

						// 生成图片文件
						photo.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutputStream);

						// The slot and imgList are updated only after the JPEG has been written.
						// An exception before this point leaves both unchanged and says the photo
						// failed.
						picturePath = file.getPath();
						imgList.remove(picked[chooseImage]);
						picked[chooseImage] = new File(picturePath);
						imgList.add(new File(picturePath));
						upImage(picturePath);
					} catch (Exception e) {
						Toast.makeText(context, "拍照失败", Toast.LENGTH_LONG).show();

					}

					break;
			}

		}

	}

}
