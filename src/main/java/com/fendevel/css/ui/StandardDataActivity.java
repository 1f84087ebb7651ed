/*
 * Loads a document-standards catalogue for the "system" passed in the intent and shows each
 * category as a card with a title, an image and its child entries. onCreate attaches the adapter
 * to the still-empty dataList, then reads the system and token before requesting the data. A
 * successful response replaces dataList and refreshes the adapter. Each card's child rows are
 * rebuilt on every getView call. Tapping a child opens its "mime" URL through an ACTION_VIEW
 * intent, or shows a toast when that URL is empty.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.bean.StandardDataBean;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.JsonUtils;
import com.fendevel.css.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StandardDataActivity extends BaseActivity {

    private ListView listView;
    /**
     * 内容数据
     */
    private List<StandardDataBean.CatalogueBean> dataList = new ArrayList<StandardDataBean.CatalogueBean>();
    private StandardDataAdapter mDataAdapter;
    private String token;
    private BitmapUtils bitmapUtils;
    private String system;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setViewTitleAndLoad(R.layout.base_listview);

        setBaseTitle("资料标准");
        listView = (ListView) findViewById(R.id.lv_base_listview);
        // A divider height of zero removes the gaps between cards.
        listView.setDividerHeight(0);

        mDataAdapter = new StandardDataAdapter();
        listView.setAdapter(mDataAdapter);
        bitmapUtils = new BitmapUtils(getApplicationContext());
        // Categories whose image cannot be loaded show the default standard image instead.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.standard_normal);

        // Must run before getData, because both the request URL and its Authorization header
        // depend on the values it reads.
        fetchIntent();
        getData();
    }

    private void fetchIntent(){
        Intent intent = getIntent();
        system = intent.getStringExtra("system");
        token = SpUtils.getInstance(this.context).get("token",null);
    }


    private void getData() {
        // The system value is appended as a path segment, for example base + "/" + "A" for system
        // "A".
        String url = ConstantUtils.getDocGuide+"/"+system;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        HttpUtils httpUtils = new HttpUtils();
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET,url, params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("getDocGuide", arg0.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    // "msg" carries the catalogue as a nested JSON string, which is parsed
                    // separately by JsonUtils.
                    String msg = json.getString("msg");
                    Log.e("TAG",json.toString());
                    // This is a string comparison, so only the exact text "200" counts as success.
                    if(errcode.equals("200")){
                        StandardDataBean standardDataBean = JsonUtils.ToGson(msg,StandardDataBean.class);
                        if(standardDataBean.catalogue!= null&&standardDataBean.catalogue.size()>0){
                            // On success the previous list object is dropped and replaced, rather
                            // than merged with the new data.
                            dataList = standardDataBean.catalogue;
                            mDataAdapter.notifyDataSetChanged();
                        }else{
                            loadNoData();
                        }
                    }else{
                        loadNonet();
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.i("getDocGuide", arg1);
                loadNonet();
            }
        });
    }

    /**
     * 设置二级文字的显示布局
     */

    private void setChildData(LinearLayout ll_child, int position) {
        // Clearing first is required because the container belongs to a reused row; without it,
        // entries from earlier categories would pile up.
        ll_child.removeAllViews();
        final List<StandardDataBean.CatalogueBean.ChildeBean> childeList = dataList.get(position).childe;
        for (int i = 0; i < childeList.size(); i++) {
            View view = View.inflate(this, R.layout.item_content_text, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_content);
            textView.setText(childeList.get(i).name);
            // Captured per row so that each click handler opens its own child's URL.
            final String mine = childeList.get(i).mime;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TextUtils.isEmpty(mine)){
                        Toast.makeText(StandardDataActivity.this,"暂无文件！",Toast.LENGTH_SHORT).show();
                    }else {
                        String url = mine;
                        Intent intent = new Intent();
                        // The generic VIEW action lets the system choose an app for the URL, such
                        // as a browser for an http link.
                        intent.setAction("android.intent.action.VIEW");
                        Uri path = Uri.parse(url);
                        intent.setData(path);
                        startActivity(intent);
                    }
                }
            });
            ll_child.addView(view);
        }
    }


    class StandardDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return dataList.size();
        }

        @Override
        public Object getItem(int position) {

            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // All items report id 0, so item ids cannot be used to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(StandardDataActivity.this.context, R.layout.standard_list_item, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.image_view = (ImageView) convertView.findViewById(R.id.image_view);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_title.setText(dataList.get(position).name);
            // The category's "mime" value is used as the image URL; if it fails to load, the
            // configured default image is shown.
            bitmapUtils.display(holder.image_view,dataList.get(position).mime);
            if (dataList.get(position).childe != null && dataList.get(position).childe.size() > 0) {
                setChildData(holder.ll_child, position);
            } else {
                // 复用的条目可能还留着上一项的二级内容
                holder.ll_child.removeAllViews();
            }
            return convertView;
        }
    }

    /**
     * Caches the three views of a card so that reused rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView tv_title;
        ImageView image_view;
        LinearLayout ll_child;
    }

}
