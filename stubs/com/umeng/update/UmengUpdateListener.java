/* Stand-in for Umeng update (answers that there is no update); outside code not served here, see README. */
package com.umeng.update;

/**
 * Stand-in for Umeng's update-check callback. Status 0 = update, 1 = no update, 2 = no wifi,
 * 3 = timeout.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
