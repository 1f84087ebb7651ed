/*
 * Shows each user's name in a one-text-view row, drawing users by position from the list held by
 * the base adapter. A holder kept in the row's tag means the text view is looked up once per
 * inflated row, not on every bind.
 */
package com.fendevel.css.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.adapter.BaseListAdapter;
import com.fendevel.css.bean.CameraShareUserResult;

import java.util.List;

class MyAdapter extends BaseListAdapter<CameraShareUserResult.User> {


    public MyAdapter(Context context, List<CameraShareUserResult.User> list) {
        super(context, list);
    }

    @Override
    public View getItemView(int position, View view, ViewGroup parent) {


        ViewHolder holder;

        if (view == null) {

            view = inflater.inflate(R.layout.base_item_tv, null);

            holder = new ViewHolder();

            holder.tv = (TextView) view.findViewById(R.id.tv_base_item_tv);

            // Storing the holder in the tag lets the else branch recover the text view from a
            // recycled row without another findViewById.
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();

        }

        CameraShareUserResult.User roomData = list.get(position);

        holder.tv.setText(roomData.name);


        return view;
    }

    class ViewHolder {

        TextView tv;

    }

}
