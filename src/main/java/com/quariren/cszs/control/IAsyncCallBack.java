/*
 * Receives the outcome of an asynchronous operation: one success and two failure variants.
 */
package com.quariren.cszs.control;

public interface IAsyncCallBack<T> {
	public void OperatedUserDefineFail(String result, String errorCode);
	
	public void OperatedFail(T data, String errorCode);
	
	public void OperatedSuccess(T data);
}
