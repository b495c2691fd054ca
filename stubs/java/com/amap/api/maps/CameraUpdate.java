// Stand-in for the AMap map SDK's CameraUpdate: a new centre and/or zoom for the camera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	/** null: 中心不变 */
	final LatLng target;
	/** NaN: 级别不变 */
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
