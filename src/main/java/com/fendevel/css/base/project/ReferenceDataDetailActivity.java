/*
 * Shows the second level of reference material: the entries under one parent, fetched with level
 * 2, the system and the parent_reference_id passed from ReferenceDataActivity. The parent's name
 * is shown as the title. Each entry maps to a PDF named after it under a fixed folder on external
 * storage. If that file exists, the row offers to open it in MuPDFActivity. Otherwise a dialog
 * offers to view the entry's URL in another app, or to download it to that path, refresh the list
 * and open the file. getReferenceFilePath builds the local path, and both the existence check and
 * the download use its result.
 */
package com.fendevel.css.base.project;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.bean.ReferenceDataInfo;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.XListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料参考的详情（二级）
 * 
 */
public class ReferenceDataDetailActivity extends BaseActivity {
	private XListView xlv_reference;
	private RelativeLayout rl_back;
	private ReferenceDataAdapter referenceDataAdapter;
	String system;
	String name;
	List<ReferenceDataInfo.ReferencesBean> list;
	/**
	 * Id of the entry tapped on the first-level screen; required by the level-2 query.
	 */
	String parent_reference_id;
	private TextView tv_title;
	/**
	 * Kept in a field so the dialog's own item listener can dismiss it.
	 */
	private Dialog selectDialog;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewLoad(R.layout.activity_reference_data,R.id.rl_top,R.id.xlv_reference);
		xlv_reference = (XListView)findViewById(R.id.xlv_reference);
		rl_back = (RelativeLayout)findViewById(R.id.rl_back);
		tv_title = (TextView)findViewById(R.id.tv_title);
		xlv_reference.setPullLoadEnable(false);
		xlv_reference.setPullRefreshEnable(false);
		// Must run before the title is set and before getDetail, since both read the extras it
		// stores.
		fetchIntent();
		tv_title.setText(name);
		getDetail();
		rl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				
			}
		});
		
		
}
	/**
	 * Builds <external storage>/dhyt/file/<referenceName>.pdf and returns null when that path
	 * cannot be resolved or resolves outside the folder. For example, "Manual" gives
	 * .../dhyt/file/Manual.pdf, while "../Manual" resolves to .../dhyt/Manual.pdf and yields null.
	 * The separator appended to the base stops a sibling such as .../dhyt/file2/ from passing the
	 * prefix test. Callers treat null as having no local file.
	 */
	private String getReferenceFilePath(String referenceName) {
		String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dhyt/file/";
		File baseDir = new File(basePath);
		String path = basePath + referenceName + ".pdf";
		try {
			String canonicalBase = baseDir.getCanonicalPath() + File.separator;
			if (!new File(path).getCanonicalPath().startsWith(canonicalBase)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return path;
	}
	private void fetchIntent(){
		Intent intent = getIntent();
		parent_reference_id = intent.getStringExtra("parent_reference_id");
		 system = intent.getStringExtra("system");
		 name = intent.getStringExtra("name");
	}
	private void  getDetail(){
		Util.createProgressDialog(context, null);
		SpUtils sp = SpUtils.getInstance(context);
		String token = sp.get("token", null);
		String url = ConstantUtils.getReferences;
		HttpUtils http = new HttpUtils();
		RequestParams par = new RequestParams();
		par.addHeader("Authorization", token);
		par.addQueryStringParameter("system", system);
		// Same endpoint as the first level; level 2 plus parent_reference_id narrows the result to
		// the children of the tapped entry.
		par.addQueryStringParameter("level", "2");
		par.addQueryStringParameter("parent_reference_id", parent_reference_id);
		http.send(HttpRequest.HttpMethod.GET, url, par, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure is only logged; the list and the load state are left unchanged.
				UtilLog.e("tag", "返回错误" + arg1);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					String str = json.getString("errcode");
					String msg = json.getString("msg");
					// Other errcodes leave the list unchanged and make no load-state call.
					if (str.equals("200")) {
						ReferenceDataInfo referenveDataInfo = JsonUtils
								.ToGson(msg, ReferenceDataInfo.class);
						list = referenveDataInfo.getReferences();
						if(list != null && list.size() > 0){
						referenceDataAdapter = new ReferenceDataAdapter(list);
						xlv_reference.setAdapter(referenceDataAdapter);
						loadSuccess();
						}else{
							loadNoData();
						}
					
					} 

				} catch (JSONException e) {

					e.printStackTrace();
					loadNoData();
				}

			}
		});

	}

	
	/**
	 * 资料参考详情数据的adapter
	 * 
	 */
	class ReferenceDataAdapter extends BaseAdapter {
		private List<ReferenceDataInfo.ReferencesBean> news;

		public ReferenceDataAdapter(List<ReferenceDataInfo.ReferencesBean> news) {

			this.news = news;

		}

		@Override
		public int getCount() {

			return news.size();
		}

		@Override
		public Object getItem(int arg0) {

			return news.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_reference_data_detail, null);
				holder.tv_reference_data = (TextView) convertView
						.findViewById(R.id.tv_reference_data);
				holder.tv_reference_download = (TextView) convertView
						.findViewById(R.id.tv_reference_download);
				holder.iv_reference_download = (ImageView) convertView
						.findViewById(R.id.iv_reference_download);
				holder.ll_reference_data = (RelativeLayout) convertView
						.findViewById(R.id.ll_reference_data);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.tv_reference_data.setText(news.get(position).getName());
			// A final reference to this row's holder. The download callback refreshes the list so
			// the entry's row shows the open button once the file is saved.
			final ViewHolder finalHolder = holder;
			// Recomputed on every bind, so after notifyDataSetChanged a newly downloaded file
			// switches its row to the open button.
			final String fileName = getReferenceFilePath(news.get(position).getName());
			// Exactly one of the two controls is visible: the text opens the existing file, and
			// the image starts the choose-how-to-open dialog.
			if(fileName != null && Util.isFilePathExist(fileName)){
				holder.tv_reference_download.setVisibility(View.VISIBLE);
				holder.iv_reference_download.setVisibility(View.INVISIBLE);
			}else{
				holder.tv_reference_download.setVisibility(View.INVISIBLE);
				holder.iv_reference_download.setVisibility(View.VISIBLE);
			}
			// This text is shown only when a file was found at fileName, and its listener is
			// replaced on each bind, so it always opens the current row's file.
			holder.tv_reference_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MuPDFActivity.class);
					intent.putExtra("path", fileName);
					intent.putExtra("is_executer", "0");
					startActivity(intent);
				}
			});
			holder.iv_reference_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Option index 0 views online and index 1 downloads and opens; onItemClick
					// branches on that index.
					List<String> list = new ArrayList<>();
					list.add("在线浏览");
					list.add("下载并打开");
					selectDialog = Util.createSelectDialog(context, "选择打开方式", new TypeAdapter(context,list), new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int postion,long arg3) {
							selectDialog.dismiss();
							if(postion == 0){
								Intent intent = new Intent();
								// Hands the entry's URL to whichever app handles ACTION_VIEW;
								// nothing is saved locally on this path.
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(news.get(position).getUrl());
								intent.setData(content_url);
								startActivity(intent);
							}else{
								// A name rejected by getReferenceFilePath leaves no target path,
								// so the download is not started and the failure toast is shown.
								if (fileName == null) {
									Toast.makeText(context, "下载失败", 2000).show();
									return;
								}
								final Dialog downDialog = Util.createProgressDialog(context, "正在下载...");
								downDialog.show();
								HttpUtils httpUtils = new HttpUtils();
								// In xUtils download, true enables resuming a partial file at the
								// target, and false turns off renaming, so the file keeps the
								// exact path the existence check looks for.
								httpUtils.download(news.get(position).getUrl(), fileName, true, false, new RequestCallBack<File>() {
									@Override
									public void onFailure(HttpException arg0, String arg1) {
										downDialog.dismiss();
										
										Toast.makeText(context, "下载失败", 2000).show();
									}
									@Override
									public void onSuccess(ResponseInfo<File> arg0) {
										downDialog.dismiss();
										// Rebinding reruns the existence check, so this row now
										// shows the open button.
										ReferenceDataAdapter.this.notifyDataSetChanged();
										
										Intent intent = new Intent(context, MuPDFActivity.class);
										intent.putExtra("path", fileName);
										intent.putExtra("is_executer", "0");
										startActivity(intent);
									}
								});
							}
						}
					});
					selectDialog.show();
				}
			});
			return convertView;
		}
	}
	/**
	 * Row holder for the detail list; the two download fields are toggled per bind by the file
	 * check.
	 */
	static class ViewHolder {
		public TextView tv_reference_data;
		public RelativeLayout ll_reference_data;
		private TextView tv_reference_download;
		private ImageView iv_reference_download;
	}
	/**
	 * Renders each option string of the open-mode dialog into a base_item_tv row.
	 */
	class TypeAdapter extends BaseListAdapter<String>{

		public TypeAdapter(Context context, List<String> data) {
			super(context, data);
		}
		@SuppressLint("ViewHolder") @Override
		public View getItemView(int positon, View v, ViewGroup pv) {
			ViewHolder viewHolder;
			if(v == null){
				v =inflater.inflate(R.layout.base_item_tv, null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView)v.findViewById(R.id.tv_base_item_tv);
				v.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) v.getTag();
			}
			viewHolder.tv.setText(list.get(positon));
			return v;
		}
		/**
		 * Within TypeAdapter this nested class shadows the outer ViewHolder, so the casts in
		 * getItemView refer to it.
		 */
		class ViewHolder{
			TextView tv;
		}
	}
}
