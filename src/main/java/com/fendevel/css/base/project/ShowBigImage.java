/*
 * Shows one image full screen in a PhotoView, taking its location from the "url" extra. Web
 * addresses load through xUtils BitmapUtils, which shows a fallback drawable on failure. Anything
 * else is treated as a local path for Universal Image Loader.
 */
package com.fendevel.css.base.project;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendevel.R;
import com.fendevel.css.view.PhotoView;

public class ShowBigImage extends Activity{
	@ViewInject(R.id.image)
	PhotoView image;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ButterKnife.bind(this);
		ViewUtils.inject(this, this);

		String url = getIntent().getStringExtra("url");
		if (url.startsWith("http")) {
			bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
			bitmapUtils.display(image, url);
		} else {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("file://" + url, image);
		}

	}

}
