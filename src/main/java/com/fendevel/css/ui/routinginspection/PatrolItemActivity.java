/*
 * Loads the items of one third-party patrol theme from the server and lets the user pick one,
 * returning its id, name and score to the caller. onCreate reads the theme id and name from the
 * intent, binds views, sets listeners and starts getData. The GET response's "msg" string is
 * mapped to PatrolItemListBean, and a non-empty items list is shown through PatrolItemAdapter.
 * itemBeanList is shared by the adapter and onItemClick and is set only in setData, so both depend
 * on a successful load; onReloadClick repeats the request.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.qhjbean.PatrolItemListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String patrol_third_theme_id;
    private String theme_name;
    private ListView list_view;
    private RelativeLayout rl_back;
    private PatrolItemListBean patrolItemListBean;
    private List<PatrolItemListBean.PatrolItemBean> itemBeanList;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_patrol_item, R.id.ll_top, R.id.list_view);
        fetchIntent();
        bindViews();
        setListener();
        getData();
        // The title is set while the request is still running. Concatenating with "" turns a
        // missing theme_name into the text "null".
        tv_title.setText("" + theme_name);
    }

    private void getData() {
        String token = SpUtils.getInstance(context).get("token", null);
        // The theme id is appended as a path segment, so theme id "12" requests getPatrolThirditem
        // + "/12".
        String url = ConstantUtils.getPatrolThirditem + "/" + patrol_third_theme_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // loadStart puts the screen in its loading state. Each callback path below then moves it
        // to the success, no-data or no-network state.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("tag", s);
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", responseInfo.result.toString());
                // loadSuccess runs before parsing, so a later error code or JSON failure replaces
                // it with the no-network state.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws when errcode or msg is absent, which ends in the catch with
                    // the no-net state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {

                        // The "msg" field is itself read as a string and mapped to the bean, so
                        // the item list arrives as text nested inside the outer JSON.
                        patrolItemListBean = JsonUtils.ToGson(msg, PatrolItemListBean.class);
                        // A null or empty items list is treated as no data, and the user is asked
                        // to choose another theme.
                        if (patrolItemListBean.items != null && patrolItemListBean.items.size() > 0) {
                            setData();
                        } else {
                            loadNoData();
                            ToastUtils.shortgmsg(context, "主题包含元素为空，请重新选择！");
                        }


                    } else {
                        loadNonet();
                        // For a non-200 errcode, the server's msg is appended to the failure
                        // toast.
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void setData() {
        // The list is kept in a field because the adapter and onItemClick index into it by the
        // same position.
        itemBeanList = patrolItemListBean.items;
        PatrolItemAdapter patrolItemAdapter = new PatrolItemAdapter();
        list_view.setAdapter(patrolItemAdapter);


    }

    /**
     * Reached only after setData has set the adapter, so itemBeanList is non-null whenever a row
     * can be clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The launching intent is sent back with three extras added, so the caller gets its own
        // extras plus the picked item's id, name and score under RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("patrol_third_item_id", itemBeanList.get(position).patrol_third_item_id);
        intent.putExtra("item_name", itemBeanList.get(position).item_name);
        intent.putExtra("score",itemBeanList.get(position).score);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        list_view = (ListView) findViewById(R.id.list_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private void fetchIntent() {
        patrol_third_theme_id = getIntent().getStringExtra("patrol_third_theme_id");
        theme_name = getIntent().getStringExtra("theme_name");
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        list_view.setOnItemClickListener(this);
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

    class PatrolItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick relies on position, not on id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates qhj_item_text and stores its holder as the view tag. A recycled
            // row reuses that holder and skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_text, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the item's number, the "、" separator and its name, e.g. number 3 with
            // name "A" gives "3、A".
            holder.tv_name.setText(itemBeanList.get(position).number + "、" + itemBeanList.get(position).item_name);
            return convertView;
        }
    }

    static class ViewHolder {
        private TextView tv_name;

    }
}
