/*
 * Draws a divider after each child of a RecyclerView: below it for a vertical list, to its right
 * otherwise. getItemOffsets reserves exactly that space for every item, and onDraw paints the
 * divider into it.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线。orientation取LinearLayoutManager.VERTICAL(1)时画在每行下面，
 * HORIZONTAL(0)时画在每列右边。使用主题的listDivider，没有时用1px浅灰线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the theme's listDivider drawable; the array must be recycled once the value is
        // read.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        if (divider == null) {
            // Light grey fallback when the theme defines no divider.
            divider = new ColorDrawable(0xffdddddd);
        }
        this.orientation = orientation;
    }

    /**
     * Thickness along the list's direction. A ColorDrawable reports -1 as its intrinsic size, so
     * the fallback here becomes 1 px.
     */
    private int size() {
        int s = orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        return s > 0 ? s : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts just past the child's bottom margin, in the gap that getItemOffsets
                // reserved.
                int top = child.getBottom() + lp.bottomMargin;
                // Spans the parent width inside its padding.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last one included, gets space below it, so the last row also has a
            // divider.
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }
}
