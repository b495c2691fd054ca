/*
 * Builds a title bar by inflating a layout into this LinearLayout, then wires six children to one
 * click handler that forwards to an optional listener. The six are a text and an image for each of
 * the left, title and right slots. Each setter shows one variant of a slot and hides the other, so
 * a slot shows whichever of text or image was set last.
 */
package com.mitatro.soudian.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatro.soudian.R;

public class HeadView extends LinearLayout implements View.OnClickListener {
	private Context context = null;
	private LinearLayout linearLayout = null;
	private TextView txtMenuLeft, txtMenuTitle, txtMenuRight;
	private ImageView imgMenuLeft, imgMenuTitle, imgMenuRight;
	private OnHeadViewClickListener headViewClickListener = null;

	public HeadView(Context context) {
		super(context);
		initView(context);
	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Inflating with this as root attaches the layout's views under this view, so findViewById
	 * below can find them. inflate then returns that root, so linearLayout refers to this view
	 * itself. Each id must exist in the layout, because its result is used at once.
	 */
	private void initView(Context context) {
		this.context = context;
		linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.ui_head_title, this);
		txtMenuLeft = (TextView) findViewById(R.id.txtMenuLeft);
		txtMenuLeft.setOnClickListener(this);

		imgMenuLeft = (ImageView) findViewById(R.id.imgMenuLeft);
		imgMenuLeft.setOnClickListener(this);

		txtMenuTitle = (TextView) findViewById(R.id.txtMenuTitle);
		txtMenuTitle.setOnClickListener(this);

		imgMenuTitle = (ImageView) findViewById(R.id.imgMenuTitle);
		imgMenuTitle.setOnClickListener(this);

		imgMenuRight = (ImageView) findViewById(R.id.imgMenuRight);
		imgMenuRight.setOnClickListener(this);

		txtMenuRight = (TextView) findViewById(R.id.txtMenuRight);
		txtMenuRight.setOnClickListener(this);

	}

	public void setOnHeadViewClickListener(
			OnHeadViewClickListener headViewClickListener) {
		this.headViewClickListener = headViewClickListener;
	}

	/**
	 * Receives the clicked child itself, so the caller tells the six parts apart by its id.
	 */
	public interface OnHeadViewClickListener {
		public abstract void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		if (headViewClickListener == null) {
			Log.d("DYL", "请先实例化OnHeadViewClickListener对象");
		} else {
			headViewClickListener.onClick(v);
		}
	}

	/**
	 * Hiding the title image before showing the text keeps one variant per slot; every setter
	 * below follows the same pattern.
	 */
	public void setTitleTxt(String title) {
		imgMenuTitle.setVisibility(View.GONE);
		txtMenuTitle.setVisibility(View.VISIBLE);
		txtMenuTitle.setText(title);
	}

	public void setTitleImg(Bitmap bitmap) {
		txtMenuTitle.setVisibility(View.GONE);
		imgMenuTitle.setVisibility(View.VISIBLE);
		imgMenuTitle.setImageBitmap(bitmap);
	}

	public void setRightTxt(String title) {
		imgMenuRight.setVisibility(View.GONE);
		txtMenuRight.setVisibility(View.VISIBLE);
		txtMenuRight.setText(title);
	}

	public void setRightImg(Bitmap bitmap) {
		txtMenuRight.setVisibility(View.GONE);
		imgMenuRight.setVisibility(View.VISIBLE);
		imgMenuRight.setImageBitmap(bitmap);
	}

	public void setLeftTxt(String title) {
		imgMenuLeft.setVisibility(View.GONE);
		txtMenuLeft.setVisibility(View.VISIBLE);
		txtMenuLeft.setText(title);
	}

	public void setLeftImg(Bitmap bitmap) {
		txtMenuLeft.setVisibility(View.GONE);
		imgMenuLeft.setVisibility(View.VISIBLE);
		imgMenuLeft.setImageBitmap(bitmap);
	}

}
