/*
 * Lets the user draw a signature on a TuYaView, pick its colour and stroke width, then save it to
 * a file and upload it as a multipart POST. onCreate loads the stored token, binds the views,
 * wires the listeners and sets the initial paint, and every upload later reads that token. Two
 * controls lead to the same save-and-upload step: the title bar's second right button and
 * iv_submit. Two others both call redo on the canvas: the first right button and rl_delete. When
 * the response has errcode "200", its msg is parsed into a Signature, saved in preferences, and
 * this screen is replaced by LookAutographNetActivity.
 */
package com.fendevel.css.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.view.TuYaView;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AutographNetActivity extends BaseActivity {

	private TextView tv_redo;
	private RelativeLayout rl_delete;
	private ImageView iv_redo;
	private ImageView iv_result;
	private ImageView iv_grey;
	private ImageView iv_red;
	private ImageView iv_blue;
	private ImageView iv_black;
	private ImageView iv_delete;
	private SeekBar sb_width;
	private ImageView iv_add;
	private TuYaView ty_content;
	private ImageView iv_submit;
	// 上传签名需要的材料
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_autograph_net);
		setBaseTitle("签名");

		// fetchIntent must run before any upload can set the header, and bindViews must run before
		// bindListener and initData because both dereference the view fields.
		fetchIntent();
		bindViews();
		bindListener();
		initData();
	}

	private void initData() {
		// The canvas starts with gray paint, but iv_result only gets a preview colour once a
		// swatch is clicked.
		ty_content.setPaintColor(getResources().getColor(R.color.paint_gray));
		setRight1Text("清除");
		setRight2Text("确定");
	}

	private void bindListener() {
		iv_submit.setOnClickListener(this);
		rl_delete.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_delete.setOnClickListener(this);

		iv_grey.setOnClickListener(this);
		iv_red.setOnClickListener(this);
		iv_blue.setOnClickListener(this);
		iv_black.setOnClickListener(this);

		sb_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Stroke width is the raw progress value, so progress 0 gives width 0.
				ty_content.setPaintWidth(progress);
			}
		});

	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// Labelled 清除 in initData; it does the same as rl_delete.
		ty_content.redo();
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		// Saves the drawing under the name "myauth" and uploads the returned path; iv_submit does
		// the same.
		String path = ty_content.saveToSDCard("myauth");
		updateUserSignature(path);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_add:
				// The seek bar is not moved, so the width is always progress + 1: with progress 5,
				// repeated clicks each set width 6.
				ty_content.setPaintWidth(sb_width.getProgress() + 1);
				break;
			case R.id.iv_grey:
				// Each swatch sets both the paint colour and the iv_result background, so the
				// preview tracks the ink.
				ty_content.setPaintColor(getResources().getColor(
					R.color.paint_gray));
				iv_result.setBackgroundColor(getResources().getColor(
					R.color.paint_gray));
				break;
			case R.id.iv_red:
				ty_content.setPaintColor(getResources().getColor(
					R.color.paint_red));
				iv_result.setBackgroundColor(getResources().getColor(
					R.color.paint_red));
				break;
			case R.id.iv_blue:
				ty_content.setPaintColor(getResources().getColor(
					R.color.paint_blue));
				iv_result.setBackgroundColor(getResources().getColor(
					R.color.paint_blue));
				break;
			case R.id.iv_black:
				ty_content.setPaintColor(getResources().getColor(
					R.color.paint_black));
				iv_result.setBackgroundColor(getResources().getColor(
					R.color.paint_black));
				break;
			case R.id.iv_delete:
				// Mirrors iv_add with progress - 1, so progress 0 passes -1 to the canvas.
				ty_content.setPaintWidth(sb_width.getProgress() - 1);
				break;
			case R.id.iv_submit:
				String path = ty_content.saveToSDCard("myauth");
				updateUserSignature(path);

				break;
			case R.id.rl_delete:
				ty_content.redo();
				break;
			default:
				break;
		}
	}

	/**
	 * The progress dialog is shown before sending and dismissed in both callbacks before anything
	 * else runs.
	 */
	protected void updateUserSignature(String path) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addBodyParameter("file", new File(path));
		final Dialog dialog = Util.createProgressDialog(context, "正在上传...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserSignature,
			params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.i("updateUserSignature", msg.toString());
					dialog.dismiss();
					ToastUtils.imgmsg(context, "上传失败", false);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					Log.i("updateUserSignature", response.result.toString());
					dialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						// A missing key throws JSONException, which is only printed, so the user
						// sees no toast in that case.
						String errcode = jsonObject.getString("errcode");
						String msg = jsonObject.getString("msg");
						// getString coerces a numeric 200 in the JSON to "200" as well, so both
						// forms pass.
						if (errcode.equals("200")) {
							ToastUtils.imgmsg(context, "上传成功", true);
							// msg carries a JSON string that is mapped onto Signature.
							Signature signature = JsonUtils.ToGson(msg,
								Signature.class);
							SpUtils.getInstance(context).save(SpUtils.SIGNATURE,
								signature);
							Intent intent = new Intent(context,
								LookAutographNetActivity.class);
							startActivity(intent);
							// Finishing means Back from the viewer does not return to the drawing
							// screen.
							finish();
						} else {
							ToastUtils.imgmsg(context, "上传失败", false);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
	}

	/**
	 * Serializable holder for the one signature field of the server reply, which lets it be passed
	 * to SpUtils.save.
	 */
	public class Signature implements Serializable {
		public String signature;
	}

	private void bindViews() {
		iv_result = (ImageView) findViewById(R.id.iv_result);
		iv_grey = (ImageView) findViewById(R.id.iv_grey);
		iv_red = (ImageView) findViewById(R.id.iv_red);
		iv_blue = (ImageView) findViewById(R.id.iv_blue);
		iv_black = (ImageView) findViewById(R.id.iv_black);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		sb_width = (SeekBar) findViewById(R.id.sb_width);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		ty_content = (TuYaView) findViewById(R.id.ty_content);
		iv_submit = (ImageView) findViewById(R.id.iv_submit);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		tv_redo = (TextView) findViewById(R.id.tv_redo);
		iv_redo = (ImageView) findViewById(R.id.iv_redo);
	}

	private void fetchIntent() {
		// Reads from shared preferences, not from the launching intent.
		token = SpUtils.getInstance(context).get("token", null);
	}

}
