/*
 * Shows a checkable list of people to pick as participants and hands the picks back to the screen
 * that opened it. onCreate uses a list passed in the "thirdUsers" extra; if that is missing or
 * empty, getData fetches the list over HTTP and setData installs it. Taps flip each entry's
 * isCheck flag in the shared users list, and the adapter reads that flag when it draws rows. The
 * finish button puts the whole list back into the launching intent as the result, and does so only
 * when at least one entry is checked.
 */
package com.fendevel.css.ui.routinginspection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.fendevel.css.qhjbean.ThirdPersonListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPersonActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private TextView tv_finish;
    private RelativeLayout rl_back;
    private ListView list_view;

    private ThirdPersonListBean thirdPersonListBean;
    /**
     * Shared by the adapter, the item-click handler and the finish button; it is replaced in
     * onCreate and again in setData, so it must hold the list the current adapter is drawing.
     */
    private List<ThirdPersonListBean.ThirdPersonBean> users = new ArrayList<>();

    /**
     * Set once a result has been returned, so the "choose a participant" toast is skipped.
     */
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_third_person, R.id.rl_head_month, R.id.list_view);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        list_view = (ListView) findViewById(R.id.list_view);
        tv_finish = (TextView) findViewById(R.id.tv_finish);

        // A list under "thirdUsers" (the same key the finish button writes) is shown as it is,
        // with its check flags kept; the cast is unchecked because the extra is stored as a
        // Serializable.
        users = (List<ThirdPersonListBean.ThirdPersonBean>) getIntent().getSerializableExtra("thirdUsers");
        setListener();
        if (users != null && users.size() > 0) {
            ThirdAdapter chargeAdapter = new ThirdAdapter();
            list_view.setAdapter(chargeAdapter);
        } else {
            getData();
        }
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        list_view.setOnItemClickListener(this);
        tv_finish.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_finish:
                // Stops at the first checked entry and returns every entry, checked or not, so the
                // caller must filter on isCheck; with three users and only the second checked, the
                // loop sets the result at i = 1 and finishes.
                for (int i = 0; users != null && i < users.size(); i++) {
                    if (users.get(i).isCheck) {
                        // The launching intent is reused as the result, so any extras it already
                        // carried go back with it.
                        Intent intent = getIntent();
                        flag = true;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("thirdUsers", (Serializable) users);
                        intent.putExtras(bundle);
                        this.setResult(RESULT_OK,
                                intent);
                        finish();
                        break;
                    }
                }
                if (!flag) {
                    ToastUtils.shortgmsg(this,"请选择参与人！");
                }
                break;
        }

    }

    private void getData() {
        // The stored token goes in the Authorization header and the query asks for type=1.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getPatrolThirdUsers;
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        params.addQueryStringParameter("type","1");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("getBqqMainTasks", msg);
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("tag", response.result.toString());
                try {
                    // An errcode of "200" means success, and msg then holds the JSON list.
                    // Otherwise msg is the error text shown in the toast. A JSON parse failure
                    // shows the error view and a toast.
                    JSONObject json = new JSONObject(response.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        // On success the msg field itself holds the list JSON, which is parsed
                        // into the bean.
                        thirdPersonListBean = JsonUtils.ToGson(msg, ThirdPersonListBean.class);
                        if (thirdPersonListBean.users != null && thirdPersonListBean.users.size() > 0) {
                            setData();
                        }else {
                            // An empty or missing users list shows the no-data view instead of an
                            // empty list.
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    private void setData() {
        // Every fetched entry starts unchecked, so the finish button needs at least one tap first.
        users = thirdPersonListBean.users;
        for (int i = 0; i < users.size(); i++) {
            users.get(i).isCheck = false;
        }
        if (users != null && users.size() > 0) {
            ThirdAdapter chargeAdapter = new ThirdAdapter();
            list_view.setAdapter(chargeAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Updates the flag and the tapped row's icon directly rather than rebuilding the list;
        // getView redraws the icon from the flag whenever the row is bound again.
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_is_check);
        if (users.get(position).isCheck) {//已经选中则取消
            users.get(position).isCheck = false;
            imageView.setVisibility(View.GONE);
        } else {
            users.get(position).isCheck = true;
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the activity's users field on every call, so a new adapter is set whenever users is
     * replaced.
     */
    class ThirdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the row's views only for a new row; recycled rows reuse the
            // holder kept in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_charge, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_is_check = (ImageView) convertView.findViewById(R.id.iv_is_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(users.get(position).name);

            // Visibility is set in both branches because a recycled row may still show the
            // previous entry's check icon.
            if (users.get(position).isCheck) {
                holder.iv_is_check.setVisibility(View.VISIBLE);
            } else {
                holder.iv_is_check.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    /**
     * Holds the row's view references so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        private TextView tv_name;
        private ImageView iv_is_check;
    }
}
