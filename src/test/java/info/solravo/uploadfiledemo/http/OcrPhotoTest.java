package info.solravo.uploadfiledemo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.receipt.CameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;

/** The in-app camera: preview on its surface, take a picture, hand it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OcrPhotoTest.DeviceSurface.class, OcrPhotoTest.DeviceCamera.class})
public class OcrPhotoTest {

	/** A surface view whose holder has a surface, as on a device once the window is shown. */
	@Implements(SurfaceView.class)
	public static class DeviceSurface extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface();

			@Override
			public Surface getSurface() {
				return surface;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/** A back camera whose shot is a real 1280x960 JPEG. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		@RealObject
		private Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap shot = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	@Test
	public void previewTakeAndReturnThePicture() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera device = Camera.open();
		Camera.Parameters p = device.getParameters();
		shadowOf(p).addSupportedPreviewSize(640, 480);
		shadowOf(p).addSupportedPreviewSize(1280, 720);
		p.setPictureFormat(ImageFormat.JPEG);
		device.release();

		OCR_Photo camera = Robolectric.buildActivity(OCR_Photo.class).setup().get();
		CameraPreview preview = (CameraPreview) ((LinearLayout) camera.findViewById(R.id.photo)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder surface = ((DeviceSurface) shadowOf(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : surface.getCallbacks()) {
			c.surfaceCreated(surface);
		}
		surface.emitSurfaceChanged(0, 1080, 1440);
		assertFalse("the camera closed", camera.isFinishing());
		assertTrue(preview.isSafeToTakePicture());

		camera.findViewById(R.id.OK).performClick();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.OKcale).getVisibility());
		camera.findViewById(R.id.OKcale).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isFinishing());
		assertEquals(OCR_Photo.CAPTURE_PHOTO, shadowOf(camera).getResultCode());
		byte[] png = shadowOf(camera).getResultIntent().getByteArrayExtra("bitmap");
		Bitmap back2 = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(480, back2.getWidth()); // 640x480 after compBitmap, then turned 90°
		assertEquals(640, back2.getHeight());
	}
}
