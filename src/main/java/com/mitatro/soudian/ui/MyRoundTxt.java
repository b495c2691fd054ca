/*
 * Paints a filled circle behind a TextView's centred white text, sized to the smaller side of the
 * view.
 */
package com.mitatro.soudian.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形小角标：实心圆底，文字居中（消息数、状态字）
 */
public class MyRoundTxt extends TextView {

	/**
	 * Anti-aliasing keeps the circle's edge smooth.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyRoundTxt(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0xf2, 0x4a, 0x3c));
		paint.setStyle(Paint.Style.FILL);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// The circle is drawn before super.onDraw so the text lands on top; a 40x24 view gets
		// radius 12.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		super.onDraw(canvas);
	}
}
