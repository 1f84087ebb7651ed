/*
 * Lets the user compose a coordination item with a title, content, a target company and photo
 * attachments, then uploads it as one multipart request. Photos come from the gallery or the
 * camera through startActivityForResult and arrive in onActivityResult. There each path is
 * recorded in photoPaths and a thumbnail is added to llPhotoList; a long press on a thumbnail
 * removes both. The company comes back from AddCompanyActivity as a UnitBean. On send, submit
 * checks the three text fields, turns photoPaths into addFiles and posts them with the form fields
 * and the stored token.
 */
package com.fendevel.css.ui.coordinationmanage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.base.project.ShowBigImage;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.qhjbean.CompanyBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.ui.inspectionplan.AddCompanyActivity;
import com.fendevel.css.utils.AlbumUtils;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.MultipartRequest;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.BasePopWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增协调事项
 */
public class AddCoordinationActivity extends BaseActivity {
	@BindView(R.id.rl_all)
	RelativeLayout rlAll;
	@BindView(R.id.edt_desc)
	EditText edtDesc;
	@BindView(R.id.edt_content)
	EditText edtContent;
	@BindView(R.id.iv_take_photo)
	ImageView ivTakePhoto;
	@BindView(R.id.tv_company)
	TextView tvCompany;
	@BindView(R.id.tv_add_company)
	TextView tvAddCompany;
	@BindView(R.id.ll_photo_list)
	LinearLayout llPhotoList;
	@BindView(R.id.tv_send)

	TextView tvSend;
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.ll_top)
	LinearLayout llTop;

	/**
	 * Holds one local file path per thumbnail in llPhotoList; submit reads it and the long-press
	 * delete edits it.
	 */
	private List<String> photoPaths = new ArrayList<>(); // 选择的本地图片(以图片地址为主)

	private static final int TO_XIANGCE = 0;// 前往相册选择
	private static final int TO_ZHAOXIANGJI = 1;// 前往照相机拍摄
	/**
	 * Request code for AddCompanyActivity; its result is matched with resultCode 1 rather than
	 * RESULT_OK.
	 */
	private static final int ADD_COMPANY = 3;
	/**
	 * Set only from the company picker's result; submit sends its unit_id as to_unit_id.
	 */
	private CompanyBean.UnitBean unitBean;

	private String project_group_id,token;
	@BindView(R.id.view_top)
	View viewTop;
	/**
	 * Filled from photoPaths at each submit and cleared on every failure path, so a retry rebuilds
	 * it from photoPaths instead of appending the same files a second time.
	 */
	private List<File> addFiles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_coordination);
		ButterKnife.bind(this);

		// On API 21 and above the status bar is made transparent and viewTop is shown; below that,
		// viewTop is hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(this);
		}
		viewTop = findViewById(R.id.view_top);
		// 沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		// fetchIntent runs before the listeners are attached, so project_group_id and token are
		// set before submit can be reached.
		fetchIntent();
		
		setListener();
	}

	private void setListener() {
		rlBack.setOnClickListener(this);
		ivTakePhoto.setOnClickListener(this);
		tvAddCompany.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.rl_back:
			this.finish();
			break;

		case R.id.iv_take_photo:// 拍照添加附件
			showImagePicker();
			break;
			
		case R.id.tv_send:
			submit();
			break;
			
		case R.id.tv_add_company:  /** 添加发送公司 **/

			Intent	intent = new Intent(this, AddCompanyActivity.class);
			startActivityForResult(intent, ADD_COMPANY);
			break;
		}
	}

	/**  提交协调单 **/
	private void submit() {
		// Validation stops at the first empty field after trimming, so whitespace-only input
		// counts as empty.
		if(TextUtils.isEmpty(edtDesc.getText().toString().trim())){
			ToastUtils.shortgmsg(this,"标题不能为空！");
			return;
		}if(TextUtils.isEmpty(edtContent.getText().toString().trim())){
			ToastUtils.shortgmsg(this,"内容不能为空！");
			return;
		}if(TextUtils.isEmpty(tvCompany.getText().toString().trim())){
			ToastUtils.shortgmsg(this,"发送公司不能为空！");
			return;
		}
		Map<String, String> mParams = new HashMap<>();
		mParams.put("project_group_id", project_group_id);
		mParams.put("title", edtDesc.getText().toString().trim());
		mParams.put("content", edtContent.getText().toString().trim());
		
		mParams.put("to_unit_id", unitBean.unit_id);

		// Converts each kept path to a File in list order; the request sends them under the form
		// field name files.
		for(int j=0;j<photoPaths.size();j++){
			File file=new File(photoPaths.get(j));
			addFiles.add(file);
		}
		final Dialog dialog=Util.createProgressDialog(context,"正在上传");
		dialog.show();
		// A new queue is created for each submit and is stopped in both callbacks once its single
		// request finishes.
		final RequestQueue mQueue= Volley.newRequestQueue(context);
		MultipartRequest request =new MultipartRequest(ConstantUtils.addCoordination,new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.shortgmsg(context,"请检查网络连接是否异常");
				dialog.dismiss();
				addFiles.clear();
				mQueue.stop();
			}
		}, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				UtilLog.e("tag","返回的结果"+response);
				dialog.dismiss();
				mQueue.stop();
				try {
					JSONObject json = new JSONObject(response.toString());
					// errcode is compared as the string "200". A reply missing errcode throws
					// JSONException, which the catch below reports as a failure.
					String str = json.getString("errcode");
					// The value is discarded, but a reply without msg still throws and is reported
					// as a failure.
					json.getString("msg");
					if ("200".equals(str)) {
						ToastUtils.imgmsg(context,"新建成功",true);
						// On success the activity closes, so addFiles is not cleared here.
						finish();
					} else {
						addFiles.clear();
						ToastUtils.imgmsg(context,"新建失败", false);
					}
				} catch (Exception e) {
					addFiles.clear();
					ToastUtils.imgmsg(context,"新建失败", false);
				}
			}
		},"files",addFiles,mParams){
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String,String>headers=new HashMap<>();
				headers.put("Authorization",token);
				return headers;
			}
		};

		mQueue.add(request);
	}

	//回调获取获得图片地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String photoPath = "";
		// The company result is checked first and needs resultCode 1; photo results need RESULT_OK
		// and non-null data, otherwise nothing happens.
		if (requestCode == ADD_COMPANY && resultCode == 1) {
			unitBean = (CompanyBean.UnitBean) data.getSerializableExtra("company");
			// The name is shown after leading spaces; submit's emptiness check trims them, so only
			// the name itself counts.
			tvCompany.setText("                " + unitBean.name);

		} else if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case TO_XIANGCE:
					// 相册
					photoPath = AlbumUtils.getAlbumPath(data, context);
					File xiangceFile = new File(photoPath);
					// A gallery path whose file does not exist is rejected with a toast and is not
					// added.
					if (!xiangceFile.exists()) {
						ToastUtils.shortgmsg(context, getString(R.string.current_xiangce_file_wuxiao));
						return;
					}
					photoPaths.add(photoPath);
					addPicToList(photoPath);
					break;

				case TO_ZHAOXIANGJI:
					// 拍照
					Toast.makeText(getApplicationContext(), "拍摄成功", Toast.LENGTH_SHORT).show();
					photoPath = AlbumUtils.getPhoto(data, context);
					photoPaths.add(photoPath);
					addPicToList(photoPath);
					break;
			}
		}
	}

	/**  显示图片 **/
	private void addPicToList(final String mime) {
		View view = LayoutInflater.from(this).inflate(R.layout.item_photo, null);
		ImageView iv = (ImageView)view.findViewById(R.id.iv_task_content);
		// Each thumbnail is 60 by 85 dp with a 10 dp right margin, converted to pixels by
		// Util.dip2px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(context,60),
				Util.dip2px(context,85));
		params.rightMargin = Util.dip2px(context,10);

		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// This provisional tag is replaced by the renumbering loop after addView, which sets every
		// child's tag to its index.
		view.setTag(llPhotoList.getChildCount() - 1);

		ImageLoader.getInstance().displayImage("file://" + mime, iv);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImage.class);
				intent.putExtra("url", mime);
				startActivity(intent);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Util.showDialog(context, "是否删除?", "是", "否", new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {
								// This removes only the first photoPaths entry equal to this
								// view's path.
								for (int i = 0; i < photoPaths.size(); i++) {
									if (photoPaths.get(i).equals(mime)) {
										photoPaths.remove(i);
										break;
									}
								}
								// The tag equals the view's current child index because every add
								// and remove renumbers all children. For example, with tags 0, 1
								// and 2, deleting the middle removes index 1 and the other two
								// become 0 and 1.
								int index = (Integer) view.getTag();
								llPhotoList.removeViewAt(index);
								for (int i = 0; i < llPhotoList.getChildCount(); i++) {
									llPhotoList.getChildAt(i).setTag(i);
								}
							}
						},
						new DialogButtonOnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
				// Returning true consumes the long press, so the click listener does not also open
				// the large image.
				return true;
			}
		});

		llPhotoList.addView(view, params);
		for (int i = 0; i < llPhotoList.getChildCount(); i++) {
			llPhotoList.getChildAt(i).setTag(i);
		}
	}

	/**
	 * 显示弹出选择框
	 */
	protected void showImagePicker() {
		// 设置popupWindow中选择选项
		List<String> names = new ArrayList<>();
		// Labels and listeners are matched by position: index 0 opens the gallery and index 1
		// opens the camera.
		names.add("相册");
		names.add("拍照");

		// 设置popupWinder对应选项点击事件
		List<View.OnClickListener> listenerList = new ArrayList<>();
		View.OnClickListener xiangce = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 相册
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, TO_XIANGCE);
			}
		};
		View.OnClickListener paizhao = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拍照
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(camera, TO_ZHAOXIANGJI);
				} else {
					ToastUtils.shortgmsg(context, "SD卡不可用！");
				}
			}
		};
		listenerList.add(xiangce);
		listenerList.add(paizhao);

		// The popup takes 80% of the screen width, e.g. 864 px on a 1080 px screen, and wraps its
		// content height.
		int width = (int) (Util.getScreenWidth(context) * 0.8);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		BasePopWindow pw = new BasePopWindow(context, names, null, listenerList, 2, width,
				height);
		pw.setBackgroudResouce(R.drawable.bg_add_construction_people);
		pw.showPWinParentCenter(rlAll);
		// The screen is dimmed to 0.7 alpha while the popup shows and is restored to 1.0 by the
		// dismiss listener.
		Util.setScreenAlpha(this, 0.7f);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Util.setScreenAlpha(AddCoordinationActivity.this, 1.0f);
			}
		});
	}

	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
		token = SpUtils.getInstance(context).get("token", null);
	}
}
