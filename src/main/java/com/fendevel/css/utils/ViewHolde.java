/*
 * Caches child views per item view in a SparseArray kept as that view's tag, so binding a reused
 * row skips findViewById.
 */
package com.fendevel.css.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 万能 ViewHolder：把 findViewById 的结果存在 convertView 的 tag 里，复用时直接取
 */
public class ViewHolde {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The cast assumes the tag is unset or already this cache; any other tag object on the
        // view makes this throw ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            // A missing child is stored as null, so get returns null and the next call searches
            // again.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
