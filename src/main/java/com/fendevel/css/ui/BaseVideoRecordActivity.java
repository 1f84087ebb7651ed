/*
 * Records an MP4 clip with the camera and microphone, previewed on a SurfaceView, and returns the
 * file path to the caller. The start button opens the camera, configures a MediaRecorder, writes
 * to a timestamped file under external storage, and starts a visible timer. The stop button stops
 * and releases both devices, then returns the path with RESULT_OK and finishes. The surface
 * callbacks keep mSurfaceHolder current, and start() reads it, so recording can only begin once
 * the surface exists. onDestroy releases whatever is still held.
 */
package com.fendevel.css.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.fendevel.R;
import com.fendevel.css.utils.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录像类
 * 
 */
@SuppressWarnings("deprecation")
public class BaseVideoRecordActivity extends BaseActivity implements
		View.OnClickListener, SurfaceHolder.Callback {
	private static final String TAG = "medaiRecord";
	/**
	 * Null while idle. start() and stop() use this to tell whether a recording is running.
	 */
	private MediaRecorder mRecorder = null;
	/** 录像保存的路径 **/
	private String filePath;
	/** 停止录像按钮 **/
	private Button mStop_bt;
	/** 录像按钮 **/
	private Button mStart_bt;
	/** 预览 **/
	private SurfaceView mSurfaceview = null;
	/**
	 * Set by the surface callbacks and cleared when the surface is destroyed; start() needs it for
	 * the preview surface.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private Camera mCamera;
	/** 录像时间 **/
	private Chronometer chronometer;
	/** 文件前缀 **/
	private String prefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_vidio_record);
		setBaseTitle("录像");
		prefix = getIntent().getStringExtra("prefix");
		// A missing or empty prefix defaults to "2_". For example, a time of 1000 ms gives
		// 2_1000.mp4.
		if (StringUtil.isNullOrEmpty(prefix)) {
			prefix = "2_";
		}
		mStart_bt = (Button) findViewById(R.id.start_bt);
		mStop_bt = (Button) findViewById(R.id.stop_bt);
		chronometer = (Chronometer) findViewById(R.id.chronometer);

		chronometer.setVisibility(View.GONE);

		mStart_bt.setOnClickListener(this);
		mStop_bt.setOnClickListener(this);
		mSurfaceview = (SurfaceView) findViewById(R.id.surfaceView1);
		SurfaceHolder holder = mSurfaceview.getHolder();
		holder.addCallback(this);
		// Older platforms need the push-buffers type for a camera preview surface; newer ones set
		// it automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start_bt:
			start();
			chronometer.setVisibility(View.VISIBLE);
			// The base is the current elapsed-realtime, so the timer reads zero at this click.
			chronometer.setBase(SystemClock.elapsedRealtime());
			chronometer.start();
			break;
		case R.id.stop_bt:
			chronometer.stop();
			stop();
			break;
		}
	}

	private void stop() {
		// Does nothing unless a recording is running. The recorder is stopped and freed before the
		// camera, because the recorder is using the camera.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			Intent intent = new Intent();
			intent.putExtra("filePath", filePath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Called when prepare fails and from onDestroy. The null checks let repeated calls do nothing,
	 * and after stop() both fields are already null.
	 */
	private void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onDestroy() {
		releaseRecorder();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void start() {
		if (mRecorder != null) {
			// A second start click while recording only logs and leaves the running recorder
			// alone.
			Log.e(TAG, "starting");
		} else {
			mRecorder = new MediaRecorder();
			mCamera = Camera.open();
			Camera.Parameters params = mCamera.getParameters();
			// Rotates only the on-screen preview by 90 degrees. The camera must then be unlocked
			// before setCamera so the recorder can take it over.
			mCamera.setDisplayOrientation(90);
			mCamera.setParameters(params);
			mCamera.stopPreview();
			mCamera.unlock();
			mRecorder.setCamera(mCamera);
			// MediaRecorder requires sources to be set before the output format, and encoders
			// after it. Reordering these calls throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mRecorder.setVideoSize(1280, 720);
			mRecorder.setVideoFrameRate(30);
			// Produces 1280x720 video at 30 fps and 4,096,000 bit/s, which is 512,000 bytes per
			// second or about 30.7 MB of video per minute.
			mRecorder.setVideoEncodingBitRate(4096000);
			mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			String vidioPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/dhyt/vidio";
			File vidioFile = new File(vidioPath);
			if (!vidioFile.exists()) {
				// mkdirs creates both dhyt and vidio if they are absent.
				vidioFile.mkdirs();
			}
			filePath = vidioPath + "/" + prefix + System.currentTimeMillis()
					+ ".mp4";
			mRecorder.setOutputFile(filePath);
			try {
				// On failure both devices are released and mRecorder is null again, so the next
				// start click retries from scratch.
				mRecorder.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				releaseRecorder();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				releaseRecorder();
				return;
			}
			mRecorder.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder keeps later code from using a dead surface.
		mSurfaceview = null;
		mSurfaceHolder = null;
	}
}
