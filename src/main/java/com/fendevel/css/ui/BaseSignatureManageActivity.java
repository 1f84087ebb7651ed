/*
 * Shows the user's stored signature image and hands its local path back to the caller. onCreate
 * reads the token from SpUtils and fixes a timestamped .png path under external storage, or under
 * the app's files directory when none is usable; this runs before the first onResume. Each
 * onResume or reload sends a GET with the token, and when the response holds a signature URL, the
 * image is downloaded to that path and shown in iv_auth. The right title button then returns the
 * path with RESULT_OK.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.FileUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SDcardUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UtilVar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSignatureManageActivity extends BaseActivity {
	/**
	 * Read once from shared preferences in fetchIntent and sent as the Authorization header on
	 * every fetch; it is null when no token was stored.
	 */
	private String token;
	private ImageView iv_auth;
	private String sdCardPath = "";
	/**
	 * The file the download writes to and the path returned to the caller. It is fixed once per
	 * activity instance, so each reload overwrites the same file.
	 */
	private String htmlPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_sign_manage);
		setBaseTitle("签名管理");
		// These steps must finish before onResume calls getData, which needs token, htmlPath and
		// iv_auth.
		fetchIntent();
		bindViews();
		initDatas();
	}

	@Override
	public void onRight1Click() {
		// Returns htmlPath under the "path" extra and closes. The button is labelled only after a
		// download succeeds.
		super.onRight1Click();
		Intent intent = new Intent();
		intent.putExtra("path", htmlPath);
		Log.e("TAG", "签名存储路径=" + htmlPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initDatas() {
		htmlPath = UtilVar.TEMPLATE_SIGNATURE + "/"
				+ System.currentTimeMillis() + ".png";
		// A null result means no writable storage was found, so the image goes to internal app
		// storage instead.
		if (getExtraSDcardPath() != null) {
			sdCardPath = getExtraSDcardPath();
		} else {
			sdCardPath = this.getFilesDir().getAbsolutePath();
		}
		// For example, a storage root of /sdcard and a time of 1000 ms give /sdcard/1000.png.
		htmlPath = sdCardPath + "/" + System.currentTimeMillis() + ".png";

		Log.e("TAG", "sdCardPath=" + sdCardPath);
	}

	/**
	 * 获取外置SD卡
	 */
	private String getExtraSDcardPath() {
		// When the primary external storage is mounted, its root is returned directly. Otherwise
		// mount points listed by the system volume table are probed.
		if (SDcardUtils.isMounted()) {
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
			return f.getAbsolutePath();
		} else {
			String mountPath = null;
			ArrayList<String> mDevMountList = getDevMountList();
			// Each candidate that passes overwrites mountPath, so the last passing entry wins. A
			// later writable directory whose probe fails keeps the earlier value.
			for (String devMount : mDevMountList) {
				File f = new File(devMount);
				if (f.isDirectory() && f.canWrite()) {
					String previousPath = mountPath;
					mountPath = f.getAbsolutePath();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"ddMMyyyy_HHmmss");
					String TimeStamp = sdf.format(new Date());
					// probe writability by creating and removing a test directory
					File testWritableFile = new File(mountPath, "test_"
							+ TimeStamp);
					if (testWritableFile.mkdir()) {
						testWritableFile.delete();
					} else {
						// Restores the last candidate that passed, or null when no candidate has
						// passed yet.
						mountPath = previousPath;
					}
				}
			}
			// Stays null when no listed mount point is a writable directory that passes the probe;
			// the caller then falls back.
			if (mountPath != null) {
				File f = new File(mountPath);
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Splits the table text on single spaces. For each token containing "dev_mount", the token two
	 * places later is taken as the mount point and kept only if it exists. For example, "dev_mount
	 * sdcard /mnt/sdcard auto" yields /mnt/sdcard.
	 */
	private static ArrayList<String> getDevMountList() {
		String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab")
				.split(" ");
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < toSearch.length; i++) {
			if (toSearch[i].contains("dev_mount")) {
				if (new File(toSearch[i + 2]).exists()) {
					out.add(toSearch[i + 2]);
				}
			}
		}
		return out;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches every time the screen comes to the front, so a signature changed elsewhere is
		// shown on return.
		getData();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("getUserSignature", responseInfo.result.toString());
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// getString throws JSONException when a key is absent; the catch below
							// then shows the no-network state.
							String errcode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							if (errcode.equals("200")) {
								// msg holds a JSON object that Gson maps onto SignatureInfo; only
								// its signature field is read.
								SignatureInfo signatureInfo = JsonUtils.ToGson(
										msg, SignatureInfo.class);
								
								HttpUtils httpUtils  = new HttpUtils();
								// A missing or empty URL means the user has no signature yet, so
								// the no-data view is shown instead of downloading.
								if(StringUtil.isNullOrEmpty(signatureInfo.getSignature())){
									loadNoData();
								}else{
									File file = new File(htmlPath);
									// The download resumes into an existing target file. Deleting
									// a leftover file first makes every reload fetch the whole
									// image rather than append to an old one.
									if (file.exists()) {
										file.delete();
									}
									httpUtils.download(signatureInfo.getSignature(), htmlPath, true, false, new RequestCallBack<File>() {

										@Override
										public void onStart() {
											
										}

										@Override
										public void onLoading(long total,
												long current, boolean isUploading) {
											
										}

										@Override
										public void onFailure(HttpException error,
												String msg) {
											Log.e("TAG", "BaseSignatureManage下载失败==");
											error.printStackTrace();
											ToastUtils.shortgmsg(context, "下载失败");
											loadNonet();
										}

										@Override
										public void onSuccess(ResponseInfo<File> responseInfo) {
											loadSuccess();
											setRight1Text("确定");
											ImageLoader.getInstance().displayImage("file://"+htmlPath, iv_auth);
										}
									});
								}
							} else {
								loadNonet();
								ToastUtils.shortgmsg(context, "请求失败");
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
		// Retries the whole request chain, including the download.
		getData();
	}

	private void bindViews() {
		iv_auth = (ImageView) findViewById(R.id.iv_auth);

	}

	private void fetchIntent() {
		SpUtils spUtils = SpUtils.getInstance(context);
		token = spUtils.get("token", null);
	}

	/**
	 * Gson target for the response's msg object; only the signature URL is mapped.
	 */
	private class SignatureInfo {
		private String signature;

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

	}
}
