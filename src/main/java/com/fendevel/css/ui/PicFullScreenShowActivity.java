/*
 * Reads a path list and a start index from the extras. Each page gets a PhotoView that BitmapUtils
 * fills with the image. A 1-based position label follows the pager: it is set directly for the
 * start page and then updated by the page listener on every change.
 */
package com.fendevel.css.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fendevel.R;
import com.fendevel.css.view.PhotoView;

import java.util.List;

/**
 * 全屏查看图片: imgPath 为图片地址列表(网络地址或本地路径), startIndex 为开始显示的位置, 左右滑动切换, 双指缩放
 */
public class PicFullScreenShowActivity extends Activity {
    private ViewPager vp_pic;
    private TextView tv_index;
    private List<String> imgPath;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_full_screen_show);
        vp_pic = (ViewPager) findViewById(R.id.vp_pic_full_screen_show);
        tv_index = (TextView) findViewById(R.id.tv_index_pic_full_screen_show);

        Bundle bundle = getIntent().getExtras();
        imgPath = (List<String>) bundle.getSerializable("imgPath");
        // Starts at the first image when no startIndex is given.
        int startIndex = bundle.getInt("startIndex", 0);

        bitmapUtils = new BitmapUtils(getApplicationContext());
        // Any image that fails to load shows the notpivture drawable instead.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);

        vp_pic.setAdapter(new PicAdapter());
        vp_pic.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        vp_pic.setCurrentItem(startIndex);
        // Set directly because the listener only reports page changes; startIndex 2 of 5 images
        // shows "3/5".
        showIndex(startIndex);
    }

    private void showIndex(int position) {
        tv_index.setText((position + 1) + "/" + imgPath.size());
    }

    class PicAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgPath == null ? 0 : imgPath.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is built on each instantiation and dropped in destroyItem, so
            // scrolling back requests the image from BitmapUtils again.
            PhotoView photoView = new PhotoView(PicFullScreenShowActivity.this);
            bitmapUtils.display(photoView, imgPath.get(position));
            // Added at full size so the zoomable view fills the page.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
