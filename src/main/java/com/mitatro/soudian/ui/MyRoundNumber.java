/*
 * Draws a circle whose lower part is filled in proportion to count out of total, like a level
 * gauge, with a border ring and a centred text label. The setters only store values and do not
 * redraw. The width is read on the first draw with no width yet, and again on each window focus
 * change, which also posts a redraw.
 */
package com.mitatro.soudian.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyRoundNumber extends View {
	private Context context = null;
	private Paint paint;
	private double total = 9.0f;
	private double count = 3.0f;
	private int textSize = 55;
	private int borderWidth = 2;
	private int borderColor = Color.rgb(254, 254, 254);
	private int txtColor = Color.rgb(85, 85, 85);
	private String textContent = "3";
	private int bgColor = Color.rgb(0, 171, 122);
	private int width = 0;

	public MyRoundNumber(Context context) {
		super(context);
		initView(context);
	}

	public MyRoundNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyRoundNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setBackgroundResource(android.R.color.holo_orange_light);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	public void setTotalNumber(int total) {
		this.total = total;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setCurrentNumber(int count) {
		this.count = count;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTxtColor(int txtColor) {
		this.txtColor = txtColor;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	@SuppressWarnings("unused")
	private float convertDipToPx(Context context, float dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		float pxValue = (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
		return pxValue;
	}

	@SuppressWarnings("unused")
	private float convertPxToDip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		float dipValue = (pxValue / scale + 0.5f * (pxValue >= 0 ? 1 : -1));
		return dipValue;
	}

	/**
	 * Returns, in degrees, the start angle of an arc whose chord leaves a filled segment
	 * count/total of the diameter tall. With total 9 and count 3, tmp is (4.5 - 3) / 4.5 = 0.333
	 * and asin gives about 19.47 degrees. The chord then sits a third of the radius below centre,
	 * so the segment is 1/3 of the diameter. A count of 0 gives 90 (an empty sweep); a count equal
	 * to total gives -90 (a full circle).
	 */
	private float convertNum2Angle() {
		double tmp = ((total / 2 - count) / (total / 2));
		double dtmp = (float) Math.asin(tmp);
		float ftmp = (float) (dtmp * 180 / Math.PI);
		return ftmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (width <= 0) width = getWidth();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(borderColor);
		paint.setStrokeWidth(2);
		// A radius of width/2 - 1 keeps the fixed 2-pixel stroke inside the view bounds.
		canvas.drawCircle(width / 2, width / 2, width / 2 - 1, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(bgColor);
		RectF rf1 = new RectF(0, 0, width, width);

		float angle = convertNum2Angle();
		// Canvas angles run clockwise from 3 o'clock, so sweeping from angle to 180 - angle covers
		// the bottom of the circle. With useCenter false and FILL style, the area between the arc
		// and its chord is filled.
		canvas.drawArc(rf1, angle, 180 - (2 * angle), false, paint);

		paint.setColor(txtColor);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
		// Centres the text box vertically, with (width - fontTotalHeight)/2 above it. The baseline
		// then sits fontMetrics.bottom above the box's lower edge.
		float y = width - (width - fontTotalHeight) / 2 - fontMetrics.bottom;
		canvas.drawText(textContent, width / 2, y, paint);

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		width = getWidth();
		this.postInvalidate();
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
