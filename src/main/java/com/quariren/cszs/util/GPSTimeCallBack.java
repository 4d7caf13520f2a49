/*
 * Callback that hands a caller one Baidu BDLocation result.
 */
package com.quariren.cszs.util;

import com.baidu.location.BDLocation;

/**
 * @Description 回调GPS的接口
 */
public interface GPSTimeCallBack {
	public void call(BDLocation bdLocation);
}
