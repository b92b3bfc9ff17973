/*
 * Downloads one image on a background thread and decodes it. On the main thread, the result goes
 * to the callback unless the callback reports that URL as cancelled, and the result is null if the
 * download or the decode failed.
 */
package com.obsalia.ylyk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/* 后台下载一张图片（AUtils.download），完成后交给回调 */
public class ImageTask extends AsyncTask<String, Void, Bitmap> {
	private Callback callback;
	private String url;

	public interface Callback {
		void response(String url, Bitmap result);

		boolean isCancelled(String url);
	}

	public ImageTask(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Kept in a field so onPostExecute can pass the same URL back.
		url = params[0];
		byte[] data = AUtils.download(url, callback);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (callback != null && !callback.isCancelled(url)) {
			callback.response(url, result);
		}
	}
}
