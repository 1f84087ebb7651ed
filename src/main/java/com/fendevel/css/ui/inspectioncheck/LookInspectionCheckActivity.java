/*
 * Shows a paged list of patrol inspection records for one project group, filtered by a unit picked
 * from a dropdown under the title bar. On creation it reads the group id from the launching intent
 * and requests the group's units. The first unit returned becomes the selected one and triggers
 * the first page of records. Every record page comes from getData, which advances pageIndex before
 * each request and rolls it back on failure, while requestSeq lets only the newest request's
 * callbacks act. Pull-to-refresh, picking a unit in the popup and load-more all go through
 * getData, and tapping a record opens its detail screen.
 */
package com.fendevel.css.ui.inspectioncheck;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.fendevel.css.qhjbean.PatrolCheckListBean;
import com.fendevel.css.qhjbean.PatrolUnitBean;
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

public class LookInspectionCheckActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener{

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_top)
    LinearLayout rlTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.view_top)
    View viewTop;

    /**
     * token is re-read from shared preferences before every request; unit_id is the currently
     * selected unit and is sent as a query parameter by getData.
     */
    private String token,unit_id,unit_type;
    private String project_group_id;
    /**
     * Number of the last requested page. It starts at 0, and getData pre-increments it, so the
     * first request asks for page 1. Callers reset it to 0 to reload from the top.
     */
    private int pageIndex;
    /**
     * True while the unit popup is open. showPop sets it; the item click, the title toggle and the
     * dismiss listener clear it.
     */
    private boolean isShow;
    private PopupWindow pw;
    /**
     * Page size sent to the server. With totalRecorder 45, pages 1 and 2 give 40 rows, page 3
     * gives the last 5, and onMoreAsked then stops asking.
     */
    private int pageSize=20;
    /**
     * Counter bumped once per getData call. Each callback compares its captured value against it
     * and returns early if a newer request has started since.
     */
    private int requestSeq;


    /**
     * Holds the last successfully parsed page; onMoreAsked reads its totalRecorder to decide
     * whether more pages exist.
     */
    private PatrolCheckListBean patrolCheckListBean;
    private PatrolFragmentAdapter patrolFragmentAdapter;
    private PatrolUnitBean patrolUnitBean;

    //是否首次加载loading
    private boolean isFirst=true;

    /**
     * Backing list for both the record adapter and the item click handler. Page 1 replaces the
     * reference with the parsed page's list, and later pages append to that same list.
     */
    private List<PatrolCheckListBean.PatrolBean> patrolList=new ArrayList<PatrolCheckListBean.PatrolBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_look_inspection_check, R.id.rl_top, R.id.super_recycler_view);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtil.setImgTransparent(this);
        }

        // The extra top view is shown only on the API levels where the status bar was just made
        // transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }

        // The group id must be read before getUnits, because that request sends it as a query
        // parameter.
        fetchIntent();
        setListener();
        getUnits();
        // The single popup instance is created here and reused by every showPop call, which
        // re-sets its content and listeners each time.
        pw = new PopupWindow(context);
    }

    /**
     * 巡检列表
     */
    private void getData() {
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrols;
        // pageIndex moves forward before the request is built. Every failure path below decrements
        // it again, so a retry asks for the same page.
        pageIndex++;
        // The captured seq ties this request's callbacks to this call. Example: if the unit is
        // changed while page 2 is loading, pageIndex is reset and a new seq is issued. The late
        // page 2 response is then dropped and does not touch pageIndex.
        final int seq = ++requestSeq;

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("condition","0");
        params.addQueryStringParameter("unit_id",unit_id);
        HttpUtils httpUtils = new HttpUtils();
        // The full-screen loading state is shown only for the first request of the activity's
        // life; refreshes and later pages rely on the list's own indicators.
        if (isFirst) {
            loadStart();
            isFirst=false;
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.e("getBqqMainTasks", arg1);
                // A stale failure is ignored entirely, including the pageIndex rollback, because a
                // newer request already owns pageIndex.
                if (seq != requestSeq) return;
                if (pageIndex==1){
                    loadNonet();
                }else {
                    ToastUtils.shortgmsg(context,"请求失败,请检查网络");
                }
                // Undoes the increment made at the start of getData so the next refresh or
                // load-more requests the same page again.
                pageIndex--;
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("tag", arg0.result.toString());
                if (seq != requestSeq) return;
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The server's status comes back as the string errcode, and msg carries the
                    // JSON payload that is parsed on success or the error text shown otherwise.
                    if (str.equals("200")){
                        patrolCheckListBean= JsonUtils.ToGson(msg,PatrolCheckListBean.class);

                        // A total of zero or less shows the empty state and leaves patrolList and
                        // the adapter unchanged.
                        if (patrolCheckListBean.totalRecorder>0){
                            loadSuccess();
                            // Page 1 clears the previous list, adopts the parsed list, and
                            // attaches a fresh adapter. Later pages append and notify the existing
                            // adapter, which must therefore already exist from a page 1 load.
                            if (pageIndex==1){
                                patrolList.clear();
                                patrolList=patrolCheckListBean.patrols;
                                patrolFragmentAdapter=new PatrolFragmentAdapter();
                                superRecyclerView.setAdapter(patrolFragmentAdapter);
                                superRecyclerView.setLoadingMore(false);
                            }else {
                                patrolList.addAll(patrolCheckListBean.patrols);
                                patrolFragmentAdapter.notifyDataSetChanged();
                            }

                        }else {
                            //无数据
                            loadNoData();
                        }


                    }else {
                        //错误页面
                        if (pageIndex==1){
                            loadNonet();
                        }else {
                            ToastUtils.shortgmsg(context,"请求失败"+msg);
                        }
                        // Server-side errors also roll back the page so the same page is requested
                        // again.
                        pageIndex--;
                    }
                } catch (JSONException e1) {
                    // A response that fails to parse is handled like an error response.
                    e1.printStackTrace();
                    // Only this parse-failure path explicitly stops the swipe-refresh spinner
                    // before applying the same page 1 versus later-page error handling.
                    superRecyclerView.getSwipeToRefresh().setRefreshing(false);
                    if (pageIndex==1){
                        loadNonet();
                    }else {
                        ToastUtils.shortgmsg(context,"请求失败");
                    }
                    pageIndex--;
                }
            }
        });
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        // A vertical linear layout with a divider between rows; the refresh and load-more
        // callbacks are this activity's onRefresh and onMoreAsked.
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font,R.color.qh_blue_font,R.color.qh_blue_font,R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setOnMoreListener(this);

        // Row taps are detected by a touch listener rather than by the adapter. The position
        // indexes patrolList directly, so it must match the adapter's current data.
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("TAG","aaaa"+patrolList.size());
                Intent intent=new Intent(context,PatrolDetailCheckActivity.class);
                // The detail screen receives the record id, the same condition value "0" that
                // getData sends, and the record's status.
                intent.putExtra("patrol_id",patrolList.get(position).patrol_id);
                intent.putExtra("condition","0");
                intent.putExtra("status",patrolList.get(position).status);
                startActivity(intent);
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
            case R.id.tv_title:
                // isShow records that the popup is open. Its dismiss listener clears the flag and
                // restores the down arrow, so a title tap after any dismissal opens it again.
                if (unitList.size()>0){
                    if (isShow){
                        isShow=false;
                        Drawable drawable = getResources().getDrawable(R.drawable.big_event_arrow_down);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }else {
                        showPop();
                    }
                }
                break;
        }
    }

    /**
     * Turns the title arrow up, fills a full-width list of units and drops it below the top bar.
     * Choosing a unit closes the popup and reloads the records from page 1 for that unit.
     */
    private void showPop() {
        Drawable drawable = getResources().getDrawable(R.drawable.big_event_arrow_up);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        View view = View.inflate(context, R.layout.popupwindow_unit_list, null);
        ListView list_view = (ListView) view.findViewById(R.id.list_view);
        //填充adapter
        list_view.setAdapter(new UnitAdapter());
        //监听
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Drawable drawable = getResources().getDrawable(R.drawable.big_event_arrow_down);
                drawable.setBounds(0, 0, 10, drawable.getMinimumHeight());
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                pw.dismiss();
                isShow = false;
                // The chosen unit replaces unit_id before getData runs, so the reload queries the
                // new unit.
                unit_id=unitList.get(position).unit_id;
                tvTitle.setText(unitList.get(position).name);
                //刷新数据
                pageIndex=0;
                // pageIndex was just reset to 0, so this request asks for page 1 and replaces the
                // list. Its new seq discards any responses still pending for the old unit.
                getData();

            }
        });

        // The popup spans the full display width and fills the remaining height below rlTop, where
        // showAsDropDown anchors it.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        pw.setWidth(width);
        pw.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        pw.setContentView(view);
        // A background drawable is set together with setOutsideTouchable(true) so that touches
        // outside the popup dismiss it. The popup is focusable, so an outside touch only closes it
        // and does not reach the activity. Whenever the popup is dismissed, the flag and the down
        // arrow are restored.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                Drawable down = getResources().getDrawable(R.drawable.big_event_arrow_down);
                down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
                tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
            }
        });
        pw.showAsDropDown(rlTop);
        // The flag is set only after the popup is shown, so onClick's toggle sees it as open.
        isShow = true;
    }

    //单位列表
    private List<PatrolUnitBean.UnitBean> unitList=new ArrayList<PatrolUnitBean.UnitBean>();

    /**
     * 单位列表
     */
    private void getUnits() {
        // Requests the units of the current project group. This request is the only entry point to
        // the first record load: getData is started only when at least one unit comes back.
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolProjectGroupUntis;

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);

        HttpUtils httpUtils = new HttpUtils();

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.e("getBqqMainTasks", arg1);
                loadNonet();
                ToastUtils.shortgmsg(context,"请求失败,请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("tag", arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")){
                        patrolUnitBean= JsonUtils.ToGson(msg,PatrolUnitBean.class);
                        // A missing or empty unit list shows the empty state, so no record request
                        // is made and the title popup stays disabled.
                        if (patrolUnitBean.units!=null&&patrolUnitBean.units.size()>0){
                            // The first unit is selected by default; its id is stored before
                            // getData runs, because getData sends unit_id with the request.
                            unit_id=patrolUnitBean.units.get(0).unit_id;
                            unitList=patrolUnitBean.units;
                            //获取任务列表
                            getData();
                            tvTitle.setText(patrolUnitBean.units.get(0).name);
                            Drawable drawable = getResources().getDrawable(R.drawable.big_event_arrow_down);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

                            loadSuccess();
                        }else {
                            loadNoData();
                        }
                    }else {
                        //错误页面
                        loadNonet();
                        ToastUtils.shortgmsg(context,"请求失败"+msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * Backs the popup's ListView from unitList. Each row shows only the unit name, and the row
     * position is what the item click uses to index unitList.
     */
    class UnitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return unitList.size();
        }

        @Override
        public Object getItem(int position) {
            return unitList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so click handling relies on position rather than id.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled: a new view is inflated only when none is offered, and its
            // TextView is cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_unit_item_text,null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(unitList.get(position).name);
            return convertView;
        }
    }
    static class ViewHolder{
        private TextView tv_name;
    }

    /**
     * Must run before getUnits. If the intent has no project_group_id, the field stays null and
     * the requests send it as it is.
     */
    private void fetchIntent() {
        project_group_id=getIntent().getStringExtra("project_group_id");
        unit_type= SpUtils.getInstance(context).getString("unit_type","");
    }

    /**
     * Retry from an error page: it clears the records and starts again from the unit request,
     * which re-selects the first unit.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        patrolList.clear();
        getUnits();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh resets to page 0 so getData fetches page 1, which replaces the list
        // rather than appending.
        pageIndex=0;
        getData();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The library's load-more spinner is hidden at once. A further page is requested only
        // while fewer rows are loaded than the server's reported total.
        superRecyclerView.getMoreProgressView().setVisibility(View.GONE);
        if (patrolList.size()<patrolCheckListBean.totalRecorder){
            getData();
        }
    }

    class PatrolFragmentAdapter extends RecyclerView.Adapter<LocalViewHolder>{
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(context, R.layout.qhj_item_patrol_check, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            // Rows read patrolList by position; its size is also the item count, so the two stay
            // consistent after each page replace or append.
            PatrolCheckListBean.PatrolBean patrolBean = patrolList.get(position);
            holder.tv_num.setText("巡检编号："+patrolBean.patrol_number);
            holder.tv_person.setText("责任人："+patrolBean.create_user_name);
            // Only the first 11 characters of the parsed creation time are shown, so parseTime
            // must return a string at least 11 characters long.
            holder.tv_time.setText("创建时间："+TimeTools.parseTime(patrolBean.insert_time).substring(0,11));
        }


        @Override
        public int getItemCount() {
            return patrolList.size();
        }
    }

    /**
     * Caches the three TextViews of a record row so binding does not repeat the view lookups.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_num,tv_person,tv_time;
        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_num=(TextView)itemView.findViewById(R.id.tv_num);
            tv_person=(TextView)itemView.findViewById(R.id.tv_person);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
        }
    }
}
