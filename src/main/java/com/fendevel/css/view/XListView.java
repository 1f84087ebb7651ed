/*
 * A ListView with a header whose inner height follows a downward pull, and a footer text that
 * starts loading more. onTouchEvent tracks the raw Y between events. At the top, a pull grows the
 * header by the finger distance divided by 1.8. At the bottom, an upward pull builds up in pullUp.
 * On release, whichever crosses its threshold calls startRefresh or startLoadMore. The flags
 * pullRefreshing and pullLoading allow only one refresh and one load at a time. They are cleared
 * only by stopRefresh, stopLoadMore, setPullLoadFinish or by disabling, so callers must call one
 * of these when data returns.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部固定占第0个位置（条目点击的position要减1），底部在最后；下拉头部超过一定高度松手回调onRefresh，
 * 到底后继续上拉或点击底部回调onLoadMore，数据返回后调用stopRefresh/stopLoadMore
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger distance is divided by this, e.g. a 90px pull grows the header by 50px.
     */
    private static final float OFFSET_RADIO = 1.8f; // 下拉阻力

    private IXListViewListener listener;

    private LinearLayout headerContent;
    private TextView headerText;
    private TextView footerText;
    /**
     * 60dp, e.g. 180px at density 3: the pulled height must exceed this to refresh, and the header
     * stays at this height while refreshing.
     */
    private int headerHeight; // 刷新时头部的高度，也是松手刷新的界限
    private int pullLoadDelta; // 上拉超过这个距离松手加载

    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    private boolean pullRefreshing;
    private boolean pullLoading;
    private boolean loadFinish;

    /**
     * -1 means there is no previous point; onTouchEvent then takes the current event as the start,
     * so the first move has a delta of 0.
     */
    private float lastY = -1;
    /**
     * Total upward pixels pulled at the bottom since the last down, unscaled.
     */
    private float pullUp;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        pullLoadDelta = (int) (50 * density);

        // 头部：外层包一层，只改变里面内容的高度
        LinearLayout header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setText("下拉刷新");
        headerContent.addView(headerText);
        // Height 0 hides the header until it is pulled; later only this LayoutParams height
        // changes, through setHeaderHeight.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header row itself never produces an item click.
        addHeaderView(header, null, false);

        // 底部
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        int pad = (int) (12 * density);
        footerText.setPadding(0, pad, 0, pad);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // Sets the first footer text: loading is enabled and nothing is running, so it shows 查看更多.
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /**
     * 是否可以下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        if (!enable) {
            pullRefreshing = false;
            // Collapses a running refresh without the listener being told.
            setHeaderHeight(0);
        }
    }

    /**
     * 是否可以加载更多，重新打开时清除“已全部加载”状态
     */
    public void setPullLoadEnable(boolean enable) {
        // Also needed after setPullLoadFinish: only enabling again clears loadFinish and lets
        // startLoadMore run.
        enablePullLoad = enable;
        if (enable) {
            loadFinish = false;
        } else {
            pullLoading = false;
        }
        updateFooter();
    }

    /**
     * 数据已全部加载，底部提示没有更多
     */
    public void setPullLoadFinish() {
        loadFinish = true;
        pullLoading = false;
        updateFooter();
    }

    /**
     * 刷新结束，收起头部
     */
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls leave the header as it is.
        if (pullRefreshing) {
            pullRefreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * 加载更多结束
     */
    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            updateFooter();
        }
    }

    private void startRefresh() {
        pullRefreshing = true;
        // Holds the header at exactly headerHeight; moves cannot change it because pullRefreshing
        // blocks the pull branch.
        setHeaderHeight(headerHeight);
        headerText.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards both ways in: the footer click and a release after an upward pull.
        if (!enablePullLoad || loadFinish || pullLoading) {
            return;
        }
        pullLoading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        // loadFinish is checked first, so the all-loaded text shows even when loading was also
        // disabled.
        if (loadFinish) {
            footerText.setVisibility(VISIBLE);
            footerText.setText("已经全部加载完毕");
        } else if (!enablePullLoad) {
            footerText.setVisibility(GONE);
        } else {
            footerText.setVisibility(VISIBLE);
            footerText.setText(pullLoading ? "正在加载..." : "查看更多");
        }
    }

    private int getHeaderHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        // Upward drags can give negative heights, which are clamped to 0.
        lp.height = Math.max(height, 0);
        headerContent.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose down was not seen here: the first event becomes the reference
        // point.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Also runs for upward moves while the header is partly out, so pushing back up
                // shrinks it.
                if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉，拉出头部
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    // For example, a 120px downward move adds about 66px; once the height passes
                    // headerHeight, the text asks the user to release.
                    headerText.setText(getHeaderHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
                    // Pins the list to the top while the header grows; returning true skips
                    // ListView's own scrolling for this move.
                    setSelection(0);
                    return true;
                } else if (enablePullLoad && !loadFinish && !pullLoading
                        && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // 在底部上拉
                    pullUp -= deltaY;
                    // deltaY is negative here, so pullUp grows; e.g. three moves of -20px give
                    // 60px, past the 50px threshold at density 1.
                    footerText.setText(pullUp > pullLoadDelta ? "松开载入更多" : "查看更多");
                }
                break;
            default:
                // Up, cancel and every other non-move action end the pull: the reference point
                // resets and both thresholds are checked.
                lastY = -1;
                if (getHeaderHeight() > 0 && !pullRefreshing) {
                    if (enablePullRefresh && getHeaderHeight() > headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        headerText.setText("下拉刷新");
                    }
                }
                // pullUp grows only in the bottom branch, so a release anywhere else leaves it at
                // 0 and only restores the footer text from the flags.
                if (pullUp > pullLoadDelta) {
                    startLoadMore();
                } else {
                    updateFooter();
                }
                pullUp = 0;
                break;
        }
        // Every event still reaches ListView except the moves the header pull consumed above.
        return super.onTouchEvent(ev);
    }
}
