/*
 * Lists one project group's quick-shot reports page by page. getData advances pageIndex and
 * requests that page; page 1 replaces the list and rebuilds the adapter, and later pages are
 * appended. pageIndex is shared state: it is rolled back on any failure, and a response whose page
 * no longer matches pageIndex is ignored. Pull-to-refresh and a result code of 1 from the detail
 * screen both reset pageIndex to 0, so the next request is page 1. Load-more requests only while
 * fewer items are held than totalRecorder.
 */
package com.fendevel.css.ui.handclap;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.HandClapListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随手拍列表：一个项目组的随手拍报告，点击进入详情（采用/拒绝）
 */
public class HandClapActivity extends BaseActivity implements OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.view_top)
    View viewTop;

    private static final int TO_DETAIL = 1;
    private List<HandClapListBean.HandClapBean> handClapList = new ArrayList<>();
    private HandClapListBean handClapListBean;
    private HandClapAdapter handClapAdapter;
    /**
     * Last page requested, 0 before any request. getData increments it first, so page numbers
     * start at 1.
     */
    private int pageIndex; //页码
    private int pageSize = 20;
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay covers only the recycler view, leaving the ll_top bar visible.
        setViewLoad(R.layout.activity_hand_clap, R.id.ll_top, R.id.super_recycler_view);
        // Binding has to follow setViewLoad, because the views exist only once the content view is
        // set.
        ButterKnife.bind(this);
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        // The spacer reserves status-bar height only on API 21 and above, where the bar was made
        // transparent. Below 21 StatusBarUtil is not called and the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        project_group_id = getIntent().getStringExtra("project_group_id");
        setListener();
        getData();
    }

    private void setListener() {
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        // Positions index straight into handClapList, so the list and the adapter must stay in
        // step.
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, HandClapDetailActivity.class);
                intent.putExtra("inc_shoot_id", handClapList.get(position).inc_shoot_id);
                startActivityForResult(intent, TO_DETAIL);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        rlBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 详情页采用或拒绝后返回 1，刷新列表
        if (requestCode == TO_DETAIL && resultCode == 1) {
            // Resetting to 0 makes getData request page 1, which clears and replaces the list.
            pageIndex = 0;
            getData();
        }
    }

    private void getData() {
        String token = SpUtils.getInstance(context).get("token", null);
        // Advanced before the request so load-more asks for the next page; every failure branch
        // below steps it back.
        pageIndex++;
        // Captured for each request. If a refresh changes pageIndex before this request answers,
        // the stale response is dropped.
        final int requestPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        // Only page 1 uses the loading overlay; failures on later pages are reported by toast
        // instead.
        if (pageIndex == 1) {
            loadStart();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getIncShoots, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (requestPage != pageIndex) {
                    return;
                }
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    superRecyclerView.setLoadingMore(false);
                }
                // Undoes the increment so a retry asks for the same page: if page 3 fails,
                // pageIndex returns to 2 and the next load-more asks for 3 again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestPage != pageIndex) {
                    return;
                }
                Log.e("tag", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        handClapListBean = JsonUtils.ToGson(msg, HandClapListBean.class);
                        // A totalRecorder of 0 shows the no-data state instead of a list. The
                        // check uses the overall total, not the size of this page.
                        if (handClapListBean.totalRecorder > 0) {
                            loadSuccess();
                            if (pageIndex == 1) {
                                handClapList.clear();
                                handClapList.addAll(handClapListBean.incShoots);
                                handClapAdapter = new HandClapAdapter();
                                superRecyclerView.setAdapter(handClapAdapter);
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                handClapList.addAll(handClapListBean.incShoots);
                                // Appending needs the adapter that page 1 created.
                                handClapAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        // A server error code gets the same rollback as a network failure.
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        ToastUtils.shortgmsg(context, "请求失败");
                    }
                    pageIndex--;
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // pageIndex is not reset here. After a failed first page it is already back to 0, so this
        // asks for page 1 again.
        getData();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The more-progress view is hidden on every call, so no spinner shows while the next page
        // loads.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        // Stops paging once all reports are held. With totalRecorder 45 and pageSize 20, pages 1
        // to 3 load and then no more requests are made.
        if (handClapList.size() < handClapListBean.totalRecorder) {
            getData();
        }
    }

    class HandClapAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout params from XML are not
            // applied.
            View view = View.inflate(context, R.layout.qhj_item_coordinate, null);
            return new LocalViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            HandClapListBean.HandClapBean handClapBean = handClapList.get(position);
            // Keeps the first 11 characters of TimeTools.parseTime's result; a shorter string
            // throws StringIndexOutOfBoundsException.
            holder.tv_time.setText("" + TimeTools.parseTime(handClapBean.insert_time).substring(0, 11));
            // The status checks below compare against string literals, so a null or unknown status
            // shows as unprocessed in red.
            holder.tv_title.setText(handClapBean.title);
            // 0.未处理 1.已采用 2.已拒绝
            if ("1".equals(handClapBean.status)) {
                holder.tv_status.setText("已采用");
                holder.tv_status.setBackgroundResource(R.color.btn_blue_normal);
            } else if ("2".equals(handClapBean.status)) {
                holder.tv_status.setText("已拒绝");
                holder.tv_status.setBackgroundResource(R.color.font_gray);
            } else {
                holder.tv_status.setText("未处理");
                holder.tv_status.setBackgroundResource(R.color.red);
            }
        }

        @Override
        public int getItemCount() {
            return handClapList.size();
        }
    }

    /**
     * Looks up the three text views once per holder, so binding does no view lookups.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public TextView tv_status;
        public TextView tv_title;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
