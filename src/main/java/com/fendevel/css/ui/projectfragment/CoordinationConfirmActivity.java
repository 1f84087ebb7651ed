/*
 * Pages through coordination items with status "0" from the server, 20 at a time, into a
 * pull-to-refresh list that loads more on scroll; tapping a row opens BackConcertDetailActivity
 * with that item's coordination_id. getData raises pageIndex before each request and remembers the
 * page it asked for; a callback whose page is no longer current is dropped, and a failure lowers
 * pageIndex again so the same page is asked for next time. Page 1 clears the list, sets a new
 * adapter and uses the full-screen load states, while later pages append, notify the adapter and
 * report errors by toast only. onRefresh resets paging to the first page, and onMoreAsked fetches
 * only while fewer items are held than the server's totalRecorder.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.fendevel.css.qhjbean.CoordinationListBean;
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
 * 协调事宜列表
 */
public class CoordinationConfirmActivity extends BaseActivity implements OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.view_top)
    View viewTop;
    private List<CoordinationListBean.CoordinationBean> coordinationList = new ArrayList<>();
    /**
     * Last page requested; starts at 0 so the first getData asks for page 1.
     */
    private int pageIndex; //页码
    private int pageSize = 20; //每页请求多少条
    private BackConcertAdapter backInspectionAdapter;
    /**
     * Latest successfully parsed page; onMoreAsked reads its totalRecorder to decide whether more
     * pages remain.
     */
    private CoordinationListBean coordinationListBean; // 协调文件列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_coordination_confirm, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        // On API 21 and above the status bar is made transparent and viewTop is shown as a spacer
        // under it; below 21 the spacer is hidden.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        setListener();
        getData();
    }

    private void setListener() {
        //竖直列表
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        // This activity handles both pull-to-refresh and load-more through onRefresh and
        // onMoreAsked.
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context, BackConcertDetailActivity.class);
                intent.putExtra("coordination_id", coordinationList.get(position).coordination_id);
                startActivity(intent);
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

    private void getData() {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getCoordinations;
        // Example: on the first call pageIndex goes 0 to 1, and requestPage captures 1 for the
        // callbacks to compare against.
        pageIndex++;
        final int requestPage = pageIndex;
        RequestParams params = new RequestParams();// 请求数据的封装类
        // 参数.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("status", "0");
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        // 创建工具类
        HttpUtils httpUtils = new HttpUtils();

        // 通过工具类中的方法 get or post 方法向服务器发送数据
        if (pageIndex == 1) {
            loadStart();
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Drops stale replies: if page 3 is pending and the user refreshes, pageIndex
                // becomes 1, so the page-3 callback sees 3 != 1 and returns without touching the
                // list or the counter.
                if (requestPage != pageIndex) {
                    return;
                }
                // 网络请求失败数据
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                // Undoes the increment so the next getData asks for the same page again: page 3
                // fails, pageIndex drops to 2, and the next call requests 3.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // 网络请求成功得到的数据
                Log.e("tag", arg0.result.toString());
                // Same stale-reply check as in onFailure, placed after logging.
                if (requestPage != pageIndex) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {

                        coordinationListBean = JsonUtils.ToGson(msg, CoordinationListBean.class);
                        // totalRecorder is the server's count across all pages; zero shows the
                        // no-data state.
                        if (coordinationListBean.totalRecorder > 0) {
                            loadSuccess();
                            // Page 1 comes from the first load or a refresh, so earlier rows are
                            // cleared and a new adapter is attached; load-more is switched off
                            // until the next onMoreAsked.
                            if (pageIndex == 1) {
                                coordinationList.clear();
                                coordinationList.addAll(coordinationListBean.coordinations);
                                backInspectionAdapter = new BackConcertAdapter();
                                superRecyclerView.setAdapter(backInspectionAdapter);
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                // Later pages append to the rows already held and refresh the
                                // existing adapter.
                                coordinationList.addAll(coordinationListBean.coordinations);
                                backInspectionAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 errcode is handled like a network failure: full error state on
                        // page 1, a toast with msg otherwise, and the page counter rolled back.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing key is treated the same way, with a generic
                    // toast on later pages.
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
        getData();
    }


    @Override
    public void onRefresh() {
        // Set to 0 so getData's increment requests page 1, which clears the list when it arrives.
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the load-more spinner before deciding whether another request is needed.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        //判断当前页数据是否到结尾
        if (coordinationList.size() < coordinationListBean.totalRecorder) {
            getData();
        }
    }

    class BackConcertAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_coordinate, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            CoordinationListBean.CoordinationBean coordinationBean = coordinationList.get(position);
            // Shows only the first 11 characters of the text TimeTools.parseTime returns for
            // insert_time.
            holder.tv_time.setText("" + TimeTools.parseTime(coordinationBean.insert_time).substring(0, 11));
            holder.tv_title.setText(coordinationBean.title);
            // Every row gets the same fixed label and green background whatever the item holds.
            holder.tv_status.setText("协调事宜");
            holder.tv_status.setBackgroundResource(R.color.bg_green);
        }

        @Override
        public int getItemCount() {
            return coordinationList.size();
        }
    }

    /**
     * Looks up the row's time, status and title views once so binding does not search again.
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
