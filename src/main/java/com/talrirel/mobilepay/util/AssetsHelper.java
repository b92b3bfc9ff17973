package com.talrirel.mobilepay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the payment module's images and settings from the app's assets.
 */
public class AssetsHelper {

	/**
	 * Decodes an image file in assets.
	 * @return the bitmap, or null when the file is missing or not an image
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Reads one value from an Android-style string file in assets:
	 * {@code <resources><string name="key">value</string></resources>}.
	 * @return the text of the string named key, or null when the file or the key is missing
	 */
	public static String getStringFromAssetsFile(Context context, String fileName, String key) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
						&& key.equals(parser.getAttributeValue(null, "name"))) {
					return parser.nextText();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
		return null;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
