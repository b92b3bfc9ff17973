/*
 * Stand-in for xUtils 2's HttpRequest (not served by any registry here): only the method enum
 * that callers pass to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
