/*
 * Lists one status-filtered set of coordination items for a project group, loaded page by page
 * from a GET endpoint into a pull-to-refresh SuperRecyclerView. The group id and status travel in
 * the arguments bundle and are read back in initView. pageIndex is shared state: onResume and
 * onRefresh reset it to 0, getData increments it before each request, and each failure path
 * decrements it. onMoreAsked asks for further pages until the list holds totalRecorder items. Page
 * 1 replaces coordinationList and installs a fresh BackConcertAdapter, later pages append, and
 * tapping a row opens CoordinationDetailActivity with that row's coordination_id.
 */
package com.fendevel.css.ui.coordinationmanage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.qhjbean.CoordinationListBean;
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
 * Lint's ValidFragment check is silenced for the two-argument constructor, which also stores its
 * values in the arguments that initView reads back.
 */
@SuppressLint("ValidFragment")
public class CoordinationManageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,OnMoreListener{
    private View view;
    private SuperRecyclerView super_recycler_view;
    private BackConcertAdapter backInspectionAdapter;
    /**
     * Last page requested; 0 means none is pending, since getData raises it before sending.
     */
    private int pageIndex;
    /**
     * Items per request, sent as the pageSize query parameter.
     */
    private int pageSize=20;
    /**
     * Backing list for BackConcertAdapter and for the item click handler; row positions index
     * straight into it.
     */
    private List<CoordinationListBean.CoordinationBean> coordinationList=new ArrayList<>();
    private String project_group_id;
    private String status;
    /**
     * Most recent successful response, whose totalRecorder onMoreAsked compares against.
     */
    private CoordinationListBean coordinationListBean;

    /**
     * Constructor used when the system recreates the fragment; the group id and status then come
     * only from the restored arguments.
     */
    public CoordinationManageFragment() {
    }

    public CoordinationManageFragment(String project_group_id, String status) {
        this.project_group_id = project_group_id;
        this.status = status;
        Bundle args = new Bundle();
        args.putString("project_group_id", project_group_id);
        args.putString("status", status);
        setArguments(args);
    }

    @Override
    public View initView() {
        // Reading from the arguments rather than the fields keeps the filter when the fragment was
        // rebuilt through the empty constructor.
        project_group_id = getArguments().getString("project_group_id");
        status = getArguments().getString("status");

        // bindViews must run first, because it creates view and super_recycler_view, which
        // initDatas configures.
        bindViews();
        initDatas();
        return view;
    }

    private void initDatas() {
        super_recycler_view.setLayoutManager(new LinearLayoutManager(context));
        super_recycler_view.getSwipeToRefresh().setColorSchemeResources(
                R.color.qh_blue_font,
                R.color.qh_blue_font,
                R.color.qh_blue_font,
                R.color.qh_blue_font
        );
        super_recycler_view.addItemDecoration(new DividerItemDecoration(context, 1));
        super_recycler_view.setRefreshListener(this);
        super_recycler_view.setOnMoreListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        bindListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, including on return from another screen, the list
        // restarts from page 1.
        pageIndex=0;
        getData();
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_inspection_light, 0, R.id.super_recycler_view);
        super_recycler_view = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void getData() {
        // The stored token, with null as the fallback, is sent as the Authorization header.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getCoordinations;
        // Increment before sending: from 0 this requests page 1, and from 2 it requests page 3.
        pageIndex++;
        // Captures the page this request is for, and both callbacks drop a reply once pageIndex
        // has moved on. Example: page 2 is in flight (pageIndex 2), a refresh sets pageIndex to 0
        // and then 1, and the late page-2 reply sees 2 != 1 and is ignored.
        final int requestPage = pageIndex;

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("status", status);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        HttpUtils httpUtils = new HttpUtils();
        // The full-screen loading state appears only for the first request of this fragment
        // instance; later loads rely on the refresh and load-more indicators.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String strMsg) {
                if (requestPage != pageIndex) {
                    return;
                }
                // A failure on page 1 switches to the no-network screen; on later pages the list
                // stays, a toast shows and the load-more spinner stops.
                if (pageIndex == 1) {
                    loadNonet();
                } else {
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                    super_recycler_view.setLoadingMore(false);
                }
                // Undoes the increment so the next getData, for example from onReloadClick, asks
                // for the same page again.
                pageIndex--;
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (requestPage != pageIndex) {
                    return;
                }
                Log.e("tag",responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode must be the string "200", and msg then holds the list payload as
                    // JSON text that is parsed into CoordinationListBean.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        coordinationListBean= JsonUtils.ToGson(msg,CoordinationListBean.class);
                        // A total of zero or less shows the empty state instead of the list.
                        if (coordinationListBean.totalRecorder>0){
                            loadSuccess();
                            // Page 1 replaces the list and sets a new adapter, which covers both
                            // the first load and a refresh; later pages append and notify the
                            // existing adapter.
                            if (pageIndex==1){
                                coordinationList.clear();
                                coordinationList.addAll(coordinationListBean.coordinations);
                                backInspectionAdapter =new BackConcertAdapter();
                                super_recycler_view.setAdapter(backInspectionAdapter);
                            }else{
                                coordinationList.addAll(coordinationListBean.coordinations);
                                backInspectionAdapter.notifyDataSetChanged();
                            }
                        }else{
                            loadNoData();
                        }

                    } else {
                        // A non-200 errcode is handled like a network failure, and the page
                        // counter is rolled back.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            ToastUtils.shortgmsg(context, "请求失败" + msg);
                        }
                        pageIndex--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON takes the same path: no-network screen or toast, then
                    // rollback.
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

    private void bindListener() {
        super_recycler_view.addOnItemTouchListener(new RecyclerItemClickListener(context,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent =new Intent(context,CoordinationDetailActivity.class);
                        // The click position indexes coordinationList, the same list the adapter
                        // draws from.
                        intent.putExtra("coordination_id",coordinationList.get(position).coordination_id);
                        startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }



    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // pageIndex is not reset here: after a failure it was already rolled back, so this retries
        // the failed page, which is page 1 when coming from the no-network screen.
        getData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes getData fetch page 1, which clears the list and rebuilds the
        // adapter.
        pageIndex=0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Hides the library's load-more spinner and asks for the next page only while fewer items
        // are held than the server total. Example with totalRecorder 45 and pageSize 20: holding
        // 20 or 40 items triggers pages 2 and 3, and at 45 loading stops.
        super_recycler_view.getMoreProgressView().setVisibility(View.GONE);
        if (coordinationList.size()< coordinationListBean.totalRecorder){
            getData();
        }
    }

    /**
     * Holds the time, status and title views of one qhj_item_coordinate row.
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
    class BackConcertAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_coordinate, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            CoordinationListBean.CoordinationBean coordinationBean=coordinationList.get(position);
            // Keeps the first 11 characters of the formatted insert time.
            holder.tv_time.setText(""+ TimeTools.parseTime(coordinationBean.insert_time).substring(0,11));
            holder.tv_title.setText(coordinationBean.title);
            // Status "1" is labelled replied on a blue background; any other value, null included,
            // is labelled pending on red.
            if ("1".equals(coordinationBean.status)){
                holder.tv_status.setText("已回复");
                holder.tv_status.setBackgroundResource(R.color.btn_blue_normal);
            }else{
                holder.tv_status.setText("待处理");
                holder.tv_status.setBackgroundResource(R.color.red);
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows coordinationList, so appended pages appear after
            // notifyDataSetChanged.
            return coordinationList.size();
        }
    }

}
