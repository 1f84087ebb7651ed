/*
 * Shows a paged list of announcements fetched from the server and opens a detail screen when an
 * item is tapped. onResume and pull-to-refresh reset pageIndex to 0 and call getData, which
 * increments it before sending, so each reset loads page 1; scrolling to the end calls getData
 * again for the next page while fewer items are held than the server's total. Each response is
 * checked against the page number captured when it was sent, and failures roll pageIndex back so
 * the same page is asked for next time. announceList backs the adapter: page 1 replaces its
 * contents and later pages append to it.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.fendevel.css.qhjbean.AnnounceListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.TimeTools;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.UserTypeConstants;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class AnnouncementActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.view_top)
    View viewTop;
    /**
     * Page most recently requested: raised before each request and lowered on failure, so after a
     * failed load of page 3 it is back at 2.
     */
    private int pageIndex;
    private int pageSize = 20;
    /**
     * True only until the first request, so only that request shows the full-screen loading state
     * through loadStart.
     */
    private boolean isFirst = true;
    private String token;
    private String project_group_id;
    private String all;
    /**
     * Shared by the adapter and the item click handler, which both index it by adapter position.
     */
    private List<AnnounceListBean.AnnounceBean> announceList = new ArrayList<>();
    /**
     * Last successfully parsed response; onMoreAsked reads its totalRecorder to decide whether
     * more pages exist.
     */
    private AnnounceListBean announceListBean;
    private AnnounceFragmentAdapter announceFragmentAdapter;
    private String unit_type;
    private String level;

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_announcement,R.id.ll_top,R.id.super_recycler_view);
		ButterKnife.bind(this);
		// viewTop is shown only on API 21 and up, the same versions where the status bar is made
		// transparent just above.
		if (Build.VERSION.SDK_INT >= 21) {
			StatusBarUtil.setImgTransparent(this);
		}
		if(Build.VERSION.SDK_INT >=21){
			viewTop.setVisibility(View.VISIBLE);
		}else{
			viewTop.setVisibility(View.GONE);
		}
		setListener();
        // Must run before the check below, because it fills unit_type and level from preferences.
        fetchIntent();
        // The add button appears for unit_type "19" with LEVEL_MINISTER, "18" with LEVEL_MANAGER,
        // or "17" at any level; any other pair, including the empty defaults, hides it.
        if(("19".equals(unit_type)&&UserTypeConstants.LEVEL_MINISTER.equals(level))||("18".equals(unit_type)&&UserTypeConstants.LEVEL_MANAGER.equals(level))||"17".equals(unit_type)){
            ivAdd.setVisibility(View.VISIBLE);
        }else{
            ivAdd.setVisibility(View.GONE);
        }
	}

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        all = getIntent().getStringExtra("all");
        // Both default to "", so missing preferences never match the unit_type checks in onCreate
        // and getData.
        unit_type = SpUtils.getInstance(context).getString("unit_type", "");
        level = SpUtils.getInstance(context).getString("level", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate reloads page 1 each time the screen returns, for
        // example from AddAnnounceActivity; 0 is used because getData increments before sending.
        pageIndex = 0;
        getData();
    }

    private void setListener() {
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font,
                R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(AnnouncementActivity.this.context, AnnounceDetailActivity.class);
                // The tapped position indexes announceList directly, which matches the rows
                // because the adapter binds from the same list.
                intent.putExtra("announcement_id", announceList.get(position).announcement_id);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Both views route to the onClick override below, which calls the base handler first.
        rlBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this,AddAnnounceActivity.class);
                intent.putExtra("all",all);
                startActivity(intent);
                break;
        }
    }

    private void getData() {
        // The token is read again on every request, so a token saved since the last call is used.
        token = SpUtils.getInstance(context).get("token", null);
        final String url = ConstantUtils.getAnnouncements;
        // Increment first, then capture: a refresh goes 0 to 1 and sends page 1 with requestPage
        // 1; a load-more from 1 sends page 2.
        pageIndex ++;
        final int requestPage = pageIndex;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // project_group_id is sent only when unit_type is neither "19" nor "18".
        if(!"19".equals(unit_type)&&!"18".equals(unit_type)){
            params.addQueryStringParameter("project_group_id", project_group_id);
        }
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        HttpUtils httpUtils = new HttpUtils();
        if (isFirst) {
            loadStart();
            isFirst = false;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.e("tag", msg);
                // Drops responses for a page that is no longer current; if page 2 is in flight and
                // a refresh sets pageIndex to 1, the page 2 result returns here without changing
                // pageIndex.
                if (requestPage != pageIndex) {
                    return;
                }
                // A failed first page shows the no-network state; later pages only toast, so items
                // already loaded stay visible.
                if(pageIndex == 1){
                    loadNonet();
                }else{
                    ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                }
                // Rolls back the increment so the next getData asks for the same page again.
                pageIndex --;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag",responseInfo.result.toString());
                if (requestPage != pageIndex) {
                    return;
                }
                JSONObject json;
                try {
                    json = new JSONObject(responseInfo.result);
                    // The response wraps an errcode string and a msg string; on "200" msg holds
                    // the AnnounceListBean JSON, otherwise it is error text shown in the toast.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        announceListBean = JsonUtils.ToGson(msg, AnnounceListBean.class);
                        // A total of 0 shows the empty state; announceList is not cleared on this
                        // path.
                        if (announceListBean.totalRecorder > 0) {
                            loadSuccess();
                            // Page 1 clears the list, refills it and attaches a new adapter; later
                            // pages append and notify the adapter created by page 1.
                            if (pageIndex == 1) {
                                announceList.clear();
                                announceList.addAll(announceListBean.announcements);
                                announceFragmentAdapter = new AnnounceFragmentAdapter();
                                superRecyclerView.setAdapter(announceFragmentAdapter);
                                superRecyclerView.setLoadingMore(false);
                            } else {
                                announceList.addAll(announceListBean.announcements);
                                announceFragmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            loadNoData();
                        }
                    } else {
                        // A non-200 code is handled like a network failure, including the
                        // pageIndex rollback.
                        if(pageIndex == 1){
                            loadNonet();
                        }else{
                            ToastUtils.shortgmsg(context, msg);
                        }
                        pageIndex --;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON shows the no-network state only on page 1; later pages fail
                    // silently, and pageIndex is rolled back in both cases.
                    if(pageIndex == 1){
                        loadNonet();
                    }
                    pageIndex --;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        Log.e("TAG", announceList.size() + "");
        // Asks for another page only while fewer items are held than totalRecorder; with 45 total
        // and pageSize 20, 40 held after page 2 triggers page 3, and 45 held stops further
        // requests.
        if (announceList.size() < announceListBean.totalRecorder) {
            getData();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // getData continues from the current pageIndex, which failure paths have already rolled
        // back; after a failed page 1 it is 0, so the reload requests page 1.
        announceList.clear();
        getData();
    }

    class AnnounceFragmentAdapter extends RecyclerView.Adapter<AnnounceViewHolder> {
        @Override
        public AnnounceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(AnnouncementActivity.this, R.layout.qhj_item_announcement, null);
            AnnounceViewHolder viewHolder = new AnnounceViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AnnounceViewHolder holder, int position) {
            AnnounceListBean.AnnounceBean announceBean = announceList.get(position);
            // Level "1" gets the blue [重要] tag; any other level sets empty text, which also clears
            // a tag left on a recycled holder.
            if("1".equals(announceBean.level)){
                holder.tv_status.setTextColor(getResources().getColor(R.color.qh_blue_font));
                holder.tv_status.setText("[重要]");
            }else{
                holder.tv_status.setTextColor(getResources().getColor(R.color.black_deep));
                holder.tv_status.setText("");
            }
            holder.tv_title.setText(""+announceBean.title);
            holder.tv_content.setText(""+announceBean.content);
            holder.tv_time.setText(""+ TimeTools.parseTimeYMDHM(announceBean.insert_time));
        }

        @Override
        public int getItemCount() {
            return announceList.size();
        }
    }

    /**
     * Looks up the four TextViews once per inflated row, so onBindViewHolder only sets their
     * contents.
     */
    static class AnnounceViewHolder extends RecyclerView.ViewHolder {
		
    	public TextView tv_status;
    	public TextView tv_title;
        public TextView tv_content;
        public TextView tv_time;


        public AnnounceViewHolder(View itemView) {
            super(itemView);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }



}
