/*
 * Builds one stretched ImageView per drawable in GUIDE_IMAGES into views, and the inner adapter
 * serves those views to the ViewPager. A page listener toggles the start button. Clicking the
 * button opens Login and finishes this screen, so Back does not return to it.
 */
package com.fendevel.css.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fendevel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：几张引导图，最后一页点"立即体验"进入登录界面
 */
public class Guide extends Activity {

    /**
     * Array order is page order; the last entry is the page that reveals the start button.
     */
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private ViewPager vp_guide;
    private Button btn_guide_start;
    /**
     * Filled once in onCreate. The adapter reuses these instances, adding and removing the same
     * view as pages scroll in and out.
     */
    private List<ImageView> views = new ArrayList<ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        btn_guide_start = (Button) findViewById(R.id.btn_guide_start);

        for (int resId : GUIDE_IMAGES) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(resId);
            views.add(iv);
        }
        vp_guide.setAdapter(new GuideAdapter());
        // This listener is the only place that changes the button, so before the first page
        // selection the button keeps the visibility set in the layout.
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只有最后一页显示进入按钮
                btn_guide_start.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btn_guide_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Guide.this, Login.class));
                finish();
            }
        });
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, so an identity check matches a view
            // to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // destroyItem removes this cached view before it can be added again, so the view never
            // has two parents.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
