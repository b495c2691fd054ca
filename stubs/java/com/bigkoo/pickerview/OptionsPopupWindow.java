// Stand-in for the pickerview library's options popup: the options as a radio list instead of a wheel,
// with a label and a "确定" button that reports the option picked.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final TextView txtLabel;
	private final RadioGroup group;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(context);
		txtLabel = new TextView(context);
		txtLabel.setTextColor(Color.BLACK);
		bar.addView(txtLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button btnSubmit = new Button(context);
		btnSubmit.setText("确定");
		bar.addView(btnSubmit);
		box.addView(bar);
		group = new RadioGroup(context);
		box.addView(group);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The second and third options are always reported as 0 in this stub, and nothing
				// is reported when no radio button is checked, while the pickerview wheels always
				// have a current item for each level.
				for (int i = 0; i < group.getChildCount(); i++) {
					if (((RadioButton) group.getChildAt(i)).isChecked() && optionsSelectListener != null) {
						optionsSelectListener.onOptionsSelect(i, 0, 0);
					}
				}
			}
		});
		setContentView(box);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setPicker(ArrayList<String> optionsItems) {
		group.removeAllViews();
		for (String s : optionsItems) {
			RadioButton b = new RadioButton(group.getContext());
			b.setText(s);
			group.addView(b);
		}
	}

	public void setLabels(String label) {
		txtLabel.setText(label);
	}

	public void setSelectOptions(int option1) {
		((RadioButton) group.getChildAt(option1)).setChecked(true);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		optionsSelectListener = listener;
	}
}
