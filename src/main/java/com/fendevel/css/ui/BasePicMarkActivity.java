/*
 * Lets the user mark up the image given by the "path" extra on a DrawPanelView, then saves the
 * result off the main thread and returns the saved paths as "picPathList" with RESULT_OK.
 * ButterKnife binds the back, finish and top views, and initView looks up the panel and the tool
 * buttons. Both must run before the image path is set and the listeners are attached. Each shape
 * or eraser button sets the panel's public dt field, while undo and clear call the panel directly.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendevel.R;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.DrawPanelView;

import java.io.Serializable;
import java.util.List;

public class BasePicMarkActivity extends BaseActivity {

	private DrawPanelView csDrawPanel;// View组件

	private Button yuan, xian, zhixian, juxing, sanjiao, chexiao, xiangpi,
		qingkong;
	@BindView(R.id.rl_back)
	RelativeLayout rlBack;
	@BindView(R.id.tv_finish)
	TextView tvFinish;
	@BindView(R.id.view_top)
	View viewTop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.draw_main);// 加载指定的布局文件
		ButterKnife.bind(this);
		// On API 21 and above the status bar is made transparent, and viewTop is shown exactly in
		// that case.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			viewTop.setVisibility(View.VISIBLE);
		}else{
			viewTop.setVisibility(View.GONE);
		}
		initView();// 初始化界面组件
		String picPath = getIntent().getStringExtra("path");
		// Must follow initView, since csDrawPanel is null until it is looked up.
		csDrawPanel.setImageBackPath(picPath);
		initListener();// 初始化监听器

	}

	public void initView() {
		csDrawPanel = (DrawPanelView) findViewById(R.id.draw_panel_view);
		yuan = (Button) findViewById(R.id.yuan);
		zhixian = (Button) findViewById(R.id.zhixian);
		xian = (Button) findViewById(R.id.xian);
		juxing = (Button) findViewById(R.id.juxing);
		sanjiao = (Button) findViewById(R.id.sanjiao);
		chexiao = (Button) findViewById(R.id.chexiao);
		xiangpi = (Button) findViewById(R.id.xiangpi);
		qingkong = (Button) findViewById(R.id.qingkong);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rl_back:
				finish();
				break;
			case R.id.tv_finish:
				// An empty panel gives a toast and no save.
				if (csDrawPanel.isEmpty()) {
					Toast.makeText(context, "当前没有要标记的内容", 2000).show();
					return;
				}
				final Dialog dialog = Util.createProgressDialog(context,
					"正在保存...");
				dialog.show();
				// saveBitmap runs on a worker thread, and the dialog is dismissed on the main
				// thread in onPostExecute.
				new AsyncTask<Void, Void, List<String>>() {
					@Override
					protected List<String> doInBackground(Void... params) {
						return csDrawPanel.saveBitmap();
					}

					@Override
					protected void onPostExecute(List<String> result) {
						dialog.dismiss();
						// A null or empty list leaves the activity open with no message.
						if (result != null && result.size() > 0) {
							Intent intent = new Intent();
							// The cast requires the returned list to implement Serializable, or it
							// throws ClassCastException.
							intent.putExtra("picPathList", (Serializable) result);
							setResult(RESULT_OK, intent);
							finish();
						}
						super.onPostExecute(result);
					}
				}.execute();
				break;
			default:
				break;
		}
	}

	public void initListener() {
		// Only back and finish go through onClick; each tool button has its own listener.
		rlBack.setOnClickListener(this);
		tvFinish.setOnClickListener(this);
		yuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.dt = DrawPanelView.drawtype.yuan;// 设置绘图类型是画圆
				Log.v("sssssss", "ssssssssss");
			}
		});

		zhixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.dt = DrawPanelView.drawtype.zhixian;// 设置绘图类型是画直线

			}
		});

		xian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.dt = DrawPanelView.drawtype.xian;// 设置绘图类型是画线
			}
		});

		juxing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.dt = DrawPanelView.drawtype.juxing;// 设置绘图类型是画矩形

			}
		});

		sanjiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Triangle mode asks the user to tap three points.
				csDrawPanel.dt = DrawPanelView.drawtype.sanjiao;// 设置绘图类型是画三角形
				Toast.makeText(BasePicMarkActivity.this,
					"请开始点击，确定3个点！", Toast.LENGTH_SHORT).show();
			}
		});

		xiangpi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.dt = DrawPanelView.drawtype.xiangpi;// 设置绘图类型是画橡皮

			}
		});

		chexiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.undo();// 撤销上一步操作
			}
		});

		qingkong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				csDrawPanel.clearAll();// 清除所有操作
			}
		});
	}
}
