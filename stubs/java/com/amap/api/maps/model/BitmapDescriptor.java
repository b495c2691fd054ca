// Stand-in for the AMap map SDK's BitmapDescriptor: an icon (a bitmap or a drawable id), not drawn.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private Bitmap bitmap;
	private int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}
}
