/*
 * Hosts a two-page project view: a map fragment and a second tab fragment, each given the pager,
 * shown through a fragment pager adapter starting on the map page.
 */
package com.fendevel.css.base.details;

import android.support.v4.app.Fragment;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fendevel.R;
import com.fendevel.css.adapter.ContentFragmentPagerAdapter;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.ui.projectfragment.ProjectFragmentMap;
import com.fendevel.css.ui.projectfragment.TabFragment2;
import com.fendevel.css.view.Content_NoSccrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class ProjectPager extends BaseFragment {

    private List<Fragment> list;
    @ViewInject(R.id.vp_viewPager)
    private Content_NoSccrollViewPager vp_viewPager;

    @Override
    public View initView() {
        View view = View.inflate(activity, R.layout.project_det, null);

        ViewUtils.inject(this, view);


        list = new ArrayList<Fragment>();
        Fragment fragment1 = new ProjectFragmentMap(vp_viewPager);
        Fragment fragment2 = new TabFragment2(vp_viewPager);
        list.add(fragment1);
        list.add(fragment2);

        // The child fragment manager is used because the pages are nested inside this fragment.
        vp_viewPager.setAdapter(new ContentFragmentPagerAdapter(getChildFragmentManager(), list));
        // A limit of 2 keeps both pages alive when the user switches between them.
        vp_viewPager.setOffscreenPageLimit(2);
        vp_viewPager.setCurrentItem(0);

        return view;
    }

}
