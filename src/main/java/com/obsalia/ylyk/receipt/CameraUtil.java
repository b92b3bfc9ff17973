/*
 * Chooses a preview size and a preview rotation for the receipt camera. getOptimalPreviewSize
 * keeps sizes whose width-to-height ratio is within 0.1 of the surface's ratio and takes the one
 * whose height is nearest the surface's short side. setCameraDisplayOrientation adds the screen
 * rotation to the sensor's mounting angle.
 */
package com.obsalia.ylyk.receipt;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

/**
 * Camera helpers for the in-app receipt camera: the preview size that best fits the surface, and
 * the display orientation that matches the screen's rotation.
 */
public class CameraUtil {

	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// The long side is divided by the short side, so portrait and landscape surfaces give the
		// same target, and max(1, ...) avoids dividing by zero.
		double targetRatio = (double) Math.max(w, h) / Math.max(1, Math.min(w, h));
		int targetHeight = Math.min(w, h);
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > 0.1) {
				continue;
			}
			// Example: for a 1280x720 surface, sizes 1920x1080 and 1280x720 both fit the 1.78
			// ratio, with height gaps of 360 and 0, so 1280x720 wins.
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}
		// No size matched the ratio, so this takes the nearest height whatever its shape.
		if (optimalSize == null) {
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera example: orientation 270 with rotation 90 gives (360 - 0) % 360 = 0.
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
}
