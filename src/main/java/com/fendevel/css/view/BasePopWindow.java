/*
 * Builds a popup menu from parallel lists: each entry of textList becomes an inflated row with a
 * label, an optional icon from iconList and a click handler from listenerList, stacked inside the
 * popup's parent layout. Both constructors inflate the base layout, look up the container views
 * and fill the rows. They then set the size, focus, outside touch, a transparent background and an
 * animation style. Rows are built once in the constructor, so the lists must be complete before
 * construction. Callers then toggle visibility with showPopupWindow or showPWinParentCenter and
 * may restyle the built rows through the setter methods.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fendevel.R;
import com.fendevel.css.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class BasePopWindow extends PopupWindow {
	/**
	 * Holds every row's label so setTextColor can recolor them after the rows are built.
	 */
	private List<TextView> tvList = new ArrayList<>();

	private LinearLayout ll_parent;

	private List<String> textList;

	private List<Integer> iconList;

	private List<View.OnClickListener> listenerList;

	private LinearLayout ll_backgroud;

	private View conentView;

	private LayoutInflater inflater;

	private Context context;

	@SuppressWarnings("deprecation")
	public BasePopWindow(Context context, List<String> textList,
			List<Integer> iconList, List<View.OnClickListener> listenerList) {
		super(context);
		this.textList = textList;
		this.context = context;
		this.iconList = iconList;
		this.listenerList = listenerList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.base_popup, null);

		ll_parent = (LinearLayout) conentView
				.findViewById(R.id.ll_parent_base_popup);
		ll_backgroud = (LinearLayout) conentView
				.findViewById(R.id.ll_base_popup);

		addItemtView();
		// 设置PopupWindow的View
		this.setContentView(conentView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	/**
	 * @param context
	 * @param textList
	 * @param iconList
	 * @param listenerList
	 * @param type
	 *            1为LayoutParams.WRAP_CONTENT，2为自定义，3为WRAP_CONTENT并加上边距
	 * @param width
	 *            PopupWindow的宽
	 * @param height
	 *            PopupWindow的高
	 */
	@SuppressWarnings("deprecation")
	public BasePopWindow(Context context, List<String> textList,
			List<Integer> iconList, List<View.OnClickListener> listenerList,
			int type, int width, int height) {
		super(context);
		this.textList = textList;
		this.context = context;
		this.iconList = iconList;
		this.listenerList = listenerList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.base_popup, null);

		ll_parent = (LinearLayout) conentView
				.findViewById(R.id.ll_parent_base_popup);
		ll_backgroud = (LinearLayout) conentView
				.findViewById(R.id.ll_base_popup);

		addItemtView();
		// 设置PopupWindow的View
		this.setContentView(conentView);
		// Type 1 wraps the content. Type 2 forces the given pixel size on both the inner container
		// and the window. Type 3 wraps but adds 10 dp of top padding. Any other value leaves width
		// and height unset here.
		switch (type) {
		case 1:
			// 设置PopupWindow弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置PopupWindow弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			break;
		case 2:
			ViewGroup.LayoutParams lp = ll_parent.getLayoutParams();
			lp.width = width;
			lp.height = height;
			ll_parent.setLayoutParams(lp);
			this.setWidth(width);
			this.setHeight(height);
			break;
		case 3:
			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			ll_parent.setPadding(0, Util.dip2px(context, 10.0F), 0, 0);
			break;
		default:
			break;
		}

		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置PopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationPreview);
	}

	/**
	 * For each text at index i, inflates one row and hides its divider only on the last row. It
	 * shows iconList.get(i), or hides the icon when iconList is null. listenerList, and iconList
	 * when given, need at least as many entries as textList, or get(i) throws. With three texts,
	 * rows 0 and 1 keep their dividers and row 2 loses it. An empty textList adds no rows.
	 */
	@SuppressWarnings("deprecation")
	private void addItemtView() {
		int size = textList.size();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_base_popup, null);
			TextView tv = (TextView) view
					.findViewById(R.id.tv_item_base_popup);
			final ImageView iv = (ImageView) view
					.findViewById(R.id.iv_item_base_popup);
			tvList.add(tv);
			final View v_line = view
					.findViewById(R.id.v_line_item_base_popup);
			// 最后一项不显示分割线
			if (size - 1 == i) {
				v_line.setVisibility(View.GONE);
			} else {
				v_line.setVisibility(View.VISIBLE);
			}
			if (iconList != null) {

				iv.setImageResource(iconList.get(i));

			} else {
				iv.setVisibility(View.GONE);
			}
			tv.setText(textList.get(i));
			final View.OnClickListener listener = listenerList.get(i);
			// Dismisses before forwarding, so the caller's listener runs with the popup already
			// closing; a null entry just closes the popup.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});

			ll_parent.addView(view);
		}
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: a second call while showing closes the popup instead of showing it
		// again; when shown, it is anchored below parent with no offset.
		if (!this.isShowing()) {

			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * 将PopWindow显示在跟布局中间
	 * 
	 * @param view
	 */
	public void showPWinParentCenter(View view) {
		if (!this.isShowing()) {
			this.showAtLocation(view, Gravity.CENTER, 0, 0);
		} else {
			this.dismiss();
		}
	}

	public void setPWBackground(int color) {
		conentView.setBackgroundColor(color);
	}

	/**
	 * Only affects rows already built in the constructor.
	 */
	public void setTextColor(int color) {
		for (TextView tv : tvList) {
			tv.setTextColor(color);
		}
	}

	public void setBackgroudResouce(int resouceId) {
		ll_backgroud.setBackgroundResource(resouceId);
	}

}
