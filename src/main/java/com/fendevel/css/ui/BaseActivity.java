/*
 * Base screen that builds its content view with one of three builders. setViewLoad wraps a layout
 * in a frame with a load overlay, setViewTitle stacks the shared title bar above a layout, and
 * setViewTitleAndLoad does both. Title-bar clicks and reload clicks are routed to overridable
 * hooks. The title-bar views and the overlay are stored in fields that only these builders set.
 * For that reason every setter and load-state method checks for null and does nothing when the
 * screen was built without that part.
 */
package com.fendevel.css.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.view.LoadView;

/**
 * 界面基类：标题栏（左键返回、标题、右侧按钮）和加载中/无数据/无网络的覆盖层。
 * onCreate 不设置布局，子类自己调用 setContentView、setViewLoad、setViewTitle 或 setViewTitleAndLoad。
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to the activity itself when the instance is constructed, so subclasses and anonymous
     * listeners can use it as a Context.
     */
    protected Context context = this;

    private TextView tv_base_title;
    private TextView tv_base_right1;
    private TextView tv_base_right2;
    private ImageView iv_base_left;
    private ImageView iv_base_right1;

    /*加载状态覆盖层，放在内容控件的位置上*/
    private LoadView loadView;

    /**
     * 设置布局，并给 contentId 对应的控件加上加载状态覆盖层。topId 是页面自己的顶部栏，不被覆盖。
     */
    public void setViewLoad(int layout, int topId, int contentId) {
        // Inflated with a null parent, so the layout's own root params are dropped and replaced by
        // the MATCH_PARENT params given when it is added to the frame.
        View view = LayoutInflater.from(this).inflate(layout, null);
        FrameLayout root = new FrameLayout(this);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The lookup runs on the new frame before it is attached, so contentId must belong to the
        // inflated layout. Otherwise a null view is handed to LoadView.
        addLoadView(root.findViewById(contentId));
        setContentView(root);
    }

    /**
     * 公共标题栏 + 布局
     */
    public void setViewTitle(int layout) {
        LinearLayout root = createTitleRoot();
        View view = LayoutInflater.from(this).inflate(layout, root, false);
        // Height 0 with weight 1 lets the layout take all the vertical space the title bar leaves.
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
        // The overlay is built on the inflated layout only, so the title bar stays outside it.
        addLoadView(view);
        setContentView(root);
    }

    /**
     * Puts base_title at the top of a vertical root and caches its five views in fields. Every
     * call rebinds those fields to the new bar, so title setters affect the last bar built.
     */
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
        // One listener is shared by the text form and the icon form of the first right button, so
        // whichever is visible calls onRight1Click.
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
     * Each call replaces the overlay held in loadView. Reload clicks on the overlay go to
     * onReloadClick.
     */
    private void addLoadView(View content) {
        loadView = new LoadView(content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReloadClick();
            }
        });
    }

    /*正在加载*/
    public void loadStart() {
        // loadView stays null when the screen was built with setViewTitle or a plain
        // setContentView. In that case the load-state methods do nothing.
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

    /**
     * Forwards the empty-state prompt to the overlay; it has no effect when there is no overlay.
     */
    public void setNoDataPrompt(String prompt) {
        if (loadView != null) {
            loadView.setNoDataPrompt(prompt);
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
            // colorId is resolved through getResources().getColor, so a raw ARGB value fails the
            // resource lookup.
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
            // The first right slot shows either text or an icon. Setting text hides the icon, and
            // setRight1ResouceId does the reverse.
            iv_base_right1.setVisibility(View.GONE);
            tv_base_right1.setText(text);
            tv_base_right1.setVisibility(View.VISIBLE);
        }
    }

    public void setRight2Text(String text) {
        if (tv_base_right2 != null) {
            // The second right slot has no icon form; it is made visible only when text is set
            // here.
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
