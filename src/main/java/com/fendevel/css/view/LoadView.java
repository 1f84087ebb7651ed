/*
 * Puts an overlay with loading, no-data and no-network panels next to a content view in its
 * parent. show keeps exactly one of the two visible: the content, or the overlay with a single
 * panel shown.
 */
package com.fendevel.css.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;

/**
 * 加载中/无数据/无网络的覆盖层 (base_load)，插在内容控件之后，布局参数相同；显示覆盖层时内容控件隐藏。
 * BaseActivity 和 BaseFragment 共用。
 */
public class LoadView {

    private final View view_content;
    private final View view_load;
    private final View ll_base_loading;
    private final View ll_base_nodata;
    private final View ll_base_nonet;
    private final TextView tv_base_nodata;

    public LoadView(View content, View.OnClickListener onReload) {
        view_content = content;
        // With no root the inflated layout gets no layout params here; the params come from the
        // copy below.
        view_load = LayoutInflater.from(content.getContext()).inflate(R.layout.base_load, null);
        ll_base_loading = view_load.findViewById(R.id.ll_base_loading);
        ll_base_nodata = view_load.findViewById(R.id.ll_base_nodata);
        ll_base_nonet = view_load.findViewById(R.id.ll_base_nonet);
        tv_base_nodata = (TextView) view_load.findViewById(R.id.tv_base_nodata);
        view_load.findViewById(R.id.btn_base_reload).setOnClickListener(onReload);
        ViewGroup parent = (ViewGroup) content.getParent();
        // The overlay is placed directly after the content, with a copy of its params, so it takes
        // the same spot. The content must already be in a ViewGroup.
        parent.addView(view_load, parent.indexOfChild(content) + 1, copyParams(content.getLayoutParams()));
        // Hidden until a load state is requested.
        view_load.setVisibility(View.GONE);
    }

    /**
     * A copy keeps the two views from sharing one params object. The specific layout types are
     * tested before MarginLayoutParams, which they extend, so the copy keeps the parent's own
     * type.
     */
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

    private void show(View state) {
        // Null means success: the overlay is hidden and the content is shown.
        if (state == null) {
            view_load.setVisibility(View.GONE);
            view_content.setVisibility(View.VISIBLE);
            return;
        }
        // The single panel passed in is shown and the other two are hidden.
        ll_base_loading.setVisibility(state == ll_base_loading ? View.VISIBLE : View.GONE);
        ll_base_nodata.setVisibility(state == ll_base_nodata ? View.VISIBLE : View.GONE);
        ll_base_nonet.setVisibility(state == ll_base_nonet ? View.VISIBLE : View.GONE);
        view_content.setVisibility(View.GONE);
        view_load.setVisibility(View.VISIBLE);
    }

    /*正在加载*/
    public void loadStart() {
        show(ll_base_loading);
    }

    /*加载成功，显示内容*/
    public void loadSuccess() {
        show(null);
    }

    /*暂无数据*/
    public void loadNoData() {
        show(ll_base_nodata);
    }

    /*网络异常，显示重新加载*/
    public void loadNonet() {
        show(ll_base_nonet);
    }

    public void setNoDataPrompt(String prompt) {
        // Changes only the text; loadNoData still has to be called to show it.
        tv_base_nodata.setText(prompt);
    }
}
