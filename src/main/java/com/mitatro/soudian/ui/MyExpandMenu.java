/*
 * Runs a three-entry menu that collapses into a single button. Picking an entry hides the entries
 * and their container, shows the button with that entry's icon and reports the entry as 1, 2 or 3
 * to a listener. Clicking the button restores the entries. clickHandle and the button case both
 * set linControl's visibility before calling showControl, which reads that visibility to choose
 * between the show and hide animations.
 */
package com.mitatro.soudian.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitatro.soudian.R;
import com.mitatro.soudian.util.AnimationUtil;

public class MyExpandMenu extends LinearLayout implements View.OnClickListener {

	public interface InterfaceExpandMenu {
		public abstract void itemClicked(int id);
	}

	/**
	 * Receives 1 for linHome, 2 for linPerson and 3 for linAll. It is dereferenced on every entry
	 * click, so it has to be set before the menu can be clicked.
	 */
	private InterfaceExpandMenu interfaceExpandMenu = null;
	private Context context = null;
	private TextView linHome;
	private TextView linPerson;
	private TextView linAll;
	private LinearLayout linControl;
	private TextView linExpand;

	public void setInterfaceMenu(InterfaceExpandMenu interfaceExpandMenu) {
		this.interfaceExpandMenu = interfaceExpandMenu;
	}

	public MyExpandMenu(Context context) {
		super(context);
		initView(context);
	}

	public MyExpandMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.ui_expandmenu, this);

		linHome = (TextView) findViewById(R.id.linHome);
		linHome.setOnClickListener(this);
		linPerson = (TextView) findViewById(R.id.linPerson);
		linPerson.setOnClickListener(this);
		linAll = (TextView) findViewById(R.id.linAll);
		linAll.setOnClickListener(this);
		linControl = (LinearLayout) findViewById(R.id.linControl);
		linControl.setOnClickListener(this);
		linExpand = (TextView) findViewById(R.id.linExpand);
		linExpand.setOnClickListener(this);
		// The initial icon matches entry 1.
		linExpand.setBackgroundResource(R.drawable.menu_control_shop);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linHome:
			clickHandle();
			linExpand.setBackgroundResource(R.drawable.menu_control_shop);
			interfaceExpandMenu.itemClicked(1);
			break;
		case R.id.linPerson:
			clickHandle();
			linExpand.setBackgroundResource(R.drawable.menu_control_person);
			interfaceExpandMenu.itemClicked(2);
			break;
		case R.id.linAll:
			clickHandle();
			linExpand.setBackgroundResource(R.drawable.menu_control_all);
			interfaceExpandMenu.itemClicked(3);
			break;
		// The collapsed button opens the three entries again.
		case R.id.linExpand:
			setControlHide(false);
			showControl();
			break;
		}
	}

	/**
	 * Order matters here. linControl is set GONE before showControl runs, so showControl takes its
	 * hide branch and leaves the container INVISIBLE while the hide animation plays. The collapsed
	 * button is made visible first, and the entries are hidden last.
	 */
	private void clickHandle() {
		setControlHide(true);
		linExpand.setVisibility(View.VISIBLE);
		showControl();
		linHome.setVisibility(View.GONE);
		linPerson.setVisibility(View.GONE);
		linAll.setVisibility(View.GONE);
	}

	private void setControlHide(boolean hide) {
		if (hide) {
			linControl.setVisibility(View.GONE);
		} else {
			linHome.setVisibility(View.VISIBLE);
			linPerson.setVisibility(View.VISIBLE);
			linAll.setVisibility(View.VISIBLE);
			linControl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The branch depends on the visibility the caller has just set. VISIBLE, after
	 * setControlHide(false), plays the show animation and hides the collapsed button. Any other
	 * value makes the container INVISIBLE, so it keeps its space, and plays the hide animation.
	 */
	private void showControl() {
		if (linControl.getVisibility() == View.VISIBLE) {
			linControl.setVisibility(View.VISIBLE);
			linExpand.setVisibility(View.GONE);
			linControl.startAnimation(AnimationUtil.getHorShowAnimation());
		} else {
			linControl.setVisibility(View.INVISIBLE);
			linControl.startAnimation(AnimationUtil.getHorHideAnimation());
		}
	}
}
