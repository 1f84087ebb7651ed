/*
 * Lists points of interest within 1000 m of a location passed in as a "lat,lng" string, and
 * returns the tapped one to the caller. onCreate reads the nowLocation and city extras and binds
 * the list; search() then starts an asynchronous AMap POI search with this activity as the
 * listener. onPoiSearched fills the shared pois list, which both AroundAdapter and the item click
 * handler index by position. BaseActivity's reload action runs the same search again.
 */
package com.fendevel.css.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fendevel.R;
import com.fendevel.css.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤打卡的更多地点：当前位置 1 公里内的地点，选中后带回 title、nowLocation（"纬度,经度"）、address，
 * resultCode 为 10003
 */
public class CheckOnWorkAroundActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    // 周边搜索的地点类型
    private static final String TYPES = "商务住宅|政府机构及社会团体|公司企业|科教文化服务|地名地址信息";
    private ListView lv_around;
    private AroundAdapter aroundAdapter;
    /**
     * Backing list for the adapter and the click handler. Positions from the list view index into
     * it directly, and each successful search replaces its contents.
     */
    private List<PoiItem> pois = new ArrayList<>();
    /**
     * Location in "latitude,longitude" form as received from the caller, e.g. "30.25,120.16". A
     * null value means the caller had no position yet.
     */
    private String nowLocation;
    /**
     * Passed unchanged to the query as its city.
     */
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_check_on_work_around);
        setBaseTitle("更多地点");
        // Extras must be read before search(), which depends on nowLocation and city.
        fetchIntent();
        bindViews();
        search();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        nowLocation = intent.getStringExtra("nowLocation");
        city = intent.getStringExtra("city");
    }

    private void bindViews() {
        lv_around = (ListView) findViewById(R.id.lv_around);
        aroundAdapter = new AroundAdapter();
        lv_around.setAdapter(aroundAdapter);
        lv_around.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiItem poi = pois.get(position);
                Intent intent = new Intent();
                intent.putExtra("title", poi.getTitle());
                // Written back in the same "lat,lng" form that nowLocation arrives in, so the
                // caller can parse both the same way.
                intent.putExtra("nowLocation", poi.getLatLonPoint().getLatitude() + "," + poi.getLatLonPoint().getLongitude());
                intent.putExtra("address", poi.getSnippet());
                // The result is set before finish(), so it is delivered with the returned intent.
                setResult(10003, intent);
                finish();
            }
        });
    }

    /**
     * 搜索当前位置附近的地点，nowLocation 为空表示还没有定位到
     */
    private void search() {
        // A string without a comma cannot be split into two coordinates. It is treated like a
        // missing position and shows the prompt instead of searching.
        if (nowLocation == null || !nowLocation.contains(",")) {
            setNoDataPrompt("还没有定位到当前位置");
            loadNoData();
            return;
        }
        loadStart();
        // Splits at the first comma: "30.25,120.16" gives latitude 30.25 and longitude 120.16.
        // Both halves must parse as numbers, or Double.valueOf throws.
        double latitude = Double.valueOf(nowLocation.substring(0, nowLocation.indexOf(",")));
        double longitude = Double.valueOf(nowLocation.substring(nowLocation.indexOf(",") + 1));
        // The keyword is empty and a type filter is set, so results come from the categories and
        // the bound rather than from text.
        PoiSearch.Query query = new PoiSearch.Query("", TYPES, city);
        // Only this one page of up to 30 items is ever requested; nothing loads further pages.
        query.setPageSize(30);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, query);
        // A circular bound of 1000 m around the parsed point is what limits the results to the
        // nearby area.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 1000));
        poiSearch.setOnPoiSearchListener(this);
        // Returns at once; the outcome arrives later through onPoiSearched.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Every non-success code shows the network-error state, whatever its cause.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            loadNonet();
        } else if (result != null && result.getPois() != null && result.getPois().size() > 0) {
            // Old items are cleared before the new ones are added, so a reload does not append
            // duplicates.
            pois.clear();
            pois.addAll(result.getPois());
            aroundAdapter.notifyDataSetChanged();
            loadSuccess();
        } else {
            setNoDataPrompt("附近没有找到地点");
            loadNoData();
        }
    }

    /**
     * Required by the listener interface. No single-item lookup is started here, so it does
     * nothing.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Repeats the full search with the stored location; the location itself is not refreshed.
        search();
    }

    /**
     * Caches a row's two text views on the row itself, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_around_title;
        TextView tv_around_address;
    }

    private class AroundAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so a row is inflated and
            // tagged. Otherwise the tagged holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_check_on_work_around, null);
                holder.tv_around_title = (TextView) convertView.findViewById(R.id.tv_around_title);
                holder.tv_around_address = (TextView) convertView.findViewById(R.id.tv_around_address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The snippet is shown as the address, matching the "address" value onItemClick
            // returns.
            holder.tv_around_title.setText(pois.get(position).getTitle());
            holder.tv_around_address.setText(pois.get(position).getSnippet());
            return convertView;
        }
    }
}
