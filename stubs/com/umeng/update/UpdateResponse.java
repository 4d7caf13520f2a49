/* Stand-in for Umeng update (answers that there is no update); outside code not served here, see README. */
package com.umeng.update;

/**
 * Stand-in for Umeng's update description. The stand-in update check never finds an update, so
 * none is ever made; the type exists for the listener's signature.
 */
public class UpdateResponse {

	public boolean hasUpdate;
	public String version;
	public String updateLog;
	public String path;
}
