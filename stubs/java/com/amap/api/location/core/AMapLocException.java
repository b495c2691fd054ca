// Stand-in for the AMap location SDK's AMapLocException: the error code of a fix (0 = none).
package com.amap.api.location.core;

public class AMapLocException {
	private int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
