/*
 * Shows a two-cell grid of reference categories and opens the matching screen for the tapped cell.
 * The system extra from the caller is stored and passed on unchanged to either
 * ReferenceDataActivity or StandardDataActivity. The cell names come from listName, filled in
 * setData. Both the adapter and the click switch map cells to content by position, so the order in
 * setData, the icon choice and the switch cases must stay aligned.
 */
package com.fendevel.css.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.base.project.ReferenceDataActivity;

import java.util.ArrayList;
import java.util.List;

public class ReferenceMaterialActivity extends BaseActivity {

    private GridView referenceGridView; // 九宫格视图（用于参考资料）

    /**
     * Read once in fetchIntent; it may be null if the caller sent no such extra, and it is passed
     * on as it is.
     */
    private String system; // 分系统

    /**
     * Backs the adapter directly; its entries are added before the adapter is attached, and
     * nothing notifies the grid of later changes.
     */
    private List<String> listName = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewTitleAndLoad(R.layout.activity_reference_material);

        referenceGridView = (GridView) findViewById(R.id.grid_view_reference);

        setBaseTitle("参考资料");

        // fetchIntent and setData run before the adapter and listener are attached, so the first
        // layout already has both cells and a click can pass on system.
        fetchIntent();
        setData();
        ReferenceAdapter referenceAdapter = new ReferenceAdapter();
        referenceGridView.setAdapter(referenceAdapter);
        setListener();
    }

    // 参考资料九宫格适配器
    class ReferenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listName.size();
        }

        @Override
        public Object getItem(int position) {
            return listName.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because the entries never move.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.reference_gridview_item, null);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(listName.get(position));
            // Icons are chosen by position: cell 0 gets reference_one and cell 1 gets
            // reference_two. With exactly two entries, every cell gets one.
            if (position == 0) {
                holder.imageView.setBackgroundResource(R.drawable.reference_one);
            } else if (position == 1) {
                holder.imageView.setBackgroundResource(R.drawable.reference_two);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_name; // gridview子View显示的文字资料名称
        ImageView imageView;
    }

    /**
     * 得到上一个activity通过Intent传过来的数据
     */
    private void fetchIntent() {
        system = getIntent().getStringExtra("system");
    }

    private void setData() {
        listName.add("规程规范");
        listName.add("资料标准");
    }

    private void setListener() {
        referenceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cases follow the order in setData: 0 is 规程规范 and 1 is 资料标准, while any other
                // position does nothing.
                switch (position) {
                    case 0:
                        // 规程规范
                        Intent reference_data = new Intent(ReferenceMaterialActivity.this, ReferenceDataActivity.class);
                        reference_data.putExtra("system", system);
                        startActivity(reference_data);
                        break;
                    case 1:
                        // 资料标准
                        Intent standard_data = new Intent(ReferenceMaterialActivity.this, StandardDataActivity.class);
                        standard_data.putExtra("system", system);
                        startActivity(standard_data);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
