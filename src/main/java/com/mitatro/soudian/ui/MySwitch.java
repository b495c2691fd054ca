/*
 * Implements a toggle switch drawn from bitmaps. A mask fixes the size and shape, a bottom track
 * slides under it, and the button is drawn at mBtnPos, which ranges from mBtnOff to mBtnOn. Touch
 * input moves mBtnPos while dragging. On release it decides whether to flip isCheck and notify the
 * listener, then snaps the button to its resting end. setCheck changes the state without
 * notifying.
 */
package com.mitatro.soudian.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mitatro.soudian.R;

public class MySwitch extends View {

	private int mClickTimeout;
	private Paint mPaint;
	private boolean isCheck = true;
	private Bitmap bitNormal;
	private Bitmap bitClick;
	private Bitmap bitFram;
	private Bitmap bitBottom;
	private RectF mRectF;
	private Bitmap bitMask;
	private PorterDuffXfermode mXfermode;
	private float mBtnPos;
	private float mBtnOff;
	private float mBtnOn;
	private float mFirstDownX;
	private int time;

	public MySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public MySwitch(Context context) {
		this(context, null);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();

		bitNormal = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_btn_unpressed);
		bitClick = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_btn_pressed);
		bitFram = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_frame);
		bitBottom = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_bottom);
		bitMask = BitmapFactory.decodeResource(getResources(), R.drawable.checkswitch_mask);

		mBtnOff = 0;
		// The button's travel is the frame width minus the button width. It is also the drag
		// distance needed to toggle on release.
		mBtnOn = bitFram.getWidth() - bitNormal.getWidth();
		Log.d("TAG", "mBtnOn:" + mBtnOn);
		mBtnPos = isCheck ? mBtnOn : mBtnOff;
		mRectF = new RectF(0, 0, bitMask.getWidth(), bitMask.getHeight());
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws into an offscreen layer the size of the mask at alpha 225, so the SRC_IN blend
		// below composes only with the mask, not with whatever lies behind the view.
		canvas.saveLayerAlpha(mRectF, 225, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.drawBitmap(bitMask, 0, 0, mPaint);

		// SRC_IN keeps the track only where the mask is opaque. The mode is cleared before the
		// button is drawn, so the button is drawn whole.
		mPaint.setXfermode(mXfermode);
		canvas.drawBitmap(bitBottom, mBtnPos, 0, mPaint);
		mPaint.setXfermode(null);
		canvas.drawBitmap(bitNormal, mBtnPos, 0, mPaint);

		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// Distance from the down position. On ACTION_DOWN it still holds the previous gesture's
		// mFirstDownX, but it is not read there.
		int distance = (int) (event.getX() - mFirstDownX);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mFirstDownX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("TAG", "----->>X:" + distance);
				Log.d("TAG", "----->>mBtnOff:" + mBtnOn);
				// The button follows the finger from its resting end. Dragging past that end pins
				// it there, and the result is clamped to mBtnOff..mBtnOn. With mBtnOn 40 and the
				// switch checked, a move of -15 places it at 25.
				mBtnPos = (isCheck ? mBtnOn : mBtnOff) + distance;
				if (isCheck && distance > 0) {
					mBtnPos = mBtnOn;
					return true;
				}
				if (!isCheck && distance < 0) {
					mBtnPos = mBtnOff;
					return true;
				}
				if (mBtnPos < mBtnOff) {
					mBtnPos = mBtnOff;
				}
				if (mBtnPos > mBtnOn) {
					mBtnPos = mBtnOn;
				}
				break;
			case MotionEvent.ACTION_UP:
				Log.d("TAG", "upX:" + x);
				// A release at least one full travel length from the down point toggles, whichever
				// way the finger moved.
				if (Math.abs(distance) >= Math.abs(mBtnOn)) {
					isCheck = !isCheck;
					notifyGlobalCheck();
				}
				time = (int) (event.getEventTime() - event.getDownTime());
				// A short press that was not already a full drag toggles and notifies.
				if (time < mClickTimeout && Math.abs(distance) < Math.abs(mBtnOn)) {
					isCheck = !isCheck;
					notifyGlobalCheck();
					mBtnPos = isCheck ? mBtnOn : mBtnOff;
				}
				// Whatever happened above, the button finishes at the resting end for the final
				// state.
				if (!isCheck) {
					mBtnPos = mBtnOff;
				}
				if (isCheck) {
					mBtnPos = mBtnOn;
				}
				break;
		}
		invalidate();
		return true;
	}

	private void notifyGlobalCheck() {
		if (myOnCheckedChangeListener != null) {
			myOnCheckedChangeListener.onCheckedChanged(this, getChecked());
		}
	}

	public static interface MyOnCheckedChangeListener {
		void onCheckedChanged(View view, boolean isChecked);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is always the mask's, ignoring the parent's measure specs.
		int width = bitMask.getWidth();
		int height = bitMask.getHeight();
		setMeasuredDimension(width, height);
	}

	private MyOnCheckedChangeListener myOnCheckedChangeListener;

	public void setOnCheckedChangeListener(MyOnCheckedChangeListener myOnCheckedChangeListener) {
		this.myOnCheckedChangeListener = myOnCheckedChangeListener;
	}

	/**
	 * Unlike a toggle by touch, this does not call the listener.
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
		mBtnPos = isCheck ? mBtnOn : mBtnOff;
		invalidate();
	}

	public boolean getChecked() {
		return isCheck;
	}

}
