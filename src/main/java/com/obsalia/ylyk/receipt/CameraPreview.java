/*
 * A SurfaceView that shows an existing camera's preview and passes frames to a caller-supplied
 * preview callback. When the surface is created, it attaches the display and starts the preview.
 * On each surface change it stops the preview, fixes a 640x480 picture size and takes a preview
 * size from CameraUtil for the new width and height. It then restarts the preview.
 * safeToTakePicture is false while the preview is stopped and turns true only after that restart
 * succeeds. A RuntimeException from the camera in either callback finishes the host activity.
 */
package com.obsalia.ylyk.receipt;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final String TAG = "CameraPreview";
	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Activity ctx = null;
	private Camera.PreviewCallback callBack;
	private boolean safeToTakePicture = false;

	public CameraPreview(Activity context, Camera camera,
			Camera.PreviewCallback callBack) {
		super(context);
		ctx = context;

		mCamera = camera;

		mHolder = getHolder();
		mHolder.addCallback(this);

		// Push buffers are requested only below API 11. From API 11 the surface type is set
		// automatically and this call is deprecated.
		if (Build.VERSION.SDK_INT < 11) {
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		this.callBack = callBack;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// With no camera, the surface stays empty and no preview is started.
			if (mCamera == null) {
				return;
			}
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "set preview display failed");
		}catch (RuntimeException e) {
			e.printStackTrace();
			ctx.finish();
			return;
		}

		mCamera.setPreviewCallback(callBack);

		try {
			mCamera.reconnect();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			mCamera.reconnect();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surfaceDestroyed");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.
		Log.e(TAG, "surfaceChanged=" + w + "#" + h);
		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			mCamera.stopPreview();
			// The flag stays false from here until startPreview succeeds further down.
			safeToTakePicture = false;
		}catch (RuntimeException e){
			e.printStackTrace();
			ctx.finish();
			return;
		}

		// start preview with new settings
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.set("orientation", "portrait");
		parameters.setPictureSize(640, 480);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		// The returned size is dereferenced directly, so CameraUtil must return a non-null size
		// for this list.
		Camera.Size optimalSize = CameraUtil.getOptimalPreviewSize(sizes,
				w, h);

		Log.i(TAG, "optimalSize=" + optimalSize.width + "#"
				+ optimalSize.height);
		Log.i(TAG, "setPreviewSize=" + w + "#" + h);
		parameters.setPreviewSize(optimalSize.width, optimalSize.height);
		// Parameters are applied while the preview is stopped.
		mCamera.setParameters(parameters);

		// 设置回调
		mCamera.setPreviewCallback(callBack);
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			safeToTakePicture = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isSafeToTakePicture() {
		return safeToTakePicture;
	}

	public void setSafeToTakePicture(boolean safeToTakePicture) {
		this.safeToTakePicture = safeToTakePicture;
	}

}
