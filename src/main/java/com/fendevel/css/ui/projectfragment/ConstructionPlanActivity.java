/*
 * Shows one level of a project's design-document tree as a list, fetched with a GET request keyed
 * by a project group and a parent id, where "0" stands for the root. onCreate reads the intent
 * extras, sets up the list and back button, fills the breadcrumb header, then calls getData, whose
 * callback swaps in the new list and attaches a fresh adapter. Tapping a folder row starts a new
 * instance of this same activity with that row's id, name and a longer breadcrumb, so each folder
 * level is its own activity on the back stack. Tapping a file row hands its mime string, parsed as
 * a URI, to a view intent. The adapter and the click handler both read constructionPlanBeanList,
 * which getData replaces.
 */
package com.fendevel.css.ui.projectfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.fendevel.R;
import com.fendevel.css.qhjbean.ConstructionPlanListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.DividerItemDecoration;
import com.fendevel.css.view.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施工图文件
 */
public class ConstructionPlanActivity extends BaseActivity {

    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.rl_top)
    RelativeLayout rlTop;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.super_recycler_view)
    SuperRecyclerView superRecyclerView;
    @BindView(R.id.activity_pop_month_report)
    LinearLayout activityPopMonthReport;
    @BindView(R.id.tv_last)
    TextView tvLast;
    @BindView(R.id.tv_next)
    TextView tvNext;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    /**
     * Rows shown by the adapter and indexed by the click handler; a successful load replaces the
     * whole reference rather than appending to it.
     */
    private List<ConstructionPlanListBean.ConstructionPlanBean> constructionPlanBeanList = new ArrayList<>();
    private String token;
    private String project_group_id;
    private PatrolAdapter patrolAdapter;
    private ConstructionPlanListBean constructionPlanListBean;
    /**
     * Comes from the "design_document_id" extra; when it is null or empty this activity shows the
     * top level, so getData sends "0" and the breadcrumb row stays hidden.
     */
    private String parent_id;
    private String name;
    /**
     * Breadcrumb text inherited from the parent level, built by the click handler from the
     * parent's tvLast and tvNext text plus ">".
     */
    private String last_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_construction_plan, R.id.ll_top, R.id.super_recycler_view);
        ButterKnife.bind(this);
        // Must run before the breadcrumb checks and getData, because both read the fields it
        // fills.
        fetchIntent();
        setListener();
        // The breadcrumb row only appears below the top level; each text view is only set when its
        // extra is present, otherwise the layout's own text stays.
        if (TextUtils.isEmpty(parent_id)) {
            llContent.setVisibility(View.GONE);
        } else {
            llContent.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(last_name)) {
                tvLast.setText(last_name + ">");
            }
            if (!TextUtils.isEmpty(name)) {
                tvNext.setText(name);
            }
        }
        if (TextUtils.isEmpty(parent_id)) {
            llContent.setVisibility(View.GONE);
        } else {
            llContent.setVisibility(View.VISIBLE);
        }
        // Loads the rows for this level last, once parent_id and project_group_id are known.
        getData();
    }

    private void fetchIntent() {
        project_group_id = getIntent().getStringExtra("project_group_id");
        parent_id = getIntent().getStringExtra("design_document_id");
        name = getIntent().getStringExtra("name");
        last_name = getIntent().getStringExtra("last_name");
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        //竖直列表
        superRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        superRecyclerView.getSwipeToRefresh().setColorSchemeResources(R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font, R.color.qh_blue_font);
        superRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        // The position indexes constructionPlanBeanList, so it matches the row the adapter bound
        // from the same list.
        superRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // folder_file "1" marks a folder; any other value, null included, is treated as a
                // file.
                if ("1".equals(constructionPlanBeanList.get(position).folder_file)) {
                    Intent intent = new Intent(context, ConstructionPlanActivity.class);
                    intent.putExtra("project_group_id", project_group_id);
                    intent.putExtra("design_document_id", constructionPlanBeanList.get(position).design_document_id);
                    intent.putExtra("name", constructionPlanBeanList.get(position).name);
                    // last_name is only passed when this level has a name, so the top level adds
                    // no breadcrumb segment of its own.
                    if (!TextUtils.isEmpty(tvNext.getText().toString().trim())) {
                        intent.putExtra("last_name", tvLast.getText().toString().trim() + tvNext.getText().toString().trim() + ">");
                    }
                    startActivity(intent);
                } else {
                    // Rows with an empty mime do nothing on tap; otherwise the string is parsed as
                    // a URI and the system chooses an app to view it.
                    if (!TextUtils.isEmpty(constructionPlanBeanList.get(position).mime)) {
                        //打开文件
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri path = Uri.parse(constructionPlanBeanList.get(position).mime);
                        intent.setData(path);
                        startActivity(intent);
                    }
                }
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
        // Read fresh on every call and sent as the Authorization header; it is null when no token
        // was ever stored.
        token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getDesigns;
        RequestParams params = new RequestParams();// 请求数据的封装类
        // 参数.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        // An empty parent_id is sent as "0" so the server returns the top-level entries.
        if (!TextUtils.isEmpty(parent_id)) {
            params.addQueryStringParameter("parent_id", parent_id);
        } else {
            params.addQueryStringParameter("parent_id", "0");
        }

        // 创建工具类
        HttpUtils httpUtils = new HttpUtils();

        // 通过工具类中的方法 get or post 方法向服务器发送数据
        loadStart();
        // loadStart runs before sending, and every outcome below ends in exactly one of
        // loadSuccess, loadNoData or loadNonet.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // 网络请求失败数据
                Log.e("getBqqMainTasks", arg1);
                loadNonet();
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // 网络请求成功得到的数据
                Log.e("tag", arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    // The response carries errcode and msg; "200" means msg holds the payload as a
                    // JSON string. A missing key makes getString throw, which lands in the catch
                    // and shows the no-network state.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {

                        constructionPlanListBean = JsonUtils.ToGson(msg, ConstructionPlanListBean.class);
                        // A null or empty designs list shows the no-data state instead of the
                        // list.
                        if (constructionPlanListBean.designs != null && constructionPlanListBean.designs.size() > 0) {
                            loadSuccess();
                            constructionPlanBeanList = constructionPlanListBean.designs;
                            // A new adapter is attached on each successful load instead of
                            // notifying the old one, since the list reference itself changed.
                            patrolAdapter = new PatrolAdapter();
                            superRecyclerView.setAdapter(patrolAdapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * Retries with the same parent_id and project_group_id read in onCreate.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }


    /**
     * Binds each row's name and picks the folder or file icon by the same folder_file rule the
     * click handler uses.
     */
    class PatrolAdapter extends RecyclerView.Adapter<LocalViewHolder> {
        @Override
        public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied from the RecyclerView.
            View view = View.inflate(context, R.layout.qhj_item_construction_plan, null);
            LocalViewHolder viewHolder = new LocalViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(LocalViewHolder holder, int position) {
            ConstructionPlanListBean.ConstructionPlanBean constructionPlanBean = constructionPlanBeanList.get(position);
            holder.tv_name.setText(constructionPlanBean.name);
            if ("1".equals(constructionPlanBean.folder_file)) {
                holder.iv_file.setBackgroundResource(R.drawable.qh_folder);
            } else {
                holder.iv_file.setBackgroundResource(R.drawable.qh_file);
            }
        }


        @Override
        public int getItemCount() {
            return constructionPlanBeanList.size();
        }
    }

    /**
     * Looks up the name and icon views once per row view so binding does not search the hierarchy
     * again.
     */
    static class LocalViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_file;

        public LocalViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_file = (ImageView) itemView.findViewById(R.id.iv_file);
        }
    }
}
