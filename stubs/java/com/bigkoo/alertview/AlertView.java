// Stand-in for the AlertView library's dialog: the same constructor and callbacks, built in code on a
// plain Dialog (centred alert or bottom action sheet).
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {

	public enum Style {
		ActionSheet, Alert
	}

	private final Dialog dialog;
	private final FrameLayout root;
	private final LinearLayout extHolder;
	private final OnItemClickListener onItemClickListener;

	/** 按钮位置: destructive 从 0 起, 其后是 others; cancel 为 -1 */
	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(pad, pad, pad, pad);
		if (title != null) {
			box.addView(text(context, title, 18));
		}
		if (msg != null) {
			box.addView(text(context, msg, 15));
		}
		extHolder = new LinearLayout(context);
		extHolder.setOrientation(LinearLayout.VERTICAL);
		box.addView(extHolder);

		int count = (cancel == null ? 0 : 1) + (destructive == null ? 0 : destructive.length) + (others == null ? 0 : others.length);
		LinearLayout buttons = new LinearLayout(context);
		// 对话框两个以内的按钮横排 (取消在左), 其余竖排; 底部菜单的取消在最后
		boolean row = style == Style.Alert && count <= 2;
		buttons.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		if (cancel != null && style == Style.Alert) {
			addButton(buttons, row, cancel, -1, Color.GRAY);
		}
		int position = 0;
		if (destructive != null) {
			for (String s : destructive) {
				addButton(buttons, row, s, position++, Color.RED);
			}
		}
		if (others != null) {
			for (String s : others) {
				addButton(buttons, row, s, position++, Color.rgb(0x21, 0x96, 0xf3));
			}
		}
		if (cancel != null && style == Style.ActionSheet) {
			addButton(buttons, row, cancel, -1, Color.GRAY);
		}
		box.addView(buttons);

		root = new FrameLayout(context);
		root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog is built on an android.app.Dialog in this stub, while the AlertView library
		// adds its own view to the activity's decor view.
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		if (style == Style.ActionSheet) {
			dialog.getWindow().setGravity(Gravity.BOTTOM);
		}
		// 返回键等同取消
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				notifyItem(-1);
			}
		});
	}

	private TextView text(Context context, String s, int sp) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextSize(sp);
		t.setTextColor(Color.BLACK);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 0, 0, sp);
		return t;
	}

	private void addButton(LinearLayout buttons, boolean row, String s, final int position, int color) {
		Button b = new Button(buttons.getContext());
		b.setText(s);
		b.setTextColor(color);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyItem(position);
				dialog.dismiss();
			}
		});
		buttons.addView(b, row ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void notifyItem(int position) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(this, position);
		}
	}

	/** 在消息和按钮之间加入自定义视图 (如输入框) */
	public void addExtView(View extView) {
		extHolder.addView(extView);
	}

	/** 底部留白 (像素), 用于让出输入法 */
	public void setMarginBottom(int marginBottom) {
		root.setPadding(0, 0, 0, marginBottom);
	}

	public void show() {
		dialog.show();
	}
}
