package com.mitatro.soudian.util;

/**
 * Position实体对象
 */
public  class PositionEntity {
	/** 纬度 */
	public double latitue;
	/** 经度 */
	public double longitude;
	/** 地址 */
	public String address;

	/**
	 * 构造方法
	 * @param latitude
	 * @param longtitude
	 * @param address
	 */
	public PositionEntity(double latitude, double longtitude, String address) {
		// Values are stored as given; latitude goes into latitue, which RouteTask reads. The empty
		// constructor leaves 0.0, 0.0 and a null address.
		this.latitue = latitude;
		this.longitude = longtitude;
		this.address = address;
	}

	public PositionEntity() {
	}
}
