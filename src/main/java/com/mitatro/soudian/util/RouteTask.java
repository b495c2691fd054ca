/*
 * Runs AMap route searches between two stored positions and passes the results to registered
 * listeners. A single shared instance holds the start and end points, the route type (1 bus, 2
 * drive, 3 walk), a strategy number and a city. search() turns these into the matching query and
 * starts it asynchronously. The RouteSearch then calls one of the three on*RouteSearched methods.
 * Each one checks the result code, shows a Toast for a failure or a null result, and otherwise
 * sends the result with the current route type and strategy to every listener.
 */
package com.mitatro.soudian.util;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线查询<br>
 * 默认是公交路线，根据路线规划类型调整请求类型，回调类型随之变化<br>
 * 路线规划类型： <br>
 * <ul>
 * 1: 公交</br>
 * 2: 驾车</br>
 * 3: 步行</br>
 * </ul>
 * 具体规划策略由 setSearchType 设置的值映射得到
 */
public class RouteTask implements RouteSearch.OnRouteSearchListener {
	/**
	 * One shared instance; its RouteSearch and search listener are built from the application
	 * context.
	 */
	private static RouteTask mRouteTask = null;
	/**
	 * Replaced on each getInstance call and used for every Toast shown by the callbacks.
	 */
	private static Context context = null;
	private List<OnRouteCalculateListener> mListeners;
	private PositionEntity mFromPoint, mToPoint;
	private AMapNavi mAmapNavi;
	/**
	 * The default 0 matches no case: bus keeps mode 0, drive falls to mode 1, walk uses mode 0.
	 */
	private int roatSearchType = 0;
	private int routeType = 1;
	private String city = "";
	private RouteSearch mRouteSearch;

	/**
	 * Registers this object as the search listener, so all three result callbacks arrive here.
	 */
	private RouteTask(Context appContext) {
		mListeners = new ArrayList<RouteTask.OnRouteCalculateListener>();
		mRouteSearch = new RouteSearch(appContext);
		mRouteSearch.setRouteSearchListener(this);
	}

	public static RouteTask getInstance(Context callerContext) {
		// Only the application context is kept, so no screen is held after it closes.
		context = callerContext.getApplicationContext();
		// The object is created on the first call; later calls return it whatever context they
		// pass, and only update the static context.
		if (mRouteTask == null) {
			mRouteTask = new RouteTask(context);
		}
		return mRouteTask;
	}

	public PositionEntity getStartPoint() {
		return mFromPoint;
	}

	public void setStartPoint(PositionEntity startPoint) {
		this.mFromPoint = startPoint;
	}

	public PositionEntity getEndPoint() {
		return mToPoint;
	}

	public void setEndPoint(PositionEntity endPoint) {
		this.mToPoint = endPoint;
	}

	public void search() {
		// If either point is missing nothing happens: no query, no callback and no Toast.
		if (mFromPoint != null && mToPoint != null) {
			// LatLonPoint takes latitude first, then longitude.
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mFromPoint.latitue, mFromPoint.longitude), new LatLonPoint(mToPoint.latitue, mToPoint.longitude));
			if (routeType == 1) {
				// 公交路线规划
					int mode = 0;
					// Maps strategy to bus mode: 1→0, 2→3, 3→2, 4→1, and any other value keeps 0.
					// For example, setSearchType(2) sends mode 3.
					switch (getSearchType()) {
					case 1:
						mode = 0;
						break;
					case 2:
						mode = 3;
						break;
					case 3:
						mode = 2;
						break;
					case 4:
						mode = 1;
						break;

					default:
						break;
					}
					// The city set by setCity is read here, at query time.
					RouteSearch.BusRouteQuery busRouteQuery = new RouteSearch.BusRouteQuery(fromAndTo, mode, getCity(), 0);
					mRouteSearch.calculateBusRouteAsyn(busRouteQuery);
			}else if (routeType == 2) {
				//驾车路线规划
				int mode = 0;
					// Maps strategy to drive mode: 1→0, 2→2, 3→8, and anything else, including the
					// default 0, gives 1.
					switch (getSearchType()) {
					case 1:
						mode = 0;
						break;
					case 2:
						mode = 2;
						break;
					case 3:
						mode = 8;
						break;
					default:
						mode = 1;
						break;
					}
				RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, mode,null,null, "");
				mRouteSearch.calculateDriveRouteAsyn(driveRouteQuery);
			}else if (routeType == 3) {
				int mode = 0;
					// Every strategy value gives walk mode 0.
					switch (getSearchType()) {
					case 1:
						mode = 0;
						break;
						default:
							mode = 0;
							break;
					}
				//步行路线规划
				RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
				mRouteSearch.calculateWalkRouteAsyn(walkRouteQuery);
			}
		}
	}

	/**
	 * Route types other than 1, 2 or 3 make search() start nothing.
	 */
	public void setRoatType(int type) {
		routeType = type;
	}

	public int getRoatType() {
		return routeType;
	}


	public void setSearchType(int type) {
		roatSearchType = type;
	}
	public int getSearchType() {
		return roatSearchType;
	}
	public void setCity(String code) {
		city = code;
	}
	public String getCity() {
		return city;
	}
	

	/**
	 * Overwrites both stored points before searching, so the same null check applies.
	 */
	public void search(PositionEntity startPoint, PositionEntity endPoint) {
		this.mFromPoint = startPoint;
		this.mToPoint = endPoint;
		search();
	}
	public void addRouteCalculateListener(OnRouteCalculateListener onRouteCalculateListener) {
		// Locks the same monitor as the callbacks, so the list isn't changed from another thread
		// while they loop over it.
		synchronized (this) {
			// A listener already present by equals is not added twice, so it is notified once per
			// result.
			if (!mListeners.contains(onRouteCalculateListener)) {
				mListeners.add(onRouteCalculateListener);
			}
		}
	}
	public void removeRouteCalculateListener (OnRouteCalculateListener onRouteCalculateListener) {
		synchronized (this) {
			mListeners.remove(onRouteCalculateListener);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult mBusRouteResult, int mCode) {
		if (checkResultCode(mCode)) {
			if (mBusRouteResult != null) {
				synchronized (this) {
					for (OnRouteCalculateListener onRouteCalculateListener : mListeners) {
						// Route type and strategy are read when the result arrives, not when the
						// search began, so changing them in between mislabels the result.
						onRouteCalculateListener.onRouteCalculate(mBusRouteResult, getRoatType(), getSearchType());
					}
				}
			} else {
				// A success code with a null result shows "no route found", and no listener is
				// called.
				Toast.makeText(context, "抱歉，未搜索到路线", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult mDriveRouteResult, int mCode) {
		if (checkResultCode(mCode)) {
			if (mDriveRouteResult != null) {
				synchronized (this) {
					for (OnRouteCalculateListener onRouteCalculateListener : mListeners) {
						onRouteCalculateListener.onRouteCalculate(mDriveRouteResult, getRoatType(), getSearchType());
					}
				}
			} else {
				Toast.makeText(context, "抱歉，未搜索到路线", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 如果当前搜索结果有误，则提示用户错误信息<br>
	 * 0: 成功; 27: 网络异常; 32: key验证无效; 其他: 未知错误
	 * 
	 * @param mCode
	 * @return 是否成功
	 */
	private boolean checkResultCode(int mCode) {
		// Only code 0 returns true. Codes 27 and 32 get their own messages, and any other code is
		// shown with its number.
		boolean flag = false;
		if (mCode == 0) {
			flag = true;
		} else if (mCode == 27) {
			Toast.makeText(context, "搜索失败,请检查网络连接！", Toast.LENGTH_SHORT).show();
		} else if (mCode == 32) {
			Toast.makeText(context, "key验证无效！", Toast.LENGTH_SHORT).show();

		} else {
			Toast.makeText(context, "未知错误，请稍后重试!错误码为" + mCode, Toast.LENGTH_SHORT).show();
		}
		return flag;
	}

	/**
	 * 路线计算监听回调
	 */
	public interface OnRouteCalculateListener {

		/**
		 * @param routeResult
		 * @param routType 
		 * 路线规划类型： <br>
		 * 1: 公交</br>
		 * 2: 驾车</br>
		 * 3: 步行</br>
		 * @param searchType
		 * setSearchType 设置的规划策略
		 */
		void onRouteCalculate(RouteResult routeResult,int routType,int searchType);
	}


	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int mCode) {
		if (checkResultCode(mCode)) {
			if (walkRouteResult != null) {
				synchronized (this) {
					for (OnRouteCalculateListener onRouteCalculateListener : mListeners) {
						onRouteCalculateListener.onRouteCalculate(walkRouteResult, getRoatType(), getSearchType());
					}
				}
			} else {
				Toast.makeText(context, "抱歉，未搜索到路线", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
