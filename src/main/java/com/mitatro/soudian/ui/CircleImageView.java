/*
 * Clips an ImageView's drawing to the largest circle centred in the view before the normal image
 * draw runs.
 */
package com.mitatro.soudian.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView：按视图内最大的圆裁剪后再画图片
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Nothing is drawn before the view has a size.
		if (w <= 0 || h <= 0) {
			return;
		}
		clipPath.reset();
		// For example, a 100x60 view gets a circle of radius 30 centred at (50, 30).
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restore limit the clip to this draw only.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
