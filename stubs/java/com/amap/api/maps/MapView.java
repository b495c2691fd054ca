// Stand-in for the AMap SDK's MapView: a renderer, not rebuilt here; a plain background that
// holds its AMap (and the info window shown) and passes resume and pause on to it.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(242, 239, 233));
		map = new AMap(this);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
		map.resume();
	}

	public void onPause() {
		map.pause();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.pause();
	}
}
