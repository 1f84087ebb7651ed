/*
 * Turns taps and long presses on a RecyclerView's rows into callbacks that carry the row view and
 * its adapter position. Every event passes through onInterceptTouchEvent. That method stores the
 * RecyclerView, which the long-press callback needs when the detector's timer fires later. The
 * gesture detector is fed there too. Events are never intercepted, so the row's own children still
 * get their clicks.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView条目点击/长按监听，position为条目在适配器中的位置
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    /**
     * Replaced on every intercepted event, so the long press searches the list the last event came
     * from.
     */
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true for the up event of
                // a single tap, which is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (recyclerView == null) {
                    return;
                }
                // Uses the position of the down event that the detector passes in.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onLongClick(child,
                            recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // 单击抬起时回调，事件不拦截，子控件照常处理
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false leaves the event to the RecyclerView, so onTouchEvent below is never
        // called for this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
