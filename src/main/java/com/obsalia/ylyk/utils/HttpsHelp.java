/*
 * Posts the body as one form-encoded request and returns the whole reply, decoded in the same
 * encoding. An error status makes getInputStream throw, and that exception reaches the caller
 * after the connection is closed.
 */
package com.obsalia.ylyk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/* 以表单方式 POST 请求体（key=<json>，原样发送），返回服务器的应答文本 */
public class HttpsHelp {

	public static String sendPOSTRequestForInputStream(String url, String body, String encoding)
			throws Exception {
		byte[] data = body.getBytes(encoding);
		// https 地址得到的是 HttpsURLConnection
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connection gets up to 15 s to connect and 30 s between reads before a timeout
			// exception is thrown.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + encoding);
			// The length counts encoded bytes, not characters, so multi-byte text is sized
			// correctly.
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			out.close();

			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), encoding);
		} finally {
			conn.disconnect();
		}
	}
}
