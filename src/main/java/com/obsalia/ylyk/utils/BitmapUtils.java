/*
 * Bitmap helpers that load resources in RGB_565, shrink photos to fit 800x480, rotate bitmaps and
 * turn a bitmap into a JPEG byte stream for upload.
 */
package com.obsalia.ylyk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/* 图片工具：省内存地读取资源图片、压缩、旋转和转换 */
public class BitmapUtils {

	/* 以 RGB_565 读取资源图片，比默认的 ARGB_8888 少占一半内存 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			// The finally block closes the resource stream whether decoding returns or throws.
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Drawable getDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/* 把照片缩小到 800x480 以内（保持比例），小图原样返回 */
	public static Bitmap compBitmap(Bitmap image) {
		int w = image.getWidth();
		int h = image.getHeight();
		// The long side is fitted to 800 and the short side to 480, and the tighter factor is
		// used. Example: 3264x2448 gives min(0.245, 0.196) = 0.196, so 640x480. A 640x480 image
		// gives scale 1 and comes back unchanged.
		float scale = Math.min(800f / Math.max(w, h), 480f / Math.min(w, h));
		if (scale >= 1f) {
			return image;
		}
		// max(1, ...) keeps a very thin image at least one pixel on each side.
		return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/* JPEG 编码后作为上传用的输入流 */
	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// This encodes at quality 100 and full size, and the whole JPEG is held in memory as a
		// byte array.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
