/*
 * Fragment page inside a non-scrolling ViewPager that loads the user's project groups and lists
 * them. initView builds the view and calls getData, which GETs the groups with the stored token
 * and parses the msg payload into projectListBean. Depending on errcode and content, the result is
 * bound to the list or the page switches to the no-data, no-network or login flow. The search
 * button passes the loaded groups on to SearchProjectActivity, so search only opens after a
 * successful, non-empty load.
 */
package com.fendevel.css.ui.projectfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.InProjectAdaper;
import com.fendevel.css.fragment.BaseFragment;
import com.fendevel.css.qhjbean.ProjectListBean;
import com.fendevel.css.ui.Login;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.UtilLog;
import com.fendevel.css.view.Content_NoSccrollViewPager;
import com.fendevel.css.view.XListView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
@切换tab的viewpager的fragment*/
@SuppressLint("ValidFragment")
public class TabFragment2 extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Host pager, supplied through the constructor; the back button switches it to page 0.
     */
    private Content_NoSccrollViewPager view_pager;
    private XListView xlv;
    private InProjectAdaper adapter;

    /**
     * Last parsed response; it stays null until a load with errcode 200 succeeds, and until then
     * the search button does nothing.
     */
    private ProjectListBean projectListBean;
    private RelativeLayout rl_back;
    private LinearLayout ll_search;
    public TabFragment2(Content_NoSccrollViewPager vp_viewPager){
        view_pager = vp_viewPager;
    }
    @Override
    public View initView() {
        View view = createViewLoad(R.layout.tab_fragment2, R.id.rl_top, R.id.xlv_my_list);
        xlv = (XListView) view.findViewById(R.id.xlv_my_list);
        rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
        // Pull-to-refresh and load-more are switched off, so only the reload action from the error
        // view fetches again.
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(false);
        xlv.setXListViewListener(this);
        getData();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        UtilLog.e("tag", "进行中--onResume");
    }
    @Override
    public void initData() {
        super.initData();
        rl_back.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back://返回
                view_pager.setCurrentItem(0);
                break;
            case R.id.ll_search:
                Intent intent=new Intent(context,SearchProjectActivity.class);
                // Search opens only when at least one group is loaded; otherwise the click does
                // nothing.
                if (projectListBean!=null&&projectListBean.groups!=null&&projectListBean.groups.size()>0){
                    Bundle bundle=new Bundle();
                    // Groups are passed under "groups", the key SearchProjectActivity reads; the
                    // cast requires the list to be Serializable at runtime.
                    bundle.putSerializable("groups", (Serializable) projectListBean.groups);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }
    private void getData() {
        final String token=SpUtils.getInstance(context).get("token",null);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        loadStart();
        // The path ends in "/-1", because string concatenation turns the int -1 into that text.
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectGroups+"/"+-1, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
                loadNonet();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The loading state is cleared before parsing. A JSON error then shows the
                    // no-network view.
                    loadSuccess();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode=jsonObject.getString("errcode");
                    String msg=jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    // 200 parses msg as the group list; 4011 clears the SpUtils store, token
                    // included, and sends the user to Login; any other code shows the server's msg
                    // over the no-network view.
                    if (Integer.parseInt(errcode)==200){
                        projectListBean=JsonUtils.ToGson(msg, ProjectListBean.class);
                        // A missing or empty groups list shows the no-data state instead of an
                        // empty list.
                        if (projectListBean.groups!=null&&projectListBean.groups.size()>0){
                            adapter=new InProjectAdaper(context,projectListBean.groups);
                            xlv.setAdapter(adapter);
                            loadSuccess();
                        }else {
                            loadNoData();
                        }

                    }else if (Integer.parseInt(errcode)==4011){
                        SpUtils.getInstance(context).clear();
                        // The fragment may already be detached when the response arrives; the
                        // redirect is skipped then.
                        if (getActivity()!=null){
                            Intent intent=new Intent(context,Login.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }else{
                        loadNonet();
                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

}
