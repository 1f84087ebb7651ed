/*
 * Shows a paged list of companies fetched from the findUnits endpoint, keeps only units whose
 * unit_type_id is 17, and returns the unit the user taps to the calling activity. onCreate binds
 * the views, wires the listeners and loads page 1. Each load-more from the XListView calls getData
 * again with the current pageIndex, which the success callback either advances or, at totalPage,
 * stops. unitList is shared by three parts: the callback replaces or extends it, the adapter reads
 * it for every row, and the item click picks from it.
 */
package com.fendevel.css.ui.inspectionplan;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.fendevel.R;
import com.fendevel.css.qhjbean.CompanyBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView listener for load-more; pull-to-refresh is switched off, so onRefresh
 * stays empty.
 */
public class AddCompanyActivity extends BaseActivity implements XListView.IXListViewListener {
    @BindView(R.id.view_top)
    View viewTop;
    @BindView(R.id.rl_back)
    RelativeLayout rlBack;
    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.list_view)
    XListView listView;
    @BindView(R.id.activity_add_company)
    LinearLayout activityAddCompany;

    /**
     * pageIndex starts at 1 and advances after a non-empty page, or after a later page emptied by
     * filtering, while it is below totalPage.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Created when the first non-empty page 1 arrives, so it is null until then. Later pages only
     * notify it.
     */
    private CompanyAdapter companyAdapter;
    /**
     * Replaced by page 1's units and appended to by later pages. Adapter rows and click positions
     * index into it.
     */
    private List<CompanyBean.UnitBean> unitList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company);
        ButterKnife.bind(this);
        // From Lollipop on, the status bar is made transparent and viewTop is shown as the top
        // strip. On older versions the bar is left as it is and viewTop is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        viewTop = this.findViewById(R.id.view_top);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewTop.setVisibility(View.VISIBLE);
        } else {
            viewTop.setVisibility(View.GONE);
        }
        setListener();
        getData();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);

        // Only load-more is active; with pull-refresh off, onRefresh is never triggered.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                Bundle bundle = new Bundle();
                // The chosen UnitBean goes back as the serializable extra "company", added to the
                // intent that started this activity, with result code 1. The caller must check for
                // that code and key.
                bundle.putSerializable("company", unitList.get(position - 1));
                getIntent().putExtras(bundle);
                setResult(1, getIntent());
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so BaseActivity's own handling still applies; rlBack uses this
        // activity as its click listener.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                // Back finishes without setResult, so the caller receives RESULT_CANCELED and no
                // company extra.
                finish();
                break;

        }
    }

    private void getData() {
        String url = ConstantUtils.findUnits;
        RequestParams params = new RequestParams();
        // Sends the current pageIndex, already advanced by the previous successful load, together
        // with the fixed pageSize of 20.
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        HttpUtils httpUtils = new HttpUtils();
        Dialog dialog = Util.createProgressDialog(context, "正在请求...");
        // The blocking progress dialog is shown only for the first page; load-more requests run
        // without it.
        if (pageIndex == 1) {
            dialog.show();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                UtilLog.e("tag", "" + responseInfo.result);
                // Dismissed first on both the success and failure paths, so a parse error below
                // cannot leave the dialog on screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Both keys are read with getString, so a missing errcode or msg throws
                    // JSONException and ends in the catch below. msg itself holds the JSON text
                    // for CompanyBean.
                    String errorCode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if ("200".equals(errorCode)) {
                        CompanyBean companyBean = JsonUtils.ToGson(msg, CompanyBean.class);
                        // keep only units of type 17
                        if (companyBean.units != null && companyBean.units.size() > 0) {
                            // Walks backwards so that removing index i never shifts an element not
                            // yet visited. For types [17, 5, 17]: i=2 keeps, i=1 removes, i=0
                            // keeps, leaving two units.
                            for (int i = companyBean.units.size() - 1; i >= 0; i--) {
                                if (!"17".equals(companyBean.units.get(i).unit_type_id)) {
                                    companyBean.units.remove(i);
                                }
                            }
                        }
                        // Filtering can empty a page. It then counts as no data: there is no toast
                        // after page 1, and pageIndex still advances there, so the next load-more
                        // asks for the following page.
                        if (companyBean.units != null && companyBean.units.size() > 0) {
                            if (pageIndex == 1) {
                                // Page 1 replaces the list and sets a fresh adapter, which reads
                                // unitList directly and so sees the new list.
                                unitList = companyBean.units;
                                companyAdapter = new CompanyAdapter();
                                listView.setAdapter(companyAdapter);
                            } else {
                                unitList.addAll(companyBean.units);
                                companyAdapter.notifyDataSetChanged();
                            }
                            // With totalPage 3: page 1 moves pageIndex to 2, page 2 moves it to 3,
                            // and page 3 fails the test and turns load-more off.
                            if (pageIndex < companyBean.totalPage) {
                                pageIndex++;
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            listView.stopLoadMore();
                        } else {
                            // An empty first page only shows the toast; pageIndex stays at 1 and
                            // load-more stays enabled.
                            if (pageIndex == 1) {
                                ToastUtils.shortgmsg(AddCompanyActivity.this, "未找到相关公司!");
                            } else if (pageIndex < companyBean.totalPage) {
                                pageIndex++;
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            // stopLoadMore runs on every outcome, including the error paths below,
                            // so the list leaves its loading state each time.
                            listView.stopLoadMore();
                        }
                    } else {
                        // A non-200 errcode shows the same toast as an empty first page, whatever
                        // page was asked for.
                        ToastUtils.shortgmsg(AddCompanyActivity.this, "未找到相关公司!");
                        listView.stopLoadMore();
                    }

                } catch (JSONException e) {
                    // A parse error only logs; pageIndex is unchanged, so the next load-more
                    // requests the same page again.
                    e.printStackTrace();
                    listView.stopLoadMore();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", "" + msg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtils.shortgmsg(AddCompanyActivity.this, "请检查网络状态!");
                listView.stopLoadMore();
            }
        });

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        getData();

    }

    /**
     * Caches the two row TextViews on each row view, so getView skips findViewById when a row is
     * recycled.
     */
    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_type;

    }

    /**
     * Reads the activity's unitList field on every call instead of holding its own copy, so
     * appended units appear after notifyDataSetChanged.
     */
    private class CompanyAdapter extends BaseAdapter {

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
            // Every row reports id 0; the click handler relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle: one is inflated and tagged with
            // its holder. Otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_company, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_name.setText(unitList.get(position).name);
            // Only the name is shown; the type text is hidden on every row, whether new or
            // recycled.
            viewHolder.tv_type.setVisibility(View.GONE);
            return convertView;
        }
    }
}
