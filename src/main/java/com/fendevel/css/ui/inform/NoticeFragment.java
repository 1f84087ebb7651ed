/*
 * Shows one paged list of extra notices in a swipe-to-refresh recycler view and opens a detail
 * screen when a row is tapped. The tab type, status and project group come from the fragment
 * arguments and are sent as query parameters with every request. Resume, pull-to-refresh, reload
 * and the refresh callback all set pageIndex to 0 and call getDatas, which increments it, so each
 * of them fetches page 1 and replaces the list. Scrolling to the end asks for the next page and
 * appends it. The adapter and the click handler both read the shared list field.
 */
package com.fendevel.css.ui.inform;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.bean.ExtraNoticeResut;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.listener.OnFragmentRefreshListener;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends BaseFragment implements OnFragmentRefreshListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    /**
     * Number of the last page requested; 0 means none yet, since getDatas increments it before
     * sending. Failed loads step it back so the same page is asked for again.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private SuperRecyclerView superRecyclerView;
    private PatrolFragmentAdapter adapter;
    private int totalPage = 0;
    /**
     * Last parsed successful response; onMoreAsked reads its totalRecorder to decide whether
     * another page exists.
     */
    private ExtraNoticeResut noticeResut;
    /**
     * Rows shown by the adapter; a page 1 response replaces this reference, later pages are
     * appended to it.
     */
    private List<ExtraNoticeResut.ExtraNoticesBean> list = new ArrayList<>();
    private String project_group_id;
    private View view;
    /**
     * Tab type from the arguments, sent as the type query parameter; it also picks which set of
     * status labels the adapter shows.
     */
    private int type;
    private int status;
    /**
     * Read from the arguments, sent with each request and handed on to the detail screen.
     */
    private String projectGroupId;
    private TextView tv_no_data;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_inspection_children, 0, R.id.super_recycler_view);
        //获取跳转过来的所有参数
        fetchIntent();
        // Must run before bindListeners, which configures superRecyclerView and would otherwise
        // see null.
        bindViews();
        bindListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one after initView, reloads from page 1.
        pageIndex = 0;
        getDatas();
    }

    private void bindViews() {
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.super_recycler_view);
    }

    private void bindListeners() {
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The same colour is given for every step of the refresh spinner.
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        // Pull-to-refresh calls onRefresh and reaching the end of the list calls onMoreAsked, both
        // on this fragment.
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the shared list, so it matches what the adapter bound.
                ExtraNoticeResut.ExtraNoticesBean notice = list.get(position);
                Intent intent = new Intent(activity, InformDetailsActivity.class);
                // The notice id and status go out as strings and type as an int, so the detail
                // screen has to read each with the matching getter.
                intent.putExtra("extraNoticeId", notice.extra_notice_id + "");
                intent.putExtra("project_group_id", projectGroupId);
                intent.putExtra("type", type);
                intent.putExtra("status", status + "");
                activity.startActivity(intent);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    private void fetchIntent() {
        Bundle bundle = getArguments();
        // Bundle.getInt gives 0 for a missing key.
        type = bundle.getInt("tab_type");
        status = bundle.getInt("status");
        projectGroupId = bundle.getString("project_group_id");
    }

    @Override
    public void onRefreshFragment(List<Object> list) {
        pageIndex = 0;
        getDatas();
    }

    private void getDatas() {
        // Incrementing and then capturing the value: after a refresh sets 0, this request is page
        // 1; the next load-more makes it 2.
        pageIndex++;
        final int requestPage = pageIndex;
        // isFirst is cleared here, so later calls skip loadStart while it stays false.
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token, or null if none is saved, is sent as the Authorization header.
        String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("project_group_id", projectGroupId);
        params.addQueryStringParameter("status", status + "");
        params.addQueryStringParameter("type", type + "");
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getExtraNotices, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {

                /**
                 * 加载失败
                 */
                if (pageIndex == 1) {
                    loadNonet();
                    pageIndex--;
                    Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
                } else {
                    pageIndex--;
                    Toast.makeText(context, "加载更多失败", Toast.LENGTH_SHORT).show();
                    superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Both fields are required. A missing one throws JSONException, which is
                    // handled below like a failed load.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(errcode) == 200) {
                        Gson gson = new Gson();
                        // The msg field carries the payload as a JSON string, which Gson parses
                        // into the result object.
                        noticeResut = gson.fromJson(msg, ExtraNoticeResut.class);
                        totalPage = noticeResut.totalPage;
                        // Uses requestPage, the value captured at send time, since pageIndex may
                        // have been reset by another load in the meantime.
                        if (requestPage == 1) {
                            // Clearing empties the old list object before the field is pointed at
                            // the new one.
                            list.clear();
                            // A null extraNotices becomes an empty list, so the size check below
                            // shows the empty view.
                            list = noticeResut.extraNotices != null ? noticeResut.extraNotices
                                    : new ArrayList<ExtraNoticeResut.ExtraNoticesBean>();
                            //如果请求回来的第一页没有数据，则显示，空视图
                            if (list == null || list.size() <= 0) {
                                loadNoData();
                            } else {
                                // A fresh adapter is made for each page 1 load; it reads the list
                                // field, so it sees the new reference.
                                adapter = new PatrolFragmentAdapter();
                                superRecyclerView.setAdapter(adapter);
                                loadSuccess();
                                superRecyclerView.setLoadingMore(false);
                            }
                        } else {
                            // Later pages are appended, and notifyDataSetChanged redraws every
                            // row.
                            list.addAll(noticeResut.extraNotices);
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        // A non-200 code on page 1 shows the no-network view and leaves pageIndex
                        // at 1. On a later page it steps back and toasts the server's msg text.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            pageIndex--;
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing field is handled like a failed load: the
                    // no-network view for page 1, otherwise the spinner is hidden. pageIndex steps
                    // back in both cases.
                    if (requestPage == 1) {
                        loadNonet();
                    } else {
                        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
                    }
                    pageIndex--;
                }

            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        pageIndex = 0;
        getDatas();
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        getDatas();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The spinner is hidden first, and a page is requested only while fewer rows are held than
        // totalRecorder. Example: with 45 records and pageSize 20, 40 rows after page 2 asks for
        // page 3, and 45 rows asks for nothing.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        // 只有在还没取完全部记录时才请求下一页
        if (list.size() < noticeResut.totalRecorder) {
            getDatas();
        }

    }

    /**
     * Looks up each row's child views once, so binding only sets their contents.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name, tv_time, tv_num, tv_state, tv_important;
        public ImageView iv_important;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_important = (ImageView) itemView.findViewById(R.id.iv_important);
            tv_important = (TextView) itemView.findViewById(R.id.tv_important);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
        }
    }

    class PatrolFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder> {

        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent.
            View view = View.inflate(context, R.layout.item_public_inform_list_new, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            ExtraNoticeResut.ExtraNoticesBean task = list.get(position);
            // For any other type, or for a status outside 0 to 3, the state text is not set here.
            if (type == 1) {
                //发送状态（0：已发送；1：已销项；2：已回复；3：已复检)
                if (task.status == 0) {
                    holder.tv_state.setText("已发送");
                } else if (task.status == 1) {
                    holder.tv_state.setText("已销项");
                } else if (task.status == 2) {
                    holder.tv_state.setText("已回复");
                } else if (task.status == 3) {
                    holder.tv_state.setText("已复检");
                }
            } else if (type == 2) {
                //发送状态（0：已接收；1：已销项；2：已回复；3：已复检)
                if (task.status == 0) {
                    holder.tv_state.setText("已接收");
                } else if (task.status == 1) {
                    holder.tv_state.setText("已销项");
                } else if (task.status == 2) {
                    holder.tv_state.setText("已回复");
                } else if (task.status == 3) {
                    holder.tv_state.setText("已复检");
                }
            }
            // Status 1 shows the end time and every other status the insert time, cut to the first
            // 11 characters of the parsed string. An empty or null time leaves the text unchanged.
            if (task.status == 1) {
                if (!TextUtils.isEmpty(task.end_time)) {
                    holder.tv_time.setText("销项时间：" + TimeTools.parseTime(task.end_time).substring(0, 11));
                }
            } else {
                if (!TextUtils.isEmpty(task.insert_time)) {
                    holder.tv_time.setText("创建时间：" + TimeTools.parseTime(task.insert_time).substring(0, 11));
                }
            }
            holder.tv_num.setText("通知编号：" + task.num);
            // Levels 1 to 3 map to an icon and a label; any other level sets neither.
            if (task.level == 1) {
                holder.iv_important.setImageResource(R.drawable.qh_inform_ip_low);
                holder.tv_important.setText("重要性 ： 低");
            } else if (task.level == 2) {
                holder.iv_important.setImageResource(R.drawable.qh_infrom_ip_middle);
                holder.tv_important.setText("重要性 ： 中");
            } else if (task.level == 3) {
                holder.iv_important.setImageResource(R.drawable.qh_inform_ip_high);
                holder.tv_important.setText("重要性 ： 高");
            }
            holder.tv_name.setText(task.title);

        }

        @Override
        public int getItemCount() {
            // The count follows the current list field, including after a page 1 load replaces it.
            return list.size();
        }
    }

}
