/*
 * A Volley request that posts a multipart/form-data body and delivers the reply as text. Volley
 * asks getBodyContentType and getBody for the headers and body, parses the reply with
 * parseNetworkResponse on its worker thread, and calls deliverResponse to reach the listener.
 */
package info.solravo.uploadfiledemo.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A Volley request that sends its MultipartRequestParams as multipart/form-data and hands the
 * reply text to the listener.
 */
public class MultipartRequest extends Request<String> {
	private final MultipartRequestParams params;
	private final Response.Listener<String> listener;
	/**
	 * Built on the first getBody call and kept, so a retried request sends the same bytes without
	 * building the body again.
	 */
	private byte[] body;

	public MultipartRequest(int method, String url, MultipartRequestParams params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return params.getContentType();
	}

	@Override
	public synchronized byte[] getBody() throws AuthFailureError {
		// The method is synchronized so that two callers cannot both see null and build the body
		// twice.
		if (body == null) {
			try {
				body = params.getBody();
			} catch (IOException e) {
				// Volley's getBody may only throw AuthFailureError, so a read failure while
				// building the body is wrapped in one and keeps its message.
				throw new AuthFailureError("multipart body: " + e.getMessage());
			}
		}
		return body;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// The charset comes from the reply's Content-Type header, with UTF-8 when the header
			// names none.
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name falls back to the platform's default charset rather than
			// failing the request.
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
