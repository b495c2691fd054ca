// Stand-in for the AMap SDK's AMap (the map controller): it keeps markers, camera, info window,
// location source and my-location for real; drawing, UI settings and styles are plain.
package com.amap.api.maps;

import android.location.Location;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	/** 定位一次，且将视角移动到地图中心点 */
	public static final int LOCATION_TYPE_LOCATE = 1;

	private MapView mapView;
	private List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMarkerClickListener markerClickListener;
	private View infoWindow;
	/** 初始视角：北京，级别 10 */
	private LatLng target = new LatLng(39.90923, 116.397428);
	private float zoom = 10;
	private UiSettings uiSettings = new UiSettings();
	private Projection projection = new Projection();
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean activated;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private boolean movedToLocation;
	private Location myLocation;
	/** 定位源交来的定位：记作我的位置，并按定位模式移动视角 */
	private LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		public void onLocationChanged(Location location) {
			myLocation = location;
			if (location != null && (myLocationType != LOCATION_TYPE_LOCATE || !movedToLocation)) {
				target = new LatLng(location.getLatitude(), location.getLongitude());
				movedToLocation = true;
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** moveToCenter：把视角中心移到这些点的中心 */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (MarkerOptions option : options) {
			Marker marker = addMarker(option);
			added.add(marker);
			LatLng p = marker.getPosition();
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		if (moveToCenter && !added.isEmpty()) {
			target = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		}
		return added;
	}

	/** 地图上当前的全部 marker */
	public List<Marker> getMapScreenMarkers() {
		// This stub returns every marker, whether or not it is on screen; AMap returns only the
		// markers inside the visible map area.
		return new ArrayList<Marker>(markers);
	}

	/** 清除全部覆盖物 */
	public void clear() {
		markers.clear();
		showInfoWindow(null);
	}

	/** Marker.remove 调用 */
	public void removeMarker(Marker marker) {
		markers.remove(marker);
	}

	/**
	 * Marker.showInfoWindow 调用：信息窗口取自 InfoWindowAdapter 的
	 * getInfoWindow，其次 getInfoContents，都没有时显示标题；null 表示隐藏。
	 */
	public void showInfoWindow(Marker marker) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow);
			infoWindow = null;
		}
		if (marker == null) {
			return;
		}
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null) {
			TextView title = new TextView(mapView.getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		infoWindow = window;
		mapView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3, Math.min(20, update.zoom));
		}
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
		resume();
	}

	/** 打开我的位置层时启用定位源，关闭时停用 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			resume();
		} else {
			pause();
		}
	}

	/** 定位源最后交来的定位，未定位时为 null */
	public Location getMyLocation() {
		return myLocation;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
		movedToLocation = false;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * The style is ignored here, while AMap applies it to the my-location dot.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
	}

	/**
	 * The angle is ignored here; AMap turns the my-location icon by it.
	 */
	public void setMyLocationRotateAngle(float angle) {
	}

	public Projection getProjection() {
		return projection;
	}

	/** 地图恢复(或刚启用我的位置)时启用定位源 */
	void resume() {
		if (myLocationEnabled && locationSource != null && !activated) {
			activated = true;
			locationSource.activate(myLocationListener);
		}
	}

	/** 地图暂停时停用定位源 */
	void pause() {
		if (activated) {
			activated = false;
			locationSource.deactivate();
		}
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
