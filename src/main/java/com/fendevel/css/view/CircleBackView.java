/*
 * Draws a filled, anti-aliased circle whose color comes from the first CircleBack styled
 * attribute, read as a color string, and can be recolored at runtime through setColor.
 */
package com.fendevel.css.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fendevel.R;
import com.fendevel.css.utils.StringUtil;
import com.fendevel.css.utils.UtilLog;

/**
 * 圆形背景
 */
public class CircleBackView extends View {

	private Paint paint = new Paint();
	private String backColor;

	public CircleBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleBack);
		try {
			// 第一个属性为背景颜色字符串
			backColor = a.getString(0);
			if (!StringUtil.isNullOrEmpty(backColor)) {
				paint.setColor(Color.parseColor(backColor));
			}

			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
		} finally {
			a.recycle();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setStyle(Paint.Style.FILL);
		UtilLog.e("tag", getWidth() / 2 + "高" + getHeight() / 2);
		// The circle is centred and its radius is half the width, so a 100×60 view gets radius 50
		// and is clipped at top and bottom; only a square view shows a full circle.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
	}

	public void setColor(String color) {
		backColor = color;
		paint.setColor(Color.parseColor(backColor));
		postInvalidate();
	}

}
