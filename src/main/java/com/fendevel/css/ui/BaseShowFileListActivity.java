/*
 * Shows a grid of files of one kind and opens the one the user taps; the kind comes from the
 * integer "type" extra, 0 for images through 7 for CAD. onCreate reads a list of URLs and an
 * optional list of names from the intent, pairs them by index into MyFile entries and hands them
 * to MyAdapter. MyAdapter draws either a thumbnail or a fixed icon for each cell and attaches a
 * click handler that branches on the same type. Images open a full-screen viewer, video and audio
 * go to system viewers, and word, PDF and spreadsheet files are downloaded before being opened.
 * Templates open in the in-app web view, and any other type is passed to the system as a plain
 * view request.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.utils.UtilVar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseShowFileListActivity extends BaseActivity {

	/**
	 * Kind of file shown. It stays -1 when the intent has no "type" extra; then no title is set,
	 * cells get no icon and taps fall to the generic view branch.
	 */
	private int type=-1;
	private GridView gv;
	/**
	 * Parallel to nameList by index: entry i of each list describes the same file.
	 */
	private ArrayList<String> urlList;
	private ArrayList<String> nameList;
	private String downPath;
	private ProgressDialog progressDialog;
	private boolean isSign=false;
	/** 文件集合 */
	private List<MyFile> fileList = new ArrayList<BaseShowFileListActivity.MyFile>();
	
	private final int TO_PDF=0;
	private Dialog selectDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitle(R.layout.base_img_show);
		
		// fetchIntent must run first because bindViews and initDatas read the fields it fills.
		// bindViews must run before initDatas, which sets the adapter on gv.
		fetchIntent();
		bindViews();
		initDatas();
	}
	private void fetchIntent() {
		Intent intent=getIntent();
		type=intent.getIntExtra("type", -1);
		urlList=intent.getStringArrayListExtra("urlList");
		nameList=intent.getStringArrayListExtra("nameList");
		isSign=intent.getBooleanExtra("isSign", false);
	}
	private void bindViews(){
		gv=(GridView) findViewById(R.id.gv_base_img_show);
		
	}
	
	private void initDatas() {
		
        WindowManager wm = getWindowManager(); 
        // MyAdapter reads this width to size each grid cell, so it is stored before the adapter is
        // set.
        UtilVar.screenWidth=wm.getDefaultDisplay().getWidth();
        UtilVar.screenHeight=wm.getDefaultDisplay().getHeight(); 
        
		// A type outside 0..7 matches no case and leaves the title as it was.
		switch (type) {
		case 0:
			setBaseTitle("图片展示");
			break;
		case 1:
			setBaseTitle("视频展示");
			break;
		case 2:
			setBaseTitle("音频展示");
			break;
		case 3:
			setBaseTitle("word展示");
			break;
		case 4:
			setBaseTitle("pdf展示");
			break;
		case 5:
			setBaseTitle("电子表格展示");
			break;
		case 6:
			setBaseTitle("模板展示");
			break;
		case 7:
			setBaseTitle("Cad展示");
			break;
		}
		// urlList must be present in the intent, because its size alone decides how many cells the
		// grid has.
		int size=urlList.size();
		for (int i = 0; i < size; i++) {
			MyFile myFile=new MyFile();
			myFile.url=urlList.get(i);
			// Names are optional. When the list is absent or empty, name stays null and the cell
			// hides its label.
			if(nameList!=null&&nameList.size()>0){
				myFile.name=nameList.get(i);
			}
			fileList.add(myFile);
		}
		gv.setAdapter(new MyAdapter(context, fileList));
		// mkdirs also creates any missing parent folders; the call is skipped when the folder
		// already exists.
		downPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/dhyt/file/";
		File file=new File(downPath);
		if(!file.exists()){
			file.mkdirs();
		}
		progressDialog=new ProgressDialog(context);
		progressDialog.setMessage("正在下载...");
	}
	/**
	 * One grid entry, holding a file URL and an optional display name.
	 */
	class MyFile implements Serializable{
		String name;
		String url;
	}
	/**
	 * Shows a list of strings as single text rows, reusing each inflated row through the holder
	 * stored in its tag.
	 */
	class TypeAdapter extends BaseListAdapter<String>{
		public TypeAdapter(Context context, List<String> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.base_item_tv, null);
				viewHolder=new ViewHolder();
				viewHolder.tv=(TextView) convertView.findViewById(R.id.tv_base_item_tv);
				convertView.setTag(viewHolder);
			} else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(list.get(position));
			
			return convertView;
		}
		class ViewHolder{
			TextView tv;
			
		}
		

	}
	class MyAdapter extends BaseListAdapter<MyFile>{
		public MyAdapter(Context context, List<MyFile> list) {
			super(context, list);
			bitmapUtils = new BitmapUtils(context);
			// Chooses the placeholder shown while BitmapUtils loads. Only images (type 0) also get
			// a failure picture, since the other types show fixed icons anyway.
			switch (type) {
			case 0:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_jpg);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
				break;
			case 1:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_wav);
				break;
			case 2:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_mp3);
				break;
			case 3:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_doc);
				break;
			case 4:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_pdf);
				break;
			case 5:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_xls);
				break;
			case 6:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_html);
				break;
			case 7:
				bitmapUtils.configDefaultLoadingImage(R.drawable.history_cad);
				break;
			}
		}
		BitmapUtils bitmapUtils;
		/**
		 * Shared across calls and reassigned on every getItemView, so it only ever refers to the
		 * row being bound.
		 */
		ViewHolder viewHolder=null;
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView=inflater.inflate(R.layout.base_iv, null);
				// Cells are a quarter of the screen wide, less 10dp, and taller in a 4:3 ratio.
				// For example, with a width of 1080 and dip2px giving 30 and 60: the width is
				// 270-30=240 and the height is (270+60)*4/3=440.
				AbsListView.LayoutParams params=new AbsListView.LayoutParams(UtilVar.screenWidth/4-Util.dip2px(context, 10), (UtilVar.screenWidth/4+Util.dip2px(context, 20))*4/3);
				convertView.setLayoutParams(params);
				viewHolder=new ViewHolder();
				viewHolder.iv=(ImageView) convertView.findViewById(R.id.iv_base);
				viewHolder.tv_name=(TextView) convertView.findViewById(R.id.base_file_name);
				convertView.setTag(viewHolder);
			} else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			
			final MyFile file=list.get(position);
			viewHolder.iv.setTag(position);
			
			final String path=file.url;
			String fileName=file.name;
			// INVISIBLE rather than GONE keeps the label's space, so cells with and without names
			// line up.
			if(StringUtil.isNullOrEmpty(fileName)){
				viewHolder.tv_name.setVisibility(View.INVISIBLE);
			} else{
				viewHolder.tv_name.setVisibility(View.VISIBLE);
				viewHolder.tv_name.setText(fileName);
			}
			//图片形式
			switch (type) {
			case 0:
				if(path.startsWith("http")){
					bitmapUtils.display(viewHolder.iv, path);
				}else{
					ImageLoader.getInstance().displayImage("file://"+path, viewHolder.iv);
				}
				break;
			case 1:
				viewHolder.iv.setImageResource(R.drawable.history_wav);
				break;
			case 2:
				viewHolder.iv.setImageResource(R.drawable.history_mp3);
				break;
			case 3:
				viewHolder.iv.setImageResource(R.drawable.history_doc);
				break;
			case 4:
				viewHolder.iv.setImageResource(R.drawable.history_pdf);
				break;
			case 5:
				viewHolder.iv.setImageResource(R.drawable.history_xls);
				break;
			case 6:
				viewHolder.iv.setImageResource(R.drawable.history_html);
				break;
			case 7:
				viewHolder.iv.setImageResource(R.drawable.history_cad);
				break;
			}
			// A new listener is set on every bind so it captures this row's path and position;
			// recycled views would otherwise open the file of an earlier row.
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(type==0){
						Intent imgintent=new Intent(context,PicFullScreenShowActivity .class);
						Bundle imgBundle=new Bundle();
						// The whole URL list is passed so the viewer can page through every image,
						// starting at the tapped one.
						imgBundle.putSerializable("imgPath", urlList);
						imgBundle.putInt("startIndex", position);
						UtilLog.e("tag", "点击的位置"+position);
						imgintent.putExtras(imgBundle);
						startActivity(imgintent);
					} else if(type==1){
						Intent intent=new Intent(Intent.ACTION_VIEW);
					    Uri uri = Uri.parse(path);
					    intent.setDataAndType(uri, "video/*");
					    startActivity(intent);
					} else if(type==2){
						Intent intent=new Intent(Intent.ACTION_VIEW);
					    Uri uri = Uri.parse(path);
					    intent.setDataAndType(uri, "audio/MP3");
					    startActivity(intent);
					} else if(type==3||type==4||type==5){
						//使用xutils下载
						HttpUtils httpUtils = new HttpUtils();
						File parentPath = new File(UtilVar.FILE_PARENT_PATH);
						if (!parentPath.exists()) {
							parentPath.mkdirs();
						}
						// This local downPath is the target under FILE_PARENT_PATH, named by
						// StringUtil.getHtmlName. It is not the downPath field set in initDatas.
						final String downPath = UtilVar.FILE_PARENT_PATH+"/"+StringUtil.getHtmlName(path);
						final Dialog dialog = Util.createProgressDialog(context, "正在下载...");
						dialog.show();
						// In xUtils, the two flags are autoResume=true, which continues a partial
						// file, and autoRename=false, which keeps the target name so the success
						// handler can open downPath.
						httpUtils.download(path, downPath, true, false, new RequestCallBack<File>() {
							
							@Override
							public void onStart() {
								
							}
							
							@Override
							public void onLoading(long total, long current, boolean isUploading) {
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								// The dialog is dismissed on both failure and success, so it never
								// stays on screen after the request ends.
								dialog.dismiss();
								ToastUtils.shortgmsg(context,context.getResources().getString(R.string.net_error));
							}
							
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								dialog.dismiss();
								//打开文档
								if(type==3){ //word的
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									// NEW_TASK lets the external viewer open from this callback as
									// a separate task.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri = Uri.fromFile(new File(downPath));
									intent.setDataAndType(uri, "application/msword");
									startActivity(intent);
									
								} else if(type==5){ //excel的
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri = Uri.fromFile(new File(downPath));
									intent.setDataAndType(uri, "application/vnd.ms-excel");
									startActivity(intent);
								} else if(type == 4) { 
									// PDFs open in the bundled MuPDF viewer, which is given the
									// local path rather than a URI.
									Intent intent = new Intent(context, MuPDFActivity.class);
									intent.putExtra("is_executer", "0");
									intent.putExtra("path", downPath);
									startActivity(intent);
								}
							}
						});
					} else if(type==7){
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(path);
						intent.setData(content_url);
						startActivity(intent);
					} else if(type==6){
						Intent intent = new Intent(context, BaseShowWebViewActivity.class);
						intent.putExtra("url", path);
						intent.putExtra("title", "网页浏览");
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(path);
						intent.setData(content_url);
						startActivity(intent);
					}
				}
			});
			
			return convertView;
		}
		class ViewHolder{
			/**图片*/
			ImageView iv;
			
			TextView tv_name;
			
		}
		

	}
}
