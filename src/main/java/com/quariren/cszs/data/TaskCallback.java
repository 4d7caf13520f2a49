/*
 * HttpTask calls start before the request, then processResp or fail.
 */
package com.quariren.cszs.data;

public interface TaskCallback {
	public void processResp(String resp);
	public void fail();
	public void start();
}
