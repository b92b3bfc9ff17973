/*
 * Shows a live back-camera preview, lets the user tap it to autofocus, captures one photo, shows
 * it for review, and returns it to the caller as PNG bytes. On create, initview opens the camera,
 * builds a CameraPreview over it and adds it to the photo layout. The first press of OK takes a
 * picture, and jpegCallback decodes, shrinks and rotates it, shows it in place of the preview and
 * swaps OK for OKcale. OKcale hands the bitmap to the handler, which sets the result and finishes.
 * The camera is released in onStop and onDestroy and reopened with a new preview in onRestart.
 */
package info.solravo.uploadfiledemo.http;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.receipt.CameraPreview;
import com.obsalia.ylyk.receipt.CameraUtil;
import com.obsalia.ylyk.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;

public class OCR_Photo extends Activity implements Camera.PreviewCallback,View.OnClickListener{

	private CameraPreview mPreview = null;
	private Camera mCamera = null;
	private Bitmap bitmap = null;
	/**
	 * Chooses what the OK button does: restart the preview when true, take a picture when false.
	 */
	private boolean isTaken = false;//是否已经拍下一张照片
	LinearLayout ll;
	ImageView photo_imageview;
	/**
	 * Passed to setResult as the result code, so callers see 1 rather than RESULT_OK.
	 */
	public static final int  CAPTURE_PHOTO = 1;
	public static final int GALLARY_PHOTO = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		//去除标题栏
		setContentView(R.layout.ocr_photo);

		initview();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Does nothing if onStop already released the camera, because releaseCamera sets mCamera
		// to null.
		releaseCamera();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Free the camera while in the background so other apps can open it.
		releaseCamera();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop left mCamera null, so this opens a fresh camera, and the old preview is swapped
		// for one bound to it.
		mCamera = getCamera();
		ll.removeView(mPreview);
		mPreview = new CameraPreview(this, mCamera, this);
		mPreview.setZOrderOnTop(false);
		mPreview.setOnTouchListener(preViewOnTouchListener);
		ll.addView(mPreview);
	}

	//打开相机并设置显示方向
	private Camera getCamera() {
		// Reuses an open camera; on an open failure the activity finishes and null is returned.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				e.printStackTrace();
				finish();
				Log.e("Error", e.getMessage());
				return null;
			}
			CameraUtil.setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
		}
		return mCamera;
	}

	private void initview(){
		((Button)findViewById(R.id.OK)).setOnClickListener(this);
		((Button)findViewById(R.id.cancel)).setOnClickListener(this);
		((Button)findViewById(R.id.OKcale)).setOnClickListener(this);
		photo_imageview = (ImageView)findViewById(R.id.photo_imageview);

		if (mCamera == null) {
			mCamera = getCamera();
		}
		mPreview = new CameraPreview(this, mCamera, this);
		mPreview.setZOrderOnTop(false);
		mPreview.setOnTouchListener(preViewOnTouchListener);

		ll = (LinearLayout) findViewById(R.id.photo);

		/******这句非常重要，把预览添加到目标布局中*********/
		ll.addView(mPreview);
	}

	// release the camera for other applications
	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared before stopping the preview so no frame arrives for a camera
			// that is being released.
			mCamera.setPreviewCallback(null);
			//关闭预览并释放资源
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}
	View.OnTouchListener preViewOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("xxx", "onTouch");

			try {
				// autoFocus can throw when the preview is not running, so the error is only
				// logged; returning false leaves the touch unconsumed.
				mCamera.autoFocus(afcb);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	};

	Camera.AutoFocusCallback afcb = new Camera.AutoFocusCallback(){
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Log.i("xxx", "onAutoFocus = " + success);
		}
	};
	@Override
	public void onPreviewFrame(byte[] arg0, Camera arg1) {
	}
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Camera.Parameters ps = camera.getParameters();
			// Only JPEG output is handled; for other formats nothing changes and isTaken stays
			// false.
			if (ps.getPictureFormat() == PixelFormat.JPEG) {

				bitmap= BitmapFactory.decodeByteArray(data, 0, data.length);
				bitmap = BitmapUtils.compBitmap(bitmap);	//先把图片压缩

				// Display orientation affects only the preview, not the JPEG bytes, so the picture
				// is turned 90 degrees here.
				bitmap = BitmapUtils.rotateBitmap(bitmap, 90);
				Log.e("xxx",bitmap.getWidth()+"#"+bitmap.getHeight());
				isTaken = true;
				photo_imageview.setImageBitmap(bitmap);
				photo_imageview.setVisibility(View.VISIBLE);
				// INVISIBLE hides the preview but keeps its space in the layout.
				ll.setVisibility(View.INVISIBLE);

				mCamera.stopPreview();
				Toast.makeText(OCR_Photo.this,"请确认照片是否清晰，能够看清楚油品与金额方可上传，否则将影响审批\n" +
						"按确定上传，按取消返回重新拍照",Toast.LENGTH_LONG).show();
				((Button)findViewById(R.id.OK)).setVisibility(View.GONE);
				((Button)findViewById(R.id.OKcale)).setVisibility(View.VISIBLE);
			}
		}

	};





	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

			case R.id.cancel:

				finish();
				break;
			case R.id.OK:
				// Discards the reviewed photo and resumes the live preview for another shot.
				if(isTaken){
					mCamera.startPreview();
					isTaken = false;
					bitmap = null;

				}else{
					try {
						if (mPreview.isSafeToTakePicture()){
							mCamera.takePicture(null, null, jpegCallback);
						}
					} catch (RuntimeException e) {

						e.printStackTrace();
					}

				}

				break;
			case R.id.OKcale:
				// The PNG encoding and result are handled by the handler on the main thread, where
				// it was created.
				handler.sendEmptyMessage(0);
				break;
		}
	}

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			ByteArrayOutputStream baos=new  ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 is ignored; the caller reads the bytes
			// under the extra key "bitmap".
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bitmapByte =baos.toByteArray();
			intent.putExtra("bitmap", bitmapByte);
			OCR_Photo.this.setResult(CAPTURE_PHOTO, intent);
			finish();
		}
	};
}
