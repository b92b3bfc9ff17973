// Stand-in for the app's backend, which cannot be had: a small local server that answers the app's
// requests from in-memory state (State), on HTTPS port 443 and HTTP ports 80 and 8080 of the
// loopback address. The host names the app uses reach it through stubs/hosts.
package com.obsalia.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * POST "key=JSON" to any path ending in requesthandler.ashx: the JSON's "Controller/Action" (or
 * "Action" alone, older screens) picks the handler. GET serves the pages, images and update file
 * that the seed names.
 */
public class Server {

	/** Handlers by "Controller/Action" or "Action". Each area class adds its own in register(). */
	static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();
	static {
		CommonActions.register(HANDLERS);
		AccountActions.register(HANDLERS);
		BuyingActions.register(HANDLERS);
		BusinessActions.register(HANDLERS);
		ToolsActions.register(HANDLERS);
	}

	private static final String KEEPER = "stub-server";
	private static final String SEED = "stubs/server-data/seed.json";

	private static State state;
	private static Thread keeper;
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	/**
	 * Starts the stand-in once; later calls do nothing while it runs. A copy of this class from
	 * another class loader (another Robolectric sandbox) that serves already is stopped first, so
	 * the state that the caller's tests reach is the one that answers.
	 */
	public static synchronized void start(SSLContext ssl) throws IOException {
		if (keeper != null && keeper.isAlive()) {
			return;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (KEEPER.equals(t.getName())) {
				t.interrupt();
				try {
					t.join(5000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		state = new State(System.getProperty("stub.server.seed", SEED));
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		servers.add(https);
		servers.add(HttpServer.create(new InetSocketAddress(lo, 80), 0));
		servers.add(HttpServer.create(new InetSocketAddress(lo, 8080), 0));
		for (HttpServer s : servers) {
			s.createContext("/", Server::serve);
			s.start();
		}
		final CountDownLatch never = new CountDownLatch(1);
		keeper = new Thread(() -> {
			try {
				never.await();
			} catch (InterruptedException e) {
				stop();
			}
		}, KEEPER);
		keeper.setDaemon(true);
		keeper.start();
		System.out.println("[stub-server] listening on 443 (https), 80, 8080");
	}

	/** The running stand-in's state (null before start). */
	public static synchronized State state() {
		return state;
	}

	static synchronized void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.toLowerCase().endsWith("requesthandler.ashx")) {
				send(ex, 200, "application/json; charset=utf-8", answer(readBody(ex)));
			} else if (ToolsActions.PATHS.contains(path)) {
				send(ex, 200, "application/json; charset=utf-8", ToolsActions.serve(ex, path));
			} else if (path.startsWith(PayGateway.PATH)) {
				PayGateway.serve(ex);
			} else if ("GET".equals(ex.getRequestMethod())) {
				get(ex, path);
			} else {
				send(ex, 405, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The reply to one "key=JSON" body; the JSON may come raw or URL-encoded. */
	static byte[] answer(String body) throws IOException {
		String text = body.startsWith("key=") ? body.substring(4) : body;
		JSONObject req;
		try {
			req = JSON.parseObject(text);
		} catch (RuntimeException e) {
			req = JSON.parseObject(URLDecoder.decode(text, "UTF-8"));
		}
		String name = req.containsKey("Controller") ? req.getString("Controller") + "/" + req.getString("Action")
				: req.getString("Action");
		Handler h = HANDLERS.get(name);
		Object reply;
		State st = state();
		synchronized (st) {
			reply = h == null ? Handler.fail(req, "未知的请求: " + name) : h.handle(req, st);
		}
		String out = reply instanceof String ? (String) reply
				: JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue,
						SerializerFeature.DisableCircularReferenceDetect);
		System.out.println("[stub-server] " + name + " -> "
				+ (reply instanceof JSONObject ? ((JSONObject) reply).getString("Result") : "text"));
		return out.getBytes(StandardCharsets.UTF_8);
	}

	/** Pages and images named in the seed, and the update file. */
	private static void get(HttpExchange ex, String path) throws IOException {
		State st = state();
		JSONObject page;
		String colour;
		String update;
		synchronized (st) {
			page = st.seed.getJSONObject("Pages").getJSONObject(path);
			colour = st.seed.getJSONObject("Images").getString(path);
			update = URI.create(st.seed.getJSONObject("Update").getString("Url")).getPath();
		}
		if (page != null) {
			String t = page.getString("Title");
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head>"
					+ "<body><h1>" + t + "</h1><p>" + page.getString("Body") + "</p></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		} else if (colour != null) {
			send(ex, 200, "image/png", png(Integer.parseInt(colour, 16)));
		} else if (path.equals(update)) {
			send(ex, 200, "application/vnd.android.package-archive", updateFile());
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A solid 480x200 picture in one colour. */
	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[480];
		Arrays.fill(row, rgb);
		for (int y = 0; y < 200; y++) {
			img.setRGB(0, y, 480, 1, row, 0, 480);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update download: a zip (as an apk is) naming the release it stands for. */
	private static byte[] updateFile() throws IOException {
		JSONObject v = State.latestVersion();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(String.valueOf(v == null ? "" : v.getString("Name")).getBytes(StandardCharsets.UTF_8));
		zip.close();
		return bytes.toByteArray();
	}

	private static String readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
