/*
 * Shows a paged list of patrol records for one project group and patrol plan, loaded from the
 * server with xUtils GET requests. onCreate reads the ids from the launching Intent, wires the
 * refresh, load-more and item-click listeners, then calls getData for the first page. getData,
 * onRefresh, onMoreAsked and onReloadClick share pageIndex and patrolList: page 1 replaces the
 * list and installs a new adapter, and later pages append to it. Tapping a row opens
 * AboutPatrolDetailActivity with that record's id and status and the group name, while the inner
 * adapter draws each record's number, managers, deadline, overdue marker and status icon.
 */
package com.fendevel.css.ui.inspectionplan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.fendevel.css.qhjbean.PatrolListBean;
import com.fendevel.css.ui.BaseActivity;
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

public class AboutInspectionTaskActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    /**
     * Read once from the Intent and sent as query parameters on every page request.
     */
    private String project_group_id;
    private String patrol_plan_id;
    private String token;
    /**
     * Number of the page most recently requested. It starts at 0, so the first getData asks for
     * page 1, and callbacks compare their own page against it to drop stale replies.
     */
    private int pageIndex;
    private int pageSize = 20;
    private PatrolFragmentAdapter patrolFragmentAdapter;
    private List<PatrolListBean.PatrolBean> patrolList = new ArrayList<PatrolListBean.PatrolBean>();
    /**
     * Only the first getData call shows the full-screen loading state through loadStart; later
     * loads rely on the swipe or load-more spinners.
     */
    private boolean isFirst = true;
    private  String project_group_name;
    /**
     * Holds the last parsed response and stays null until a page succeeds; onMoreAsked reads its
     * totalRecorder to decide whether more pages exist.
     */
    private PatrolListBean patrolListBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_about_inspection_task,R.id.ll_top,R.id.super_recycler_view);
        ButterKnife.bind(this);
        // Must run before getData, which sends these ids as request parameters.
        fetchIntent();
        setListener();
        getData();
    }
    private void fetchIntent(){
        project_group_id=getIntent().getStringExtra("project_group_id");
        patrol_plan_id=getIntent().getStringExtra("patrol_plan_id");
        project_group_name=getIntent().getStringExtra("project_group_name");
    }
    private void setListener() {
        rlBack.setOnClickListener(this);
        // 设置管理
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // 设置加载进SwipeRefreshLayout内部的颜色
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(
                R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        // 设置间隔线
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        // 设置刷新监听
        superRecyclerView.setRefreshListener(this);
        // 设置加载更多监听
        superRecyclerView.setOnMoreListener(this);
        // 设置点击监听
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(context,AboutPatrolDetailActivity.class);
                // The position indexes patrolList, the same list the adapter binds from, so a
                // tapped row maps to its own record.
                intent.putExtra("patrol_third_id",patrolList.get(position).patrol_third_id);
                intent.putExtra("project_group_name",project_group_name);
                intent.putExtra("status",patrolList.get(position).status);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getData's increment request page 1, which replaces the list. It
        // also leaves any in-flight load-more reply stale: a page 3 request no longer matches
        // pageIndex 1, so its callback returns early.
        pageIndex = 0;
        getData();
    }



    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The more-progress view is hidden here; rows are appended only after the reply arrives.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        // Requests another page only while fewer rows are held than the server's total. With
        // totalRecorder 45 and pageSize 20, 40 rows after two pages leads to a page 3 request, and
        // once 45 are held no further request is sent.
        if (patrolList.size() < patrolListBean.totalRecorder) {
          getData();
        }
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
    /**
     * Each call advances pageIndex before sending, so the request asks for the next page. Each
     * failure path steps it back, which lets a retry ask for the same page again.
     */
    private void getData() {
        // The token is read from SpUtils on every call, so a token saved after this screen opened
        // is still sent.
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolPlanPatrolThirdLists;
        // 创建requestParams
        pageIndex++;
        // Captured copy of the page this request asks for, checked in both callbacks against the
        // shared pageIndex.
        final int requestPage = pageIndex;
        RequestParams params = new RequestParams();
        // 添加参数
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id",project_group_id);
        params.addQueryStringParameter("patrol_plan_id",patrol_plan_id);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        // 创建xUtils
        HttpUtils httpUtils = new HttpUtils();
        // 第一次加载
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        // 发起请求
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A reply for a page that is no longer current is ignored and does not
                        // decrement pageIndex, so the newer request's bookkeeping stays intact.
                        if (requestPage != pageIndex) {
                            return;
                        }
                        Log.e("getBqqMainTasks", s);
                        // A failed first page swaps in the no-network screen; a failed later page
                        // keeps the rows already shown, shows a toast and stops the load-more
                        // indicator.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                            superRecyclerView.setLoadingMore(false);
                        }
                        // Stepping back lets the next call retry the same page: if page 3 fails,
                        // pageIndex drops from 3 to 2 and the next getData asks for 3 again.
                        pageIndex--;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (requestPage != pageIndex) {
                            return;
                        }
                        Log.e("tag", responseInfo.result.toString());
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // errcode is compared as a string. getString throws JSONException when
                            // either key is absent, which goes to the catch below and is treated
                            // like a failed request.
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                // On success msg carries the JSON payload for the list; on failure
                                // the same field is appended to the toast as error text.
                                patrolListBean = JsonUtils.ToGson(msg, PatrolListBean.class);
                                // A zero total shows the empty-data screen instead of the list.
                                if (patrolListBean.totalRecorder > 0) {
                                    loadSuccess();
                                    // Page 1 clears the old rows and sets a new adapter, so a
                                    // refresh never keeps rows from an earlier load.
                                    if (pageIndex == 1) {
                                        patrolList.clear();
                                        patrolList.addAll(patrolListBean.patrols);
                                        patrolFragmentAdapter = new PatrolFragmentAdapter();
                                        superRecyclerView.setAdapter(patrolFragmentAdapter);
                                        superRecyclerView.setLoadingMore(false);
                                    } else {
                                        // Later pages are appended to the same list the adapter
                                        // reads and the whole set is redrawn.
                                        patrolList.addAll(patrolListBean.patrols);
                                        patrolFragmentAdapter.notifyDataSetChanged();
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
        // After a first-page failure pageIndex is back to 0, so this getData call requests page 1
        // again into an empty list.
        patrolList.clear();
        getData();
    }

  class PatrolFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {


    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view.
        View view = View.inflate(context, R.layout.qhj_item_patrol, null);
        LocalViewHolder viewHolder = new LocalViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(LocalViewHolder holder, final int position) {
        PatrolListBean.PatrolBean patrolBean = patrolList.get(position);
        holder.tv_num.setText("巡检编号："+patrolBean.patrol_number);
        holder.tv_person.setText("责任人："+patrolBean.manager_names);
        // 无需回复的巡检没有整改期限，和巡检列表一样显示"无需回复"
        if ("1".equals(patrolBean.need_replay)) {
            // Only the first 11 characters of the string TimeTools.parseTime returns are shown.
            holder.tv_time.setText("整改期限："+TimeTools.parseTime(patrolBean.deadline).substring(0, 11));
            // Dropping the last three digits of the 13-digit millisecond clock leaves whole
            // seconds, which is the unit deadline is compared in on the next line.
            String currentTime=(System.currentTimeMillis()+"").substring(0,10);
            // The overdue marker shows only when the current time is strictly past the deadline.
            if (Long.parseLong(currentTime)>Long.parseLong(patrolBean.deadline)) {
                holder.iv_delay.setVisibility(View.VISIBLE);
            } else {
                holder.iv_delay.setVisibility(View.GONE);
            }
        } else {
            holder.tv_time.setText("无需回复");
            holder.iv_delay.setVisibility(View.GONE);
        }
        // Each branch sets the icon's visibility explicitly because recycled holders may still
        // carry the previous row's icon; codes 0 to 4 each map to a drawable and any other value
        // hides it.
        if ("0".equals(patrolBean.status)){
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_deal);
        }else if ("1".equals(patrolBean.status)){
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_change);
        }else if ("2".equals(patrolBean.status)){
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_reply);
        }else if ("3".equals(patrolBean.status)){
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_reject_blue);
        }else if ("4".equals(patrolBean.status)){
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setBackgroundResource(R.drawable.qh_patrol_cancel);
        }else {
            holder.iv_status.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return patrolList.size();
    }
}
    /**
     * Holds the row's child views, looked up once when the row is inflated so binding does not
     * search the layout again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_num;
        public ImageView iv_status;
        public TextView tv_person;
        public TextView tv_time;
        public ImageView iv_delay;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num=(TextView)itemView.findViewById(R.id.tv_num);
            iv_status=(ImageView)itemView.findViewById(R.id.iv_status);
            iv_delay=(ImageView)itemView.findViewById(R.id.iv_delay);
            tv_person=(TextView)itemView.findViewById(R.id.tv_person);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
        }
    }
}
