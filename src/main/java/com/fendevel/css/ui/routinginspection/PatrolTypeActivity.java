/*
 * Lists the inspection types for the distributeType passed in, fetched by GET from the type
 * endpoint with the saved token. Tapping a type starts PatrolSubjectActivity for request 1 and
 * passes it the type id, distributeType and type name. When that screen answers with result code
 * 1, the picked theme data is copied onto this screen's own incoming intent, the type name is
 * added, and the screen returns RESULT_OK to its caller. With distributeType "1" a single item's
 * id, name and score are relayed; with any other value the item list is relayed under
 * "patrolItems" along with the theme's score.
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
import com.fendevel.css.qhjbean.PatrolTypeListBean;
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

/**
 * 功能    请选择检查类型，地址：getPatrolThirdType/{distributeType}
 */
public class PatrolTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private RelativeLayout rl_back;
    private ListView list_view;
    /**
     * Read once in fetchIntent; it builds the URL, is forwarded to PatrolSubjectActivity, and
     * picks which extras onActivityResult copies.
     */
    private String distributeType;
    /**
     * Set on each tap and read again when the result comes back, so the name returned is that of
     * the last tapped type.
     */
    private String patrol_type_name;
    private PatrolTypeListBean patrolTypeListBean;
    /**
     * Starts as an empty list so the field is never null; setData replaces it with the parsed
     * list.
     */
    private List<PatrolTypeListBean.PatrolTypeBean> patrolTypeList=new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_patrol_type,R.id.rl_top,R.id.list_view);
        // fetchIntent runs first because getData builds its URL from distributeType.
        fetchIntent();
        bindViews();
        setListener();
        getData();
    }

    private void getData() {
        // The token is read on each call; null is the default when none was saved, and it is still
        // set as the header.
        String token = SpUtils.getInstance(context).get("token", null);
        // Example: distributeType "2" requests getPatrolThirdType + "/2".
        String url = ConstantUtils.getPatrolThirdType + "/"+distributeType;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("tag", msg);
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.e("tag", arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode "200" means msg contains the JSON with the types list; otherwise msg
                    // is error text shown in the toast. A missing key ends in a printed
                    // JSONException, the error view and a toast.
                    if (errcode.equals("200")) {
                        patrolTypeListBean = JsonUtils.ToGson(msg, PatrolTypeListBean.class);
                        // A null or empty types list shows the no-data view.
                        if (patrolTypeListBean.types != null && patrolTypeListBean.types.size() > 0) {
                            setData();
                        } else {
                            loadNoData();
                        }

                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, "请求失败");
                }
            }
        });
    }

    private void setData() {
        // The adapter reads patrolTypeList on every call, so the reference is replaced before
        // setAdapter.
        patrolTypeList = patrolTypeListBean.types;
        PatrolTypeAdapter patrolTypeAdapter = new PatrolTypeAdapter();
        list_view.setAdapter(patrolTypeAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PatrolSubjectActivity.class);
        // The name goes into a field because onActivityResult adds it to the result; it comes from
        // the same row as the id sent below.
        patrol_type_name = patrolTypeList.get(position).type_name;
        intent.putExtra("patrol_third_type_id",patrolTypeList.get(position).patrol_third_type_id);
        intent.putExtra("distributeType",distributeType);
        intent.putExtra("patrol_type_name",patrol_type_name);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            // Result code 1 is what PatrolSubjectActivity sets on success; a back press there
            // yields RESULT_CANCELED and is ignored, which leaves this list open.
            if (resultCode == 1) {
                // The branch follows this screen's own distributeType, the same value
                // PatrolSubjectActivity received and used to decide which extras it returned.
                if ("1".equals(distributeType)) {
                    String patrol_third_item_id = data.getStringExtra("patrol_third_item_id");
                    String item_name = data.getStringExtra("item_name");
                    String itemScore = data.getStringExtra("score");
                    String theme_name = data.getStringExtra("theme_name");
                    String grade = data.getStringExtra("grade");
                    String patrol_third_theme_id = data.getStringExtra("patrol_third_theme_id");
                    getIntent().putExtra("theme_name", theme_name);
                    getIntent().putExtra("patrol_third_theme_id", patrol_third_theme_id);
                    getIntent().putExtra("grade", grade);
                    getIntent().putExtra("patrol_third_item_id", patrol_third_item_id);
                    getIntent().putExtra("item_name", item_name);
                    getIntent().putExtra("score", itemScore);
                    getIntent().putExtra("patrol_type_name",patrol_type_name);
                    // With RESULT_OK this screen's caller sees a normal success. The extras
                    // this screen was started with also go back, since the incoming intent is
                    // reused.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    // The unchecked cast assumes the extra holds the PatrolItemBean list that
                    // PatrolSubjectActivity put under "patrolItems".
                    List<PatrolItemListBean.PatrolItemBean> patrolItemBeanList =
                            (List<PatrolItemListBean.PatrolItemBean>) data.getSerializableExtra("patrolItems");
                    String theme_name = data.getStringExtra("theme_name");
                    String score = data.getStringExtra("score");
                    String grade = data.getStringExtra("grade");
                    String patrol_third_theme_id = data.getStringExtra("patrol_third_theme_id");
                    // The list is wrapped in a new Bundle and merged into the incoming intent
                    // under the same key, so the caller reads it as "patrolItems" too.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("patrolItems", (Serializable) patrolItemBeanList);
                    getIntent().putExtras(bundle);
                    getIntent().putExtra("theme_name", theme_name);
                    getIntent().putExtra("patrol_third_theme_id", patrol_third_theme_id);
                    // In this flow score is the theme's basic score, not the score of an item.
                    getIntent().putExtra("score", score);
                    getIntent().putExtra("grade", grade);
                    getIntent().putExtra("patrol_type_name",patrol_type_name);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        }
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    private void fetchIntent() {
       distributeType = getIntent().getStringExtra("distributeType");
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        list_view.setOnItemClickListener(this);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    class PatrolTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return patrolTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return patrolTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All row ids are 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_text, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Example: number "2" and type name "Electrical" show as 2、Electrical.
            holder.tv_name.setText(patrolTypeList.get(position).number+"、"+ patrolTypeList.get(position).type_name);
            return convertView;
        }
    }

    /**
     * Holds a row's single text view so recycled rows skip the lookup.
     */
    static class ViewHolder {
        private TextView tv_name;
    }
}
