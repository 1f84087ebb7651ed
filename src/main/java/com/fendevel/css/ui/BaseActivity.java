package com.fendevel.css.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendevel.R;

/**
 * 界面基类：标题栏（左键返回、标题、右侧按钮）和加载中/无数据/无网络的覆盖层。
 * onCreate 不设置布局，子类自己调用 setContentView、setViewLoad、setViewTitle 或 setViewTitleAndLoad。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected Context context = this;

    private TextView tv_base_title;
    private TextView tv_base_right1;
    private TextView tv_base_right2;
    private ImageView iv_base_left;
    private ImageView iv_base_right1;

    /*加载状态覆盖层，放在内容控件的位置上*/
    private View view_content;
    private View view_load;
    private View ll_base_loading;
    private View ll_base_nodata;
    private View ll_base_nonet;
    private TextView tv_base_nodata;

    /**
     * 设置布局，并给 contentId 对应的控件加上加载状态覆盖层。topId 是页面自己的顶部栏，不被覆盖。
     */
    public void setViewLoad(int layout, int topId, int contentId) {
        View view = LayoutInflater.from(this).inflate(layout, null);
        FrameLayout root = new FrameLayout(this);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addLoadView(root.findViewById(contentId));
        setContentView(root);
    }

    /**
     * 公共标题栏 + 布局
     */
    public void setViewTitle(int layout) {
        LinearLayout root = createTitleRoot();
        View view = LayoutInflater.from(this).inflate(layout, root, false);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * 公共标题栏 + 布局，布局带加载状态覆盖层
     */
    public void setViewTitleAndLoad(int layout) {
        LinearLayout root = createTitleRoot();
        View view = LayoutInflater.from(this).inflate(layout, root, false);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addLoadView(view);
        setContentView(root);
    }

    private LinearLayout createTitleRoot() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View title = LayoutInflater.from(this).inflate(R.layout.base_title, root, false);
        root.addView(title);
        tv_base_title = (TextView) title.findViewById(R.id.tv_base_title);
        tv_base_right1 = (TextView) title.findViewById(R.id.tv_base_right1);
        tv_base_right2 = (TextView) title.findViewById(R.id.tv_base_right2);
        iv_base_left = (ImageView) title.findViewById(R.id.iv_base_left);
        iv_base_right1 = (ImageView) title.findViewById(R.id.iv_base_right1);
        iv_base_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener right1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight1Click();
            }
        };
        tv_base_right1.setOnClickListener(right1);
        iv_base_right1.setOnClickListener(right1);
        tv_base_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRight2Click();
            }
        });
        return root;
    }

    /**
     * 覆盖层插在内容控件之后，布局参数相同；显示覆盖层时内容控件隐藏。
     */
    private void addLoadView(View content) {
        view_content = content;
        view_load = LayoutInflater.from(this).inflate(R.layout.base_load, null);
        ll_base_loading = view_load.findViewById(R.id.ll_base_loading);
        ll_base_nodata = view_load.findViewById(R.id.ll_base_nodata);
        ll_base_nonet = view_load.findViewById(R.id.ll_base_nonet);
        tv_base_nodata = (TextView) view_load.findViewById(R.id.tv_base_nodata);
        view_load.findViewById(R.id.btn_base_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
        ViewGroup parent = (ViewGroup) content.getParent();
        parent.addView(view_load, parent.indexOfChild(content) + 1, copyParams(content.getLayoutParams()));
        view_load.setVisibility(View.GONE);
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

    public void setNoDataPrompt(String prompt) {
        if (tv_base_nodata != null) {
            tv_base_nodata.setText(prompt);
        }
    }

    public void setBaseTitle(String title) {
        if (tv_base_title != null) {
            tv_base_title.setText(title);
        }
    }

    /**
     * 标题文字颜色，参数是颜色资源id
     */
    @Override
    public void setTitleColor(int colorId) {
        if (tv_base_title != null) {
            tv_base_title.setTextColor(getResources().getColor(colorId));
        }
    }

    /*换左侧按钮图标，点击仍是返回*/
    public void setTitleLeftIcon(int resId) {
        if (iv_base_left != null) {
            iv_base_left.setImageResource(resId);
        }
    }

    public void setRight1Text(String text) {
        if (tv_base_right1 != null) {
            iv_base_right1.setVisibility(View.GONE);
            tv_base_right1.setText(text);
            tv_base_right1.setVisibility(View.VISIBLE);
        }
    }

    public void setRight2Text(String text) {
        if (tv_base_right2 != null) {
            tv_base_right2.setText(text);
            tv_base_right2.setVisibility(View.VISIBLE);
        }
    }

    public void setRight1ResouceId(int resId) {
        if (iv_base_right1 != null) {
            tv_base_right1.setVisibility(View.GONE);
            iv_base_right1.setImageResource(resId);
            iv_base_right1.setVisibility(View.VISIBLE);
        }
    }

    /*标题栏右侧第一个按钮*/
    public void onRight1Click() {
    }

    /*标题栏右侧第二个按钮*/
    public void onRight2Click() {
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
