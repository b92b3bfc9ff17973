/*
 * Fetches a customer payment code from the server when the screen is created and shows it as a
 * CODE_128 barcode, a QR code and plain text, with the screen at full brightness. init sets
 * brightness, fillContentView binds the image views and appGlobal, and doOnCreate sends the
 * CreateCode request using appGlobal. On a successful reply, the Data string is stored in dat and
 * MakeQrCode renders both images from it. An invalid-token reply clears the token stored in
 * AppGlobal.
 */
package com.obsalia.ylyk.getoil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.QrcodeGenerator;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import org.json.JSONException;
import org.json.JSONObject;

public class NewGetOilActivity extends BaseActivity{
	private ImageView iv_order_barcode,iv_order_qrcode;
	private AppGlobal appGlobal;
	/**
	 * Code text from the last successful reply; MakeQrCode reads it, so it must be set first.
	 */
	private String dat;
	private TextView txtQrcode;
	private TextView txtValidity;
	@Override
	public void init() {
		setTitle("二维码加油");
		setTab(0);
		
		// Full brightness for as long as this window is shown, so scanners can read the codes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL; 
		getWindow().setAttributes(lp);
	}
	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(R.layout.ui_activity_scan_to_pay_code2_content, null);
		layContent.addView(view);

		appGlobal = (AppGlobal) getApplicationContext();

		iv_order_barcode = (ImageView)view.findViewById(R.id.iv_order_barcode);
		iv_order_qrcode = (ImageView)view.findViewById(R.id.iv_order_qrcode);
	}
	@Override
	public void doOnCreate() {
		// Looked up on the activity rather than the inflated view; they resolve once
		// fillContentView has added the layout.
		txtQrcode = (TextView)findViewById(R.id.Qrcode);
		txtValidity = (TextView)findViewById(R.id.validity);
		
		DialogUtils.showProgressDialog(this, "正在提交...");
		// Relies on appGlobal being set in fillContentView before this runs. Account, CustomerId
		// and Token are placed in the JSON body.
		String paramter = "{\"Controller\":\"QRCode\",\"Action\":\"CreateCode\",\"Account\":"
				+ "\"" + appGlobal.getAccountId() + "\"" + ","+"\"CustomerId\":"+"\""+appGlobal.getCustomerId()+"\","+ "\"Token\":" + "\"" + appGlobal.getToken() + "\"" + "}";
		// 参数中含有Token，日志只记录地址
		String urlString = "https://app.oilapp.example/requesthandler.ashx";
		Log.e("二维码加油", urlString);
		// The JSON goes in a key form field; process() closes the progress dialog first on every
		// path.
		InvokeHttpsService httpsService = new InvokeHttpsService(NewGetOilActivity.this,"https://app.oilapp.example/requesthandler.ashx" ,
				"key="+paramter, new IProcessServiceReturn() {
			@Override
			public void process(String data) {
				DialogUtils.closeProgressDialog();
				if (data == null){
					Toast.makeText(NewGetOilActivity.this, "提交失败，可尝试重新操作", Toast.LENGTH_LONG).show();
				}
				else
				{
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data);
						String sAction = jsonObject.getString("Action");
						if(sAction.equals("CreateCode"))
						{
							if("0".equals(jsonObject.getString("Result")))
							{						
								// Stored before MakeQrCode because that method reads the field
								// rather than taking a parameter.
								dat = jsonObject.getString("Data");
									Log.i("info", "Data二维码"+dat);	
												
									Toast.makeText(NewGetOilActivity.this, "二维码正在生成，请耐心等待！", Toast.LENGTH_LONG).show();
									MakeQrCode();
									txtQrcode.setText(dat.toString());
									txtValidity.setText("有效期为5分钟");
							}

							else if(jsonObject.getString("Message").equals("无效的Token"))
							{
								Toast.makeText(NewGetOilActivity.this,"登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
			            		// Clears the stored token and prompts the user to log in again.
			            		appGlobal.setToken("");
							}
							else 
							{
								Toast.makeText(NewGetOilActivity.this, jsonObject.getString("Message"),
										Toast.LENGTH_LONG).show();
							}
						}
						else 
						{
							Toast.makeText(NewGetOilActivity.this, "返回数据非法",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						// Also reached when Action, Result, Data or Message is missing from the
						// reply.
						System.out.println(data);
						Toast.makeText(NewGetOilActivity.this,
								"系统异常，请重试！", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		httpsService.execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AppGlobal appGlobal = (AppGlobal) getApplicationContext();
				appGlobal.setTabId(tabId);
				finish();

				return super.onKeyDown(keyCode, event);
			}	
		return false;
	}
	/**
	 * Both images encode the same dat text. A WriterException from either step is only printed,
	 * which leaves the remaining image unset.
	 */
	public void MakeQrCode() {
		try {
			Bitmap barCodeBitmap = CreateBarCode(dat);
			iv_order_barcode.setImageBitmap(barCodeBitmap);
			// 400 is passed to QrcodeGenerator as the size.
			Bitmap qrCodeBitmap = QrcodeGenerator.createQRCode(dat, 400);
			iv_order_qrcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
	public Bitmap CreateBarCode(String content) throws WriterException {
		/*生成条形码图片的具体步骤*/
		BitMatrix matrix = new MultiFormatWriter().encode(content,BarcodeFormat.CODE_128, 500, 200);
		// Size is read back from the matrix rather than assumed to be 500 by 200.
		int width  = matrix.getWidth();
		int height = matrix.getHeight();
		// Row-major pixel buffer; unset entries stay 0, which is fully transparent in ARGB_8888.
		int []a = new int[width*height];//此处存放每一个像素点的颜色值 
		// x walks rows and y walks columns, so matrix.get takes column then row. With width 500,
		// row 2, column 3 lands at index 1003.
		for(int x = 0;x < height;x++) {//外循环按行遍历
			for(int y = 0;y < width;y++) {
				if (matrix.get(y, x)) {
					a[x*width + y] = Color.BLACK;
					}
				}
			}
		  //利用得到的每个像素点的a数组，来设置bitmap的像素值
		  Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		  /**
		   * int[] pixels,int offset,int stride, int x, int y,int width, int height
		   * 
		   * pixels:每一个像素点的颜色数组,像素点在此数组中按照ARGB的格式排列,是一个数组，长度为width*height.
		   * offset:第一个像素点的索引(亦即pixels数组的初始位置)
		   * stride:行间像素点的步长,正常为图片的宽度.
		   * **/
		  bitmap.setPixels(a, 0, width, 0, 0, width, height);
		  return bitmap;
		}
}
