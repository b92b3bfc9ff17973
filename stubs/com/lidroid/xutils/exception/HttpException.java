/*
 * Stand-in for xUtils 2's HttpException (not served by any registry here): the error that
 * HttpUtils hands to RequestCallBack.onFailure, with the HTTP status when there was one.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String message) {
		super(message);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.exceptionCode = 0;
	}

	/** The HTTP status of the failed reply, or 0 when no reply came. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
