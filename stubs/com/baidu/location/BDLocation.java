/* Stand-in for Baidu location (type only); outside code not served here, see README. */
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's fix type; the app only names it (util.GPSTimeCallBack).
 */
public class BDLocation {
}
