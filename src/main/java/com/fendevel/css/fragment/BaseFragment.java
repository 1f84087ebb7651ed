/*
 * Gives each fragment a fixed lifecycle. onCreate stores the activity as both activity and
 * context, onCreateView returns initView(), and onActivityCreated calls initData() once the view
 * exists. Subclasses that call createViewLoad in initView get an overlay on one content view.
 * loadStart, loadSuccess, loadNoData and loadNonet drive that overlay, and its retry tap calls
 * onReloadClick.
 */
package com.fendevel.css.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fendevel.R;
import com.fendevel.css.view.LoadView;

/**
 * Fragment 基类：onCreateView 返回 initView()，视图建好后调用 initData()；
 * createViewLoad 给内容控件加上加载中/无数据/无网络的覆盖层。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity activity;
    protected Context context;
    /*是否第一次请求，第一次请求才显示整页的加载中*/
    protected boolean isFirst = true;

    /*加载状态覆盖层，放在内容控件的位置上*/
    private LoadView loadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields point at the same activity; they are set in onCreate, so they are null in
        // any code that runs earlier.
        activity = getActivity();
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs here, after onCreate, so activity and context are already set when
        // subclasses inflate their layout.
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
        // Inflated without a parent; the FrameLayout built here becomes the view that onCreateView
        // returns.
        View view = LayoutInflater.from(activity).inflate(layout, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // contentId is looked up inside the new root, so it must be an ID within layout.
        loadView = new LoadView(root.findViewById(contentId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
        return root;
    }

    /*正在加载*/
    public void loadStart() {
        // The null check lets subclasses that never call createViewLoad use these methods with no
        // effect.
        if (loadView != null) {
            loadView.loadStart();
        }
    }

    /*加载成功，显示内容*/
    public void loadSuccess() {
        if (loadView != null) {
            loadView.loadSuccess();
        }
    }

    /*暂无数据*/
    public void loadNoData() {
        if (loadView != null) {
            loadView.loadNoData();
        }
    }

    /*网络异常，显示重新加载*/
    public void loadNonet() {
        if (loadView != null) {
            loadView.loadNonet();
        }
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
