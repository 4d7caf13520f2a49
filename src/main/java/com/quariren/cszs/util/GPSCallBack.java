package com.quariren.cszs.util;

/**
 * @Description 回调GPS的接口
 */
public interface GPSCallBack {
	/**
	 * 
	 * @param latitude 纬度
	 * @param longitude 经度
	 */
	public void call(double latitude, double longitude);
}
