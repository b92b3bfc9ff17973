/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry here): display() shows the
 * config's loading drawable, fetches the image URL over HTTP(S) on a background thread, decodes
 * it and sets it on the ImageView on the main thread; an empty URL or a failed load shows the
 * config's load-failed drawable. When a view is given a new URL before an older one arrives,
 * the older image is dropped.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final int TIMEOUT_MS = 15000;

	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(ImageView view, String uri) {
		display(view, uri, new BitmapDisplayConfig());
	}

	public void display(final ImageView view, final String uri, final BitmapDisplayConfig config) {
		wanted.put(view, uri);
		if (uri == null || uri.length() == 0) {
			if (config.getLoadFailedDrawable() != null) {
				view.setImageDrawable(config.getLoadFailedDrawable());
			}
			return;
		}
		if (config.getLoadingDrawable() != null) {
			view.setImageDrawable(config.getLoadingDrawable());
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(uri);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (!uri.equals(wanted.get(view))) {
							return;
						}
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
						} else if (config.getLoadFailedDrawable() != null) {
							view.setImageDrawable(config.getLoadFailedDrawable());
						}
					}
				});
			}
		}, "BitmapUtils");
		t.setDaemon(true);
		t.start();
	}

	private static Bitmap fetch(String uri) {
		InputStream in = null;
		try {
			URLConnection conn = new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) conn).getResponseCode();
				if (code < 200 || code >= 300) {
					return null;
				}
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}
}
