/*
 * Shows a paged, pull-to-refresh list of patrol plans with status 0 for the project group passed
 * in the intent, and returns the tapped plan's id and title to the caller. getData is the single
 * fetch path: onCreate, onRefresh, onReloadClick and onMoreAsked all reach it. It shares
 * pageIndex, patrolList and inspectionPlanListBean with the adapter and the scroll callbacks.
 * pageIndex is advanced before each request and rolled back on failure, and a reply is dropped
 * when it is for a page other than the current pageIndex. The adapter reads patrolList directly,
 * so every change to the list is followed by setAdapter or notifyDataSetChanged.
 */
package com.fendevel.css.ui.routinginspection;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.fendevel.css.qhjbean.InspectionPlanListBean;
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

/**
 * 巡检方案
 */
public class AboutInspectionPlanActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    private String project_group_id;

    private InspectionPlanListBean inspectionPlanListBean;
    /**
     * isFirst ensures loadStart runs only for the very first request; refreshes, reloads and
     * further pages skip it.
     */
    private boolean isFirst = true;
    /**
     * pageIndex holds the last requested page; 0 means nothing has been requested yet, so the next
     * getData asks for page 1.
     */
    private int pageIndex;
    private int pageSize = 20;
    /**
     * patrolList accumulates the plans across pages, and the adapter and the item click handler
     * index into it.
     */
    private List<InspectionPlanListBean.PatrolBean> patrolList = new ArrayList<>();
    private LightFragmentAdapter lightFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_about_inspection_plan,R.id.rl_top,R.id.super_recycler_view);
        ButterKnife.bind(this);
        fetchIntent();
        setListener();
        getData();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The extras are written into this activity's own launching intent, which is
                // handed back with RESULT_OK, so the caller receives patrol_plan_id and title as
                // the result.
                getIntent().putExtra("patrol_plan_id", patrolList.get(position).patrol_plan_id);
                getIntent().putExtra("title", patrolList.get(position).title);
                setResult(RESULT_OK,getIntent());
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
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
        // The token comes from SpUtils and is null when nothing is stored; it is sent as the
        // Authorization header.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolPlans;
        // The page counter is incremented before the request, and that value is captured, so the
        // callbacks can tell whether a later refresh has superseded this request.
        pageIndex++;
        final int requestedPage = pageIndex;
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Authorization",token);
        requestParams.addQueryStringParameter("project_group_id",project_group_id);
        requestParams.addQueryStringParameter("status","0");
        requestParams.addQueryStringParameter("pageIndex",""+pageIndex);
        requestParams.addQueryStringParameter("pageSize",""+pageSize);
        HttpUtils httpUtils = new HttpUtils();
        if(isFirst){
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Example: page 3 is in flight when the user refreshes, so pageIndex becomes 0 and
                // then 1; the late page-3 reply sees 3 != 1 and is ignored instead of appending or
                // rolling back.
                if (requestedPage != pageIndex) {
                    return;
                }
                // A failure on page 1 switches to the no-network state, which offers reload; a
                // failure on a later page only shows a toast, so the rows already loaded stay
                // visible.
                if (pageIndex==1){
                    loadNonet();
                }else{
                    ToastUtils.shortgmsg(context,"请求失败,请检查网络");
                }
                // The rollback means the next getData asks for the same page again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                if (requestedPage != pageIndex) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (errcode.equals("200")) {
                        inspectionPlanListBean = JsonUtils.ToGson(msg,InspectionPlanListBean.class);
                        // A totalRecorder of 0 shows the no-data state; pageIndex stays at the
                        // page just requested.
                        if (inspectionPlanListBean.totalRecorder>0){
                            loadSuccess();
                            // Page 1, whether first load or refresh, replaces the list and
                            // installs a fresh adapter; later pages append and notify the existing
                            // adapter.
                            if (pageIndex == 1) {
                                patrolList.clear();
                                patrolList.addAll(inspectionPlanListBean.patrolPlans);
                                lightFragmentAdapter = new LightFragmentAdapter();
                                superRecyclerView.setAdapter(lightFragmentAdapter);
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                patrolList.addAll(inspectionPlanListBean.patrolPlans);
                                lightFragmentAdapter.notifyDataSetChanged();
                            }
                        }else{
                            loadNoData();
                        }
                    } else {
                        if (pageIndex==1){
                            loadNonet();
                        }else{
                            ToastUtils.shortgmsg(context,"请求失败"+msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageIndex==1){
                        loadNonet();
                    }else{
                        ToastUtils.shortgmsg(context,"请求失败");
                    }
                    pageIndex--;
                }
            }

        });

    }

    @Override
    public void onRefresh() {
        // A refresh starts over from page 1, because getData increments pageIndex before sending.
        pageIndex = 0;
        getData();

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // After a failed first page the rollback has left pageIndex at 0, so the reload requests
        // page 1 again.
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The more-progress view is hidden, and another page is fetched only while fewer rows are
        // held than totalRecorder. Example: with 45 records and pageSize 20, pages 2 and 3 load,
        // and at 45 rows no further request is made.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        if (patrolList.size()<inspectionPlanListBean.totalRecorder){
            getData();
        }
    }

    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time;
        public ImageView iv_status;
        public TextView tv_title;
        public TextView tv_term;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_status = (ImageView) itemView.findViewById(R.id.iv_status);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_term = (TextView) itemView.findViewById(R.id.tv_term);
        }
    }

    class LightFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row layout is inflated without a parent view.
            View view = View.inflate(context, R.layout.qhj_item_plan, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            InspectionPlanListBean.PatrolBean patrolBean = patrolList.get(position);
            // The first 11 characters of each TimeTools.parseTime result are kept, so every result
            // must be at least 11 characters long or substring throws.
            holder.tv_time.setText("创建时间："+ TimeTools.parseTime(patrolBean.insert_time).substring(0, 11));

            if (!TextUtils.isEmpty(patrolBean.start_time)&&!TextUtils.isEmpty(patrolBean.end_time)){
                holder.tv_term.setText("对应时间："+TimeTools.parseTime(patrolBean.start_time).substring(0, 11)+"-"+TimeTools.parseTime(patrolBean.end_time).substring(0, 11));
            }else{
                holder.tv_term.setText("");
            }
            holder.tv_title.setText(patrolBean.title);
            // Status "2" shows the finished badge and "0" the unfinished badge; any other value
            // hides the badge, so a recycled row never keeps an old badge.
            if("2".equals(patrolBean.status)){
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_plan_finish);
            }else if("0".equals(patrolBean.status)){
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setBackgroundResource(R.drawable.qh_plan_no_finish);
            }else{
                holder.iv_status.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount() {
            return patrolList.size();
        }
    }
}
