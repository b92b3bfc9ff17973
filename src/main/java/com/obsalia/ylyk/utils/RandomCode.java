/*
 * Draws a four-character code at random positions in dark colours on a 200x80 light-grey bitmap
 * and crosses it with four lines. The single shared instance remembers the code it drew last, so
 * getCode must be read after createBitmap, and each new image replaces the previous code.
 */
package com.obsalia.ylyk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/* 本地图片验证码：createBitmap 画出随机的4位码，getCode 返回最近一次画出的码 */
public class RandomCode {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 200;
	private static final int HEIGHT = 80;
	private static final int FONT_SIZE = 50;
	private static final int LINE_COUNT = 4;

	private static RandomCode instance;
	private Random random = new Random();
	private String code = "";

	public static synchronized RandomCode getInstance() {
		if (instance == null) {
			instance = new RandomCode();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(235, 235, 235));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			// Cells are 200 / 5 = 40 wide, so the first character lands at x 20 to 39 and the
			// fourth at 140 to 159, leaving room at the right edge.
			int x = step / 2 + i * step + random.nextInt(step / 2);
			// The baseline falls between 50 and 79, inside the 80-pixel height.
			int y = FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	// 深色，保证在浅色底上看得清
	private int randomColor() {
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
