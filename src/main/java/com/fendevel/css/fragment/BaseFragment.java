package com.fendevel.css.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fendevel.R;

/**
 * Fragment 基类：onCreateView 返回 initView()，视图建好后调用 initData()；
 * createViewLoad 给内容控件加上加载中/无数据/无网络的覆盖层。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    protected Context context;
    /*是否第一次请求，第一次请求才显示整页的加载中*/
    protected boolean isFirst = true;

    private View view_content;
    private View view_load;
    private View ll_base_loading;
    private View ll_base_nodata;
    private View ll_base_nonet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /*创建界面*/
    public abstract View initView();

    /*界面创建后加载数据*/
    public void initData() {
    }

    /**
     * 加载布局，并给 contentId 对应的控件加上加载状态覆盖层。topId 是页面自己的顶部栏，不被覆盖。
     */
    public View createViewLoad(int layout, int topId, int contentId) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view_content = root.findViewById(contentId);
        view_load = LayoutInflater.from(activity).inflate(R.layout.base_load, null);
        ll_base_loading = view_load.findViewById(R.id.ll_base_loading);
        ll_base_nodata = view_load.findViewById(R.id.ll_base_nodata);
        ll_base_nonet = view_load.findViewById(R.id.ll_base_nonet);
        view_load.findViewById(R.id.btn_base_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
        // 覆盖层插在内容控件之后，布局参数相同；显示覆盖层时内容控件隐藏
        ViewGroup parent = (ViewGroup) view_content.getParent();
        parent.addView(view_load, parent.indexOfChild(view_content) + 1, copyParams(view_content.getLayoutParams()));
        view_load.setVisibility(View.GONE);
        return root;
    }

    private static ViewGroup.LayoutParams copyParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new ViewGroup.LayoutParams(lp);
    }

    private void showLoad(View state) {
        if (view_load == null) {
            return;
        }
        if (state == null) {
            view_load.setVisibility(View.GONE);
            view_content.setVisibility(View.VISIBLE);
            return;
        }
        ll_base_loading.setVisibility(state == ll_base_loading ? View.VISIBLE : View.GONE);
        ll_base_nodata.setVisibility(state == ll_base_nodata ? View.VISIBLE : View.GONE);
        ll_base_nonet.setVisibility(state == ll_base_nonet ? View.VISIBLE : View.GONE);
        view_content.setVisibility(View.GONE);
        view_load.setVisibility(View.VISIBLE);
    }

    /*正在加载*/
    public void loadStart() {
        showLoad(ll_base_loading);
    }

    /*加载成功，显示内容*/
    public void loadSuccess() {
        showLoad(null);
    }

    /*暂无数据*/
    public void loadNoData() {
        showLoad(ll_base_nodata);
    }

    /*网络异常，显示重新加载*/
    public void loadNonet() {
        showLoad(ll_base_nonet);
    }

    /*无网络时点击重新加载*/
    public void onReloadClick() {
    }

    /**
     * 子类 setOnClickListener(this) 后重写，并调用 super.onClick(v)
     */
    @Override
    public void onClick(View v) {
    }
}
