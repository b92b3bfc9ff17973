/*
 * Shows an order created by GetOilActivity: it reads order fields from string extras, fills the
 * text views and draws the order id as a CODE_128 barcode and a QR code at full brightness. init
 * must run before fillContentView because the view text comes from the fields it sets. doOnCreate
 * then renders the images, and the back key records tabId in AppGlobal before closing.
 */
package com.obsalia.ylyk.getoil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.QrcodeGenerator;

public class ScanToPayCodeActivity extends BaseActivity{	
	private ImageView iv_order_barcode,iv_order_qrcode;
	private TextView txtOrder,txtUserName,txtOilType,txtSettlePrice,txtMoney,txtCreatedTime,txtNeedSettleAmount,txtLimitAmount;
	private TextView txtSettleAmount,txtSettleMoney,txtToPayStation;
	/**
	 * All hold the preformatted strings passed in as extras; nothing here recalculates them.
	 */
	private String  oiltype="",money="",orderid,username="",createtime="",balance="",price="",limitation="";
	private String amountdeducted = "",amountsettled="",moneysettled="";

	
	@Override
	public void init() {
		setTitle("星河石化二维码加油订单");
		setTab(0);

		// getExtras() returns null when the intent has no extras, so this screen needs to be
		// started with them. The keys match those set in GetOilActivity.
		orderid=this.getIntent().getExtras().getString("orderid");
		oiltype=this.getIntent().getExtras().getString("oiltype");
		money=this.getIntent().getExtras().getString("money");
		username=this.getIntent().getExtras().getString("username");
		createtime=this.getIntent().getExtras().getString("createtime");
		balance=this.getIntent().getExtras().getString("balance");
		price=this.getIntent().getExtras().getString("price");
		limitation=this.getIntent().getExtras().getString("limitation");
		amountdeducted=this.getIntent().getExtras().getString("amountdeducted");
		amountsettled=this.getIntent().getExtras().getString("amountsettled");
		moneysettled=this.getIntent().getExtras().getString("moneysettled");

		// Full brightness so a scanner can read the codes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL; 
		getWindow().setAttributes(lp);
	}
	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(R.layout.ui_activity_scan_to_pay_code_content, null);
		layContent.addView(view);

		iv_order_barcode = (ImageView)view.findViewById(R.id.iv_order_barcode);
		iv_order_qrcode = (ImageView)view.findViewById(R.id.iv_order_qrcode);
		txtOrder = (TextView)view.findViewById(R.id.txtOrder);
		txtOrder.setText(orderid);
		txtUserName = (TextView)view.findViewById(R.id.txtUserName);
		txtUserName.setText(username);
		txtOilType= (TextView)view.findViewById(R.id.txtOilType);
		txtOilType.setText(oiltype);
		txtSettlePrice = (TextView)view.findViewById(R.id.txtSettlePrice);
		txtSettlePrice.setText(price);
		txtMoney=(TextView)view.findViewById(R.id.txtMoney);
		txtMoney.setText(money);
		txtCreatedTime = (TextView)view.findViewById(R.id.txtCreatedTime);
		txtCreatedTime.setText(createtime);
		txtNeedSettleAmount = (TextView)view.findViewById(R.id.txtNeedSettleAmount);
		// The amountdeducted extra goes to txtNeedSettleAmount, and the balance extra goes to
		// txtToPayStation below.
		txtNeedSettleAmount.setText(amountdeducted);
		txtLimitAmount = (TextView)view.findViewById(R.id.txtLimitAmount);
		txtLimitAmount.setText(limitation);
		txtSettleAmount = (TextView)view.findViewById(R.id.txtSettleAmount);
		txtSettleAmount.setText(amountsettled);
		txtSettleMoney = (TextView)view.findViewById(R.id.txtSettleMoney);
		txtSettleMoney.setText(moneysettled);
		txtToPayStation = (TextView)view.findViewById(R.id.txtToPayStation);
		txtToPayStation.setText(balance);
		try{
			// A positive balance is shown in red and zero or negative in black; for example
			// "12.50" gives red and "0.00" gives black.
			float b = Float.parseFloat(balance);
			if(b>0)txtToPayStation.setTextColor(0xffff0000);
			else txtToPayStation.setTextColor(0xff000000);
		}
		catch(Exception e){
			// Text that can't be parsed, or a null balance, is also shown in red.
			txtToPayStation.setTextColor(0xffff0000);
		}
	}
	@Override
	public void doOnCreate() {
		try {
			// Both codes encode orderid. A WriterException is only printed, which leaves the
			// remaining image unset.
			Bitmap barCodeBitmap = CreateBarCode(orderid);
			iv_order_barcode.setImageBitmap(barCodeBitmap);
			Bitmap qrCodeBitmap = QrcodeGenerator.createQRCode(orderid, 400);
			iv_order_qrcode.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Builds a bitmap from a CODE_128 matrix requested at 500 by 200; the actual size is read back
	 * from the matrix.
	 */
	public Bitmap CreateBarCode(String content) throws WriterException {
		/*生成条形码图片的具体步骤*/
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.CODE_128, 500, 200);
		int width  = matrix.getWidth();
		int height = matrix.getHeight();
		//此处存放每一个像素点的颜色值 
		int []a = new int[width*height];
		// Outer loop is rows and inner is columns; matrix.get takes column then row, and index =
		// row*width + column. Unset pixels stay 0, which is transparent.
		for(int x = 0;x < height;x++)//外循环按行遍历
		{
			for(int y = 0;y < width;y++)
			{
				if (matrix.get(y, x)) {
					a[x*width + y] = Color.BLACK;
				}

			}
		}
		//利用得到的每个像素点的a数组，来设置bitmap的像素值
		Bitmap bitmap = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back saves tabId to AppGlobal and finishes; other keys return false without calling
			// super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AppGlobal appGlobal = (AppGlobal) getApplicationContext();
				appGlobal.setTabId(tabId);
				finish();

				return super.onKeyDown(keyCode, event);
			}	
		return false;
	}
}
