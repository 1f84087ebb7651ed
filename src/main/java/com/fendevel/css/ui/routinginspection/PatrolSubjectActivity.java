/*
 * Shows the themes of one inspection type, fetched by GET with the saved token from the theme
 * endpoint plus the type id, and labels each row with its number and risk grade. Tapping a theme
 * stores its name, grade, basic score and id in fields, then branches on distributeType. With "1"
 * it opens PatrolItemActivity for request 1 so one item can be picked; with "2" it fetches every
 * item of the theme itself. Either way the chosen data is written onto this screen's own incoming
 * intent and returned with result code 1, which PatrolTypeActivity tests for, before the screen
 * closes. With any other distributeType a tap only stores the fields.
 */
package com.fendevel.css.ui.routinginspection;

import android.app.Dialog;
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
import com.fendevel.css.qhjbean.PatrolThemeListBean;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolSubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout rl_back;
    private TextView tv_title;
    private ListView list_view;
    private String patrol_third_type_id;//类型id,主题list接口的参数
    private PatrolThemeListBean patrolThemeListBean;
    private String token;//身份识别
    /**
     * Rows behind the adapter and the tap lookups; null until the first successful theme response,
     * which causes no trouble because no adapter is set before then.
     */
    private List<PatrolThemeListBean.PatrolThemeBean> themeBeanList;
    private PatrolItemListBean patrolItemListBean;
    /**
     * Read from the intent; "1" and "2" select the two tap flows in onItemClick, and
     * PatrolTypeActivity branches on the same value when it reads the result.
     */
    private String distributeType;
    private String grade;//风险等级
    private String theme_name;//主题名称
    private String score;//主题分值
    private String patrol_third_theme_id;//主题id
    private String patrol_type_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the layout and the head and list view ids to BaseActivity before bindViews looks
        // any views up.
        setViewLoad(R.layout.activity_patrol_subject, R.id.rl_head_month, R.id.list_view);
        // Order matters: getData builds its URL and header from patrol_third_type_id and token set
        // here, and setListener needs the views found by bindViews.
        fetchIntent();
        bindViews();
        setListener();
        getData();
        // The title is set after the request is sent, but because the request is asynchronous it
        // still appears before any response.
        tv_title.setText(""+patrol_type_name);
    }

    private void getData() {
        // Example: type id "12" requests getPatrolThirdTheme + "/12", with the token read in
        // fetchIntent sent in the Authorization header.
        String url = ConstantUtils.getPatrolThirdTheme+"/"+patrol_third_type_id;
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
                    // getString coerces a numeric errcode to text, so a JSON number 200 still
                    // matches "200" below; a missing key throws and lands in the catch.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        patrolThemeListBean = JsonUtils.ToGson(msg, PatrolThemeListBean.class);
                        // A null or empty themes list shows the no-data view instead of an empty
                        // list.
                        if (patrolThemeListBean.themes != null && patrolThemeListBean.themes.size() > 0) {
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
                }
            }
        });
    }

    private void setData() {
        // The adapter reads themeBeanList on every call, so this reference must be set before
        // setAdapter.
        themeBeanList = patrolThemeListBean.themes;
        PatrolThemeAdapter patrolThemeAdapter = new PatrolThemeAdapter();
        list_view.setAdapter(patrolThemeAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // These fields are filled before branching because onActivityResult (flow "1") and
        // setResultData (flow "2") read them later to build the result.
        theme_name = themeBeanList.get(position).theme_name;
        grade = themeBeanList.get(position).grade;
        score = themeBeanList.get(position).basic_score;
        patrol_third_theme_id = themeBeanList.get(position).patrol_third_theme_id;
        if ("1".equals(distributeType)) {
            Intent intent = new Intent(this, PatrolItemActivity.class);
            intent.putExtra("patrol_third_theme_id", patrol_third_theme_id);
            intent.putExtra("theme_name", themeBeanList.get(position).theme_name);
            // Request code 1 is what onActivityResult below matches.
            startActivityForResult(intent, 1);
        } else if ("2".equals(distributeType)) {
            getItemData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer from the item screen is relayed; a cancelled pick leaves this
        // list open so another theme can be chosen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String patrol_third_item_id = data.getStringExtra("patrol_third_item_id");
            String item_name = data.getStringExtra("item_name");
            String itemScore = data.getStringExtra("score");
            getIntent().putExtra("theme_name", theme_name);
            getIntent().putExtra("grade", grade);
            getIntent().putExtra("patrol_third_theme_id", patrol_third_theme_id);
            getIntent().putExtra("patrol_third_item_id", patrol_third_item_id);
            getIntent().putExtra("item_name", item_name);
            // In this flow "score" carries the picked item's score, while setResultData sends the
            // theme's basic_score under the same key.
            getIntent().putExtra("score", itemScore);
            // Result code 1 rather than RESULT_OK is what PatrolTypeActivity checks for.
            setResult(1, getIntent());
            finish();
        }
    }

    /**
     * 请求主题下的元素
     */
    private void getItemData() {
        String url = ConstantUtils.getPatrolThirditem+"/"+patrol_third_theme_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // The progress dialog is shown before the request and dismissed in both callbacks, first
        // thing in onSuccess so a parse error cannot leave it on screen.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("tag", msg);
                ToastUtils.shortgmsg(context, "请求失败,请检查网络");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dialog.dismiss();
                Log.e("tag", arg0.result.toString());
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        patrolItemListBean = JsonUtils.ToGson(msg, PatrolItemListBean.class);
                        // An empty item list keeps this screen open with a toast so another theme
                        // can be picked.
                        if (patrolItemListBean.items != null && patrolItemListBean.items.size() > 0) {
                            setResultData();
                        } else {
                            ToastUtils.shortgmsg(context, "主题包含元素为空，请重新选择！");
                        }

                    } else {
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void setResultData() {
        Bundle bundle = new Bundle();
        // The cast needs the list's runtime class to implement Serializable; the whole list
        // travels under "patrolItems", which PatrolTypeActivity reads back with
        // getSerializableExtra.
        bundle.putSerializable("patrolItems", (Serializable) patrolItemListBean.items);
        // Extras go onto the intent that started this screen, so the incoming
        // patrol_third_type_id, distributeType and patrol_type_name travel back alongside them.
        getIntent().putExtras(bundle);
        getIntent().putExtra("theme_name", theme_name);
        getIntent().putExtra("grade", grade);
        getIntent().putExtra("patrol_third_theme_id", patrol_third_theme_id);
        getIntent().putExtra("score", score);
        setResult(1, getIntent());
        finish();
    }

    private void bindViews() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    private void fetchIntent() {
        patrol_third_type_id = getIntent().getStringExtra("patrol_third_type_id");
        distributeType = getIntent().getStringExtra("distributeType");
        patrol_type_name = getIntent().getStringExtra("patrol_type_name");
        // The token comes from shared storage with null as the default and is sent unchanged in
        // the Authorization header of both requests.
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void setListener() {
        // The back row reports to onClick; list taps go to onItemClick.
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

    /**
     * Rows come straight from themeBeanList, so this adapter is only created after setData has
     * assigned it.
     */
    class PatrolThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return themeBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return themeBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0; onItemClick looks rows up by position, so ids go unused.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, skipping the inflate and the
            // view lookup.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.qhj_item_text, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Grades "1" to "4" map to the labels 低, 中, 高 and 关键 (low, medium, high, key), and any
            // other grade gets no label; for example number "3", grade "2" and theme "Exits" show
            // as 3、【中】Exits.
            if ("1".equals(themeBeanList.get(position).grade)) {
                holder.tv_name.setText(themeBeanList.get(position).number + "、【低】" + themeBeanList.get(position).theme_name);
            } else if ("2".equals(themeBeanList.get(position).grade)) {
                holder.tv_name.setText(themeBeanList.get(position).number + "、【中】" + themeBeanList.get(position).theme_name);
            } else if ("3".equals(themeBeanList.get(position).grade)) {
                holder.tv_name.setText(themeBeanList.get(position).number + "、【高】" + themeBeanList.get(position).theme_name);
            } else if ("4".equals(themeBeanList.get(position).grade)) {
                holder.tv_name.setText(themeBeanList.get(position).number + "、【关键】" + themeBeanList.get(position).theme_name);
            } else {
                holder.tv_name.setText(themeBeanList.get(position).number + "、" + themeBeanList.get(position).theme_name);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's single text view so getView does not search the layout again.
     */
    static class ViewHolder {
        private TextView tv_name;
    }
}
