/*
 * Shows a paged list of evaluations given by the user whose id arrives in the hosting activity's
 * "otheruserid" intent extra. initView turns off pull-to-refresh, turns on load-more, and sends
 * the first request. Each getData call fetches page pageIndex. onLoadMore raises pageIndex first,
 * and every failure on a later page lowers it again. The first successful page builds the adapter
 * and keeps its appraisals list, and later pages append to that list. Load-more is switched off
 * once pageIndex reaches totalPage.
 */
package com.fendevel.css.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.HistoryEvaluateAdapter;
import com.fendevel.css.bean.HistoryEvaluateInfo;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史评价--->评价发起
 */
public class HistoryEvaluationFragment2 extends BaseFragment implements XListView.IXListViewListener {

    private ListView listView1;
    private XListView xlistView;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * One-based number of the page being requested; it only stays ahead of the loaded pages while
     * a request is in flight.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Taken from the first page's response and grown by addAll on later pages; null until a first
     * page succeeds.
     */
    private List<HistoryEvaluateInfo.MsgEntity.AppraisalsEntity> appraisals;
    private HistoryEvaluateAdapter adapter;
    /**
     * Refreshed on every successful response and compared with pageIndex to decide when load-more
     * ends; 0 before any success.
     */
    private int totalPage = 0;


    @Override
    public View initView() {

        View view = createViewLoad(R.layout.history_evaluation_fragment2,0,R.id.history_evaluation_listView2);
        context = getActivity();
        xlistView = (XListView) view.findViewById(R.id.history_evaluation_listView2);
        // Pull-to-refresh is disabled here, which is why onRefresh has an empty body.
        xlistView.setPullRefreshEnable(false);
        xlistView.setPullLoadEnable(true);
        xlistView.setXListViewListener(this);

        // Runs while pageIndex is still 1, so this first request shows the full loading state
        // instead of the list footer.
        getData();

        return view;
    }

    /**
     * Requests pageIndex with the stored token and the viewed user's id. Only the first page shows
     * the loading view; later pages use the list footer.
     */
    private void getData() {
        String token = SpUtils.getInstance(getActivity()).getString("token", null);
        // 查看的是个人详情界面传来的那个人的评价
        String user_id = getActivity().getIntent().getStringExtra("otheruserid");

        if (pageIndex == 1) {
            loadStart();
        }

        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("Authorization", token);
        requestParams.addQueryStringParameter("user_id", user_id);
        requestParams.addQueryStringParameter("pageIndex", pageIndex + "");
        requestParams.addQueryStringParameter("pageSize", pageSize + "");
        // Sends a GET with the token in the Authorization header and the user id, page and page
        // size as query parameters.
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getAppraisalsOfUserGive, requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed first page shows the no-network view; its reload calls getData with
                // pageIndex still 1.
                if (pageIndex == 1) {
                    loadNonet();
                    Toast.makeText(context, "请检查网络是否连接，然后重试", 2000).show();
                } else {
                    // Rolls back the increment from onLoadMore so the next pull asks for the same
                    // page; if page 3 fails, pageIndex returns to 2 and the next pull requests 3
                    // again.
                    pageIndex--;
                    Toast.makeText(context, "加载更多失败", 2000).show();
                    xlistView.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i("History_evlation_succmsg", "连接成功");
                String resul = responseInfo.result;
                Log.i("Hisrory_result", resul);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // getString throws JSONException when "errcode" or "msg" is missing, which
                    // sends control to the catch block below.
                    String errCode = jsonObject.getString("errcode");
                    String mzg = jsonObject.getString("msg");
                    // Only errcode 200 is treated as success; any other code goes to the error
                    // branch with the server's msg.
                    if (Integer.parseInt(errCode) == 200) {
                        Gson gson = new Gson();
                        HistoryEvaluateInfo historyEvaluateInfo = gson.fromJson(resul, HistoryEvaluateInfo.class);
                        totalPage = historyEvaluateInfo.getMsg().getTotalPage();
                        if (pageIndex == 1) {
                            appraisals = historyEvaluateInfo.getMsg().getAppraisals();
                            // A null or empty first page shows the no-data view and creates no
                            // adapter.
                            if (appraisals != null && appraisals.size() > 0) {
                                adapter = new HistoryEvaluateAdapter(activity, historyEvaluateInfo);
                                xlistView.setAdapter(adapter);
                                loadSuccess();
                            } else {
                                loadNoData();
                            }

                        } else {
                            // Later pages add their rows to the list kept from page 1, and
                            // notifyDataSetChanged then redraws the adapter.
                            appraisals.addAll(historyEvaluateInfo.getMsg().getAppraisals());
                            adapter.notifyDataSetChanged();
                        }
                        xlistView.stopLoadMore();
                        // With totalPage 3, loading page 3 gives 3 >= 3 and turns load-more off;
                        // if totalPage is 0, it turns off after page 1.
                        if (pageIndex >= totalPage) {
                            xlistView.setPullLoadFinish();
                            xlistView.setPullLoadEnable(false);
                        }
                    } else {
                        // A non-200 code is handled like a network failure: page 1 shows the
                        // no-network view, and a later page rolls back and shows the server's msg.
                        if (pageIndex == 1) {
                            loadNonet();
                        } else {
                            pageIndex--;
                            Toast.makeText(context, mzg, 2000).show();
                            xlistView.stopLoadMore();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON takes the same rollback path as other failures, but shows
                    // no toast on later pages.
                    if (pageIndex == 1) {
                        loadNonet();
                    } else {
                        pageIndex--;
                        xlistView.stopLoadMore();
                    }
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

    }

    @Override
    public void onLoadMore() {
        pageIndex++;
        getData();
    }
}
