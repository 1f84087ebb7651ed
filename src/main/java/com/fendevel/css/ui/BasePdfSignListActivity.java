/*
 * Shows a grid of PDF entries described by parallel lists from the intent (urls, names, file ids
 * and signed flags), each read at the same position. Tapping an unsigned entry opens its URL with
 * an ACTION_VIEW intent. Tapping a signed one offers online viewing or a download to external
 * storage that is then opened in MuPDFActivity. When MuPDFActivity returns RESULT_OK, its path and
 * the tapped entry's id, carried in the fileId field from the click to onActivityResult, are
 * returned to the caller.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilVar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通用展示多个PDF图片的界面
 *
 */
public class BasePdfSignListActivity extends BaseActivity {

	private GridView gv;
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	/**
	 * Parallel to urlList; each Boolean is unboxed on click, so it needs one entry per url.
	 */
	private ArrayList<Boolean> isSingList;//是否是签名的pdf
	private ArrayList<String> fileIdList;
	private String downPath;
	/**
	 * Overwritten on every tap, so onActivityResult reports the entry that was tapped last.
	 */
	private String fileId;
	private Dialog selectDialog;
	/**
	 * Request code used to recognise the MuPDFActivity result.
	 */
	private final int TO_PDF=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitle(R.layout.base_img_show);
		fetchIntent();
		bindViews();
		initDatas();
	}

	private void fetchIntent() {
		Intent intent=getIntent();
		urlList=intent.getStringArrayListExtra("urlList");
		nameList=intent.getStringArrayListExtra("nameList");
		fileIdList=intent.getStringArrayListExtra("fileIdList");
		// Unchecked cast of the serializable extra to a list of Booleans.
		isSingList=(ArrayList<Boolean>)intent.getSerializableExtra("isSingList");
	}

	private void bindViews() {
		gv = (GridView) findViewById(R.id.gv_base_img_show);
	}

	private void initDatas() {
		// With no names, each url gets "未命名.pdf": three urls give three identical names, so
		// nameList.get(position) stays in range.
		if(nameList==null||nameList.size()==0){
			if(nameList==null){
				nameList=new ArrayList<String>();
			}
			for (int i = 0; i < urlList.size(); i++) {
				nameList.add("未命名.pdf");
			}
		}
		WindowManager wm = getWindowManager();
		// Screen size is stored in shared static fields, which the adapter reads to size each
		// cell.
		UtilVar.screenWidth= wm.getDefaultDisplay().getWidth();
		UtilVar.screenHeight= wm.getDefaultDisplay().getHeight();
		setBaseTitle("pdf展示");

		gv.setAdapter(new MyAdapter(context, urlList));

		// Local download folder on external storage, created here if absent.
		downPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/dhyt/file/";
		File file = new File(downPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	class MyAdapter extends BaseListAdapter<String> {

		/**
		 * A single holder field reused across getItemView calls; it is reassigned on every call.
		 */
		ViewHolder viewHolder = null;
		BitmapUtils bitmapUtils;
		public MyAdapter(Context context, List<String> list) {
			super(context, list);
			bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.history_pdf);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.history_pdf);
		}

		@Override
		public View getItemView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_iv, null);

				// Cells are a third of the screen wide minus 10dp and a third plus 20dp tall; on a
				// 1080px screen the base for both is 360px.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						UtilVar.screenWidth/3
								- Util.dip2px(context, 10), UtilVar.screenWidth/3 + Util.dip2px(context, 20));
				convertView.setLayoutParams(params);

				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv_base);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.base_file_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String url = list.get(position);
			viewHolder.iv.setTag(position);
			final String fileName = nameList.get(position);

			// The file name label is always hidden.
			viewHolder.tv_name.setVisibility(View.GONE);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recorded before the signed check, so even unsigned taps replace the stored
					// id.
					fileId = fileIdList.get(position);
					boolean isSign=isSingList.get(position);
					//如果是已签名的pdf，则选在线浏览或者打开
					if(isSign){
						final List<String> list = new ArrayList<String>();
						list.add("在线浏览");
						list.add("下载并打开");
						// Kept in a field so the item listener can dismiss it; inside that
						// listener, position is the option index (0 online, 1 download), not the
						// grid position.
						selectDialog = Util.createSelectDialog(context,
								"选择打开方式", new TypeAdapter(context, list),
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										selectDialog.dismiss();
										if (position == 0) {//在线浏览
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri.parse(url);
											intent.setData(content_url);
											startActivity(intent);
										} else {
											//下载完成后用muPDF打开
											final Dialog downDialog = Util
													.createProgressDialog(context,
															"正在下载...");
											downDialog.show();
											HttpUtils httpUtils = new HttpUtils();
											// Entries with the same name share one local path, and
											// any existing file there is deleted before the
											// download.
											File file = new File(downPath
													+ fileName);
											if (file.exists()) {
												file.delete();
											}
											httpUtils.download(url,
													downPath + fileName, true,
													true,
													new RequestCallBack<File>() {
														@Override
														public void onFailure(
																HttpException error,
																String msg) {
															downDialog.dismiss();
															Toast.makeText(
																	context,
																	"下载失败",
																	2000).show();
														}

														@Override
														public void onSuccess(
																ResponseInfo<File> arg0) {
															// 文件下载成功
															downDialog
																	.dismiss();
															Intent intent = new Intent(
																	context,
																	MuPDFActivity.class);
															intent.putExtra(
																	"path",
																	arg0.result
																			.getAbsolutePath());
															// Started for a result so that the path
															// MuPDFActivity returns can be passed back through
															// onActivityResult.
															startActivityForResult(
																	intent,
																	TO_PDF);
														}

													});
										}
									}
								});
						selectDialog.show();
					}else{//不是签名的，直接浏览即可
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv_name;
		}
	}

	/**
	 * Renders each option string of the select dialog as a single text row.
	 */
	class TypeAdapter extends BaseListAdapter<String> {

		public TypeAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.base_item_tv, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv_base_item_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(list.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result is ignored; on success the returned "path" and the last tapped fileId
		// are forwarded, and this screen closes.
		if (requestCode == TO_PDF && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			intent.putExtra("path", data.getStringExtra("path"));
			intent.putExtra("fileId", fileId);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
