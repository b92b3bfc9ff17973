/*
 * Collects text fields and file streams and serialises them into one multipart/form-data body. put
 * adds parts, getContentType gives the header that carries the boundary, and getBody writes every
 * text part first, then every file part, then the closing boundary. The same boundary string links
 * the header to the body, so both must come from the same instance.
 */
package info.solravo.uploadfiledemo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Text fields and file parts of a multipart/form-data body, written out by MultipartRequest.
 */
public class MultipartRequestParams {
	private static final String LINE_END = "\r\n";

	/**
	 * Made from a random UUID with its dashes removed, so a boundary is unlikely to occur inside
	 * the part data.
	 */
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final Map<String, String> textParams = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> fileParams = new LinkedHashMap<String, InputStream>();
	private final Map<String, String> fileNames = new LinkedHashMap<String, String>();

	/**
	 * A null key or value is dropped without error, and putting a key again replaces its earlier
	 * value but keeps its first position in the LinkedHashMap.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			textParams.put(key, value);
		}
	}

	/**
	 * The stream and its file name are stored under the same key, which getBody uses to pair them,
	 * so a null file name is written as the text "null".
	 */
	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) {
			fileParams.put(key, stream);
			fileNames.put(key, fileName);
		}
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Text parts are written in the order they were put, each followed by CRLF; file streams are
	 * copied in 4096-byte chunks and closed once they are read.
	 */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : textParams.entrySet()) {
			write(out, "--" + boundary + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
			write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
			write(out, entry.getValue() + LINE_END);
		}
		for (Map.Entry<String, InputStream> entry : fileParams.entrySet()) {
			write(out, "--" + boundary + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ fileNames.get(entry.getKey()) + "\"" + LINE_END);
			write(out, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
			InputStream in = entry.getValue();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			write(out, LINE_END);
		}
		// The final boundary ends with "--", which marks the end of the multipart body.
		write(out, "--" + boundary + "--" + LINE_END);
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(bytes, 0, bytes.length);
	}
}
