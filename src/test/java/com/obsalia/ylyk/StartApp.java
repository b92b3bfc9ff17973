package com.obsalia.ylyk;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.main.MainActivityTest;
import com.obsalia.ylyk.testutil.AppTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: plays the host's part for the app. Robolectric stands for Android, the
 * server stand-in (stubs/) for the backend; MainActivity is launched as on a first run, the intro
 * is tapped through, and what Home shows is printed.
 */
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1); // Home's banner timer keeps the JVM alive
	}

	/** Runs inside Robolectric's Android. */
	@RunWith(RobolectricTestRunner.class)
	public static class Host extends AppTest {
		@Test
		public void start() {
			MainActivity main = MainActivityTest.startThroughIntro().get();
			System.out.println("---- Home (after the four-page intro) ----");
			print(main.findViewById(android.R.id.content), main);
		}

		/** The texts, labelled images and the banner that are shown, one a line. */
		private static void print(View v, MainActivity main) {
			if (!v.isShown()) {
				return;
			}
			if (v instanceof ViewPager) {
				Bitmap banner = MainActivityTest.bannerShown(main);
				System.out.printf("banner: %dx%d picture from the server, colour #%06X%n", banner.getWidth(),
						banner.getHeight(), banner.getPixel(1, 1) & 0xFFFFFF);
			} else if (v instanceof TextView) {
				System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
			} else if (v instanceof ImageView && v.getContentDescription() != null) {
				System.out.println("tab: " + v.getContentDescription());
			}
			for (int i = 0; v instanceof ViewGroup && !(v instanceof ViewPager) && i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), main);
			}
		}
	}
}
