/*
 * Loads the units taking part in the saved project group and lists them with RelatedpartyAdapter.
 * onCreate sets up the layout through the base class and, on Lollipop and later, makes the status
 * bar transparent and shows its placeholder view. It then binds the views, starts the request and
 * wires the back area. The request sends the saved token and appends the project group id to the
 * URL path. A 200 errcode with a non-empty units list fills the list, while empty data, another
 * errcode, a JSON error or a network failure switch the base screen to its no-data or no-network
 * state.
 */
package com.fendevel.css.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.adapter.RelatedpartyAdapter;
import com.fendevel.css.bean.RelatedPartyCompanyInfo;
import com.fendevel.css.ui.dailymanager.StatusBarUtil;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Relatedparty extends BaseActivity {
    private ListView listView;
    private List<HashMap<String, Object>> data;
    private RelativeLayout layout1;
    /**
     * Holds the activity itself, used by the toast helper and the adapter inside the callbacks,
     * where this would mean the callback.
     */
    private Context context = this;
    private XListView xlistView;
private View viewTop;
    private int pageIndex = 1;
    private int pageSize = 20;
    private int totalPage = 0;

    /**
     * Replaced as a whole by the units of each successful response.
     */
    List<RelatedPartyCompanyInfo.CompanyBean> mData = new ArrayList<RelatedPartyCompanyInfo.CompanyBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setViewLoad(R.layout.relatedparty_activity, R.id.ll_top, R.id.relatedparty_listView1);
            // The transparency and the placeholder below both depend on API 21, so on older
            // devices the placeholder is hidden and the status bar keeps its normal look.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setImgTransparent(this);
            }
             viewTop = findViewById(R.id.view_top);

            //仅在5.0及以上显示顶部状态栏占位
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewTop.setVisibility(View.VISIBLE);
            } else {
                viewTop.setVisibility(View.GONE);
            }

            // bindViews runs before getData, so listView is set before the callback can use it.
            bindViews();
            getData();
            bindListeners();
        }
        private void bindViews() {
            listView=(ListView)findViewById(R.id.relatedparty_listView1);
            layout1=(RelativeLayout)findViewById(R.id.relatedparty_layout1);

        }
        private void bindListeners() {
            // Tapping this area closes the screen.
            layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Relatedparty.this.finish();
                }
            });


        }
        private void getData() {
            loadStart();
            String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
            String project_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", null);

            HttpUtils httpUtils=new HttpUtils();
            RequestParams params = new RequestParams();
            params.addHeader("Authorization", token);
            // The group id is appended as a path segment, not sent as a query parameter.
            String url=ConstantUtils.getUnitsOfProjectGroup+"/"+project_group_id;
            httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(getApplicationContext(), "网络连接错误", Toast.LENGTH_SHORT).show();
                    loadNonet();
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // loadSuccess is called before parsing; the no-data and no-network calls below
                    // then override it when the payload is empty or unusable.
                    loadSuccess();
                    String str = arg0.result;
                    try {
                        JSONObject jsonObject = new JSONObject(arg0.result);
                        String errcode = jsonObject.getString("errcode");
                        String msg = jsonObject.getString("msg");
                        // errcode is compared as a number, so the string "200" from the server
                        // matches.
                        if (Integer.parseInt(errcode) == 200) {
                            Log.i("Relatedparty_succes", str);
                            // msg carries the payload, which is parsed again by JsonUtils.ToGson;
                            // its units list becomes mData.
                            RelatedPartyCompanyInfo companyInfo = JsonUtils.ToGson(msg, RelatedPartyCompanyInfo.class);
                            mData = companyInfo.units;
                            if (mData != null && mData.size() > 0) {
                                RelatedpartyAdapter adapter = new RelatedpartyAdapter(mData, context);
                                listView.setAdapter(adapter);
                            } else {
                                loadNoData();
                            }
                        }else{
                            ToastUtils.shortgmsg(context,"数据请求不成功!");
                            loadNonet();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadNonet();
                    }
                }
            });
        }


}
