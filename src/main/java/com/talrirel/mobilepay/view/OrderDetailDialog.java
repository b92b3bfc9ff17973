/*
 * Shows one order's goods name, amount, merchant time and merchant name in a title-less dialog
 * that its own button closes. createDialog keeps the layout and the dialog in static fields.
 * setMessage reads the static layout to fill the views and hook the close button, so createDialog
 * must run first.
 */
package com.talrirel.mobilepay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutOrderDetailDialog;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.math.BigDecimal;

public class OrderDetailDialog extends Dialog {

	/**
	 * Static and shared by every instance, so the latest createDialog decides which layout
	 * setMessage fills.
	 */
	private static LayoutOrderDetailDialog lodd;
	private TextView goodsname;
	private TextView amount;
	private TextView mer_datetime;
	private TextView mer_name;
	private Button btn_closedialog;

	public OrderDetailDialog(Context context) {
		super(context);
		this.context = context ;
	}
	
	private static OrderDetailDialog orderDetailDialog = null;
	
	private Context context;
	
	public static OrderDetailDialog createDialog(Context context) {
		lodd = new LayoutOrderDetailDialog(context);
		orderDetailDialog = new OrderDetailDialog(context);
		// 隐藏标题栏显示
		orderDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		orderDetailDialog.setContentView(lodd);
		// 外部点击取消,false表示点击对话框外部不可取消弹出框
		orderDetailDialog.setCanceledOnTouchOutside(false);
		return orderDetailDialog;
	}

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (orderDetailDialog == null) {
            return;
        }

    }
	
	public OrderDetailDialog setMessage(OrderInfo oi){
		goodsname = lodd.getGoodsName();
		amount = lodd.getAmount();
		mer_datetime = lodd.getMerDatetime();
		mer_name = lodd.getMerName();
		btn_closedialog = lodd.getButton();
		
		goodsname.setText(oi.getGoods_name());
		String money = oi.getAmount();
		// setScale(2) is called with no rounding mode, so "12.5" shows as "12.50元" but an amount
		// such as "1.005" throws ArithmeticException. A non-numeric string already fails in the
		// BigDecimal constructor with NumberFormatException.
		BigDecimal bd = new BigDecimal(money);
		amount.setText(bd.setScale(2)+"元");
		// Splits the first twelve characters into year, month, day, hour and minute:
		// "123456789012" becomes "1234.56.78 90:12". A shorter string throws
		// StringIndexOutOfBoundsException.
		String dataTime = oi.getMer_datetime().substring(0, 4)+"."
						+ oi.getMer_datetime().substring(4, 6)+"."
						+ oi.getMer_datetime().substring(6, 8)+" "
						+ oi.getMer_datetime().substring(8, 10)+":"
						+ oi.getMer_datetime().substring(10, 12);
		mer_datetime.setText(dataTime);
		mer_name.setText(oi.getMer_name());
		btn_closedialog.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Closes only on finger release, not on the initial press.
				if(event.getAction() == MotionEvent.ACTION_UP){
					dismiss();
				}
				return false;
			}
		});
		
		return orderDetailDialog;
	}
}
