/*
 * Lets the user pick the unit's attendance spot from a list built around a single location fix.
 * startLocation asks the AMap client for one high-accuracy fix. onLocationChanged puts that fix
 * first in places and starts a 1 km POI search, whose hits onPoiSearched appends behind it.
 * Tapping a row asks for confirmation; save then sends three POSTs one after another through
 * update, each starting only when the previous one returned errcode 200. places is the list shared
 * by the adapter and the click handler, so a row position is a list index.
 */
package com.fendevel.css.ui.newpersonmanage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fendevel.R;
import com.fendevel.css.listener.DialogButtonOnClickListener;
import com.fendevel.css.ui.BaseActivity;
import com.fendevel.css.utils.ConstantUtils;
import com.fendevel.css.utils.SpUtils;
import com.fendevel.css.utils.ToastUtils;
import com.fendevel.css.utils.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置考勤地点：定位当前位置，列出当前位置和附近的地点，选中一个保存为单位的考勤地点
 * （clock_location、clock_location_name、clock_location_address 三项依次保存）
 */
public class NewSetLocationActivity extends BaseActivity implements AMapLocationListener, PoiSearch.OnPoiSearchListener {

    /**
     * Category filter for the POI search, with categories separated by "|".
     */
    private static final String TYPES = "商务住宅|政府机构及社会团体|公司企业|科教文化服务|地名地址信息";
    private ListView lv_location;
    private LocationAdapter locationAdapter;
    // 每个地点：名称、地址、"纬度,经度"
    private List<String[]> places = new ArrayList<>();
    private AMapLocationClient locationClient;
    /**
     * Read once in onCreate and sent with every update request.
     */
    private String unit_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_set_location);
        setBaseTitle("考勤地点");
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        bindViews();
        startLocation();
    }

    private void bindViews() {
        lv_location = (ListView) findViewById(R.id.lv_location);
        locationAdapter = new LocationAdapter();
        lv_location.setAdapter(locationAdapter);
        lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Held as final, so the confirm callback saves the row that was tapped even if
                // places is rebuilt before the user confirms.
                final String[] place = places.get(position);
                Util.showDialog(context, "将“" + place[0] + "”设为考勤地点？", "确定", "取消",
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save(place);
                            }
                        }, null);
            }
        });
    }

    /**
     * 定位一次，结果在 onLocationChanged
     */
    private void startLocation() {
        loadStart();
        // The client is created once and reused, so a reload only restarts it; the option and
        // listener set here stay in place.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix per startLocation call; a new fix needs another startLocation, as
            // onReloadClick does.
            option.setOnceLocation(true);
            // Needed so the result carries the POI name, address and city used in
            // onLocationChanged.
            option.setNeedAddress(true);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
        }
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null result is ignored and leaves the loading state as it is.
        if (amapLocation == null) {
            return;
        }
        if (amapLocation.getErrorCode() != 0) {
            ToastUtils.shortgmsg(context, "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            // 已经有定位结果时保留列表
            if (places.isEmpty()) {
                loadNonet();
            }
            return;
        }
        // A successful fix replaces the whole list, dropping any earlier fix and its nearby
        // results.
        places.clear();
        String name = amapLocation.getPoiName();
        // A missing or empty POI name shows as 当前位置; the coordinates are stored in slot 2 as
        // "latitude,longitude" text, which save sends as clock_location.
        places.add(new String[]{name == null || name.isEmpty() ? "当前位置" : name, amapLocation.getAddress(),
                amapLocation.getLatitude() + "," + amapLocation.getLongitude()});
        locationAdapter.notifyDataSetChanged();
        // Loading ends here; the POI results arrive later and only add rows below the current
        // position.
        loadSuccess();
        // 再搜索附近 1 公里内的地点
        PoiSearch.Query query = new PoiSearch.Query("", TYPES, amapLocation.getCity());
        query.setPageSize(30);
        // Only the first page, up to 30 places, is requested.
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // Search radius of 1000 meters around the fix.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 1000));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // A failed or empty search leaves only the current-location row.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getPois() != null) {
            for (PoiItem poi : result.getPois()) {
                // The snippet serves as the address, and the point is stored in the same
                // "latitude,longitude" form as the fix.
                places.add(new String[]{poi.getTitle(), poi.getSnippet(),
                        poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude()});
            }
            locationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Starts a fresh fix after the base class has handled the reload.
        startLocation();
    }

    /**
     * 依次保存位置、名称、地址，全部成功后返回设置页
     */
    private void save(final String[] place) {
        // One dialog covers all three requests; whichever step ends the chain dismisses it.
        final Dialog dialog = Util.createProgressDialog(context, "正在设置");
        dialog.show();
        // Order is coordinates, then name, then address; a failing step stops the later ones,
        // while keys sent before it stay as the server saved them.
        update("clock_location", place[2], dialog, new Runnable() {
            @Override
            public void run() {
                update("clock_location_name", place[0], dialog, new Runnable() {
                    @Override
                    public void run() {
                        // An empty or missing address falls back to the place name.
                        update("clock_location_address", place[1] == null || place[1].isEmpty() ? place[0] : place[1], dialog, new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtils.shortgmsg(context, "设置成功");
                                // Result code 10001 is set only after all three steps have
                                // returned errcode 200.
                                setResult(10001);
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void update(String key, String value, final Dialog dialog, final Runnable next) {
        // The stored token goes in the Authorization header of each request.
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<String, String>();
        hasMap.put("key", key);
        hasMap.put("value", value);
        hasMap.put("unit_id", unit_id);
        try {
            // The body is a JSON object with key, value and unit_id, encoded as UTF-8.
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ConstantUtils.updateAttendanceThirdSet, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, "网络连接失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Only errcode "200" runs the next step; a body without errcode makes
                    // getString throw JSONException, handled in the catch below.
                    if (json.getString("errcode").equals("200")) {
                        next.run();
                    } else {
                        // Any other code shows the server's msg and ends the chain.
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    ToastUtils.shortgmsg(context, "设置失败");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if startLocation ran; it is stopped and then released.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    static class ViewHolder {
        TextView tv_around_title;
        TextView tv_around_address;
    }

    private class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_check_on_work_around, null);
                holder.tv_around_title = (TextView) convertView.findViewById(R.id.tv_around_title);
                holder.tv_around_address = (TextView) convertView.findViewById(R.id.tv_around_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Slot 0 is the title and slot 1 the address; a null address shows as empty text.
            holder.tv_around_title.setText(places.get(position)[0]);
            holder.tv_around_address.setText(places.get(position)[1]);
            return convertView;
        }
    }
}
