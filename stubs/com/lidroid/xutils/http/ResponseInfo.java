/*
 * Stand-in for xUtils 2's ResponseInfo (not served by any registry here): what a finished
 * HttpUtils request hands to RequestCallBack.onSuccess; callers read the public field result.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
