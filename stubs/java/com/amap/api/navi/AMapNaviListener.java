// Stand-in for the AMap navigation SDK's AMapNaviListener: route calculated or not, progress,
// arrival.
package com.amap.api.navi;

import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorInfo);

	void onNaviInfoUpdate(NaviInfo naviInfo);

	void onArriveDestination();
}
