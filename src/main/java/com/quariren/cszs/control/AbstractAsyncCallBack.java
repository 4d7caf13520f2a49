/*
 * A base callback that reports both kinds of failure as short toasts on the given context, so
 * subclasses only have to implement OperatedSuccess.
 */
package com.quariren.cszs.control;

import android.content.Context;
import android.widget.Toast;

public abstract class AbstractAsyncCallBack<T> implements IAsyncCallBack<T> {
	private Context context = null;

	public AbstractAsyncCallBack(Context context) {
		this.context = context;
	}

	@Override
	public void OperatedFail(T obj, String failCode) {
		// The toast shows failCode; obj is not used.
		Toast.makeText(context, failCode, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void OperatedUserDefineFail(String desc, String failCode) {
		Toast.makeText(context, desc, Toast.LENGTH_SHORT).show();
	}

	@Override
	public abstract void OperatedSuccess(T obj);
}
