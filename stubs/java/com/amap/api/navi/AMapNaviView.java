// Stand-in for the AMap navigation SDK's AMapNaviView: a renderer, not rebuilt here; a plain
// background.
package com.amap.api.navi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
	public AMapNaviView(Context context) {
		this(context, null);
	}

	public AMapNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(242, 239, 233));
	}
}
