/*
 * Shows up to six bank rows from the order's bank list, lets the user pick one, and passes the
 * choice on to InputPhoneNum by writing it into the OrderInfo held by AppManager. onCreate builds
 * the layout, hides every row, gets the bank list (cached in OrderInfo or fetched from the
 * server), then fills and wires the rows. A five-minute countdown, restarted in each onResume,
 * clears the ok flag when it ends. After that, any row or "more banks" click opens PayOvertime
 * instead of going on. Back and the close button both ask for confirmation before the whole flow
 * exits.
 */
package com.talrirel.mobilepay.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutChoseBank;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.util.HttpUtil;
import com.talrirel.mobilepay.util.IdxComparator;
import com.talrirel.mobilepay.vo.BankInfo;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChoseBank extends Activity {
	private Button btn_chosemorebank, btn_close;
	private TextView tv_tip, tv_title, tv_bank0, tv_bank1, tv_bank2, tv_bank3, tv_bank4, tv_bank5;
	private ImageView img_bank0, img_bank1, img_bank2, img_bank3, img_bank4, img_bank5;
	/**
	 * Slot arrays indexed alike: tvs[i] and imgs[i] form one row, and row i shows banklist entry
	 * i.
	 */
	private TextView[] tvs;
	private ImageView[] imgs;
	/**
	 * banklist holds only the entries marked for display, in IdxComparator order, and backs the
	 * visible rows; _banklist is the unfiltered list from the order or the server.
	 */
	private ArrayList<BankInfo> banklist = new ArrayList<BankInfo>();
	private ArrayList<BankInfo> _banklist = new ArrayList<BankInfo>();
	private LinearLayout topbanks;
	private OrderInfo orderInfo;
	private Bitmap bitmap;
	private BitmapDrawable bitmapdrawable;
	private MyCount mc;
	/**
	 * True from onResume until the countdown finishes; each click handler checks it before moving
	 * on.
	 */
	private boolean ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because addActivity requests a window feature and
		// Android only accepts that before content is added.
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		// Disk and network use on this thread is only logged, while the VM policy kills the
		// process when a leaked SQLite object is detected.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork() 
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog()
				.penaltyDeath().build());
		LayoutChoseBank lcb = new LayoutChoseBank(this);
		this.setContentView(lcb);
		// The same OrderInfo object is edited in place below and then stored back in AppManager
		// for later screens.
		orderInfo = AppManager.getInstance().getOrderInfo();
		
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "activity_normal.jpg");
		bitmapdrawable = new BitmapDrawable(bitmap);
		lcb.setBackgroundDrawable(bitmapdrawable);
		
		btn_chosemorebank = lcb.getMoreBank();
		btn_close = lcb.getExit();
		
		tv_title = lcb.getTitle();
		tv_tip = lcb.getTip();
		topbanks = lcb.getTopbanks();
		tv_bank0 = lcb.getTopBank0();
		tv_bank1 = lcb.getTopBank1();
		tv_bank2 = lcb.getTopBank2();
		tv_bank3 = lcb.getTopBank3();
		tv_bank4 = lcb.getTopBank4();
		tv_bank5 = lcb.getTopBank5();
		img_bank0 = lcb.getTopImg0();
		img_bank1 = lcb.getTopImg1();
		img_bank2 = lcb.getTopImg2();
		img_bank3 = lcb.getTopImg3();
		img_bank4 = lcb.getTopImg4();
		img_bank5 = lcb.getTopImg5();
		
		tvs = new TextView[6];
		tvs[0] = tv_bank0;
		tvs[1] = tv_bank1;
		tvs[2] = tv_bank2;
		tvs[3] = tv_bank3;
		tvs[4] = tv_bank4;
		tvs[5] = tv_bank5;
		
		imgs = new ImageView[6];
		imgs[0] = img_bank0;
		imgs[1] = img_bank1;
		imgs[2] = img_bank2;
		imgs[3] = img_bank3;
		imgs[4] = img_bank4;
		imgs[5] = img_bank5;
		
		// Order matters: all rows are hidden first so that getTopBanks makes visible only as many
		// rows as there are banks, and the views must be fetched from the layout before any of
		// these run.
		this.setBackground();
		this.setTextView();
		this.setImageView();
		this.getTopBanks();
		this.setButton();
	}
	
	private void setBackground() {
		this.bitmap = AssetsHelper.getImageFromAssetsFile(this, "btn_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		btn_close.setBackgroundDrawable(bitmapdrawable);
		
		this.bitmap = AssetsHelper.getImageFromAssetsFile(this, "title.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		tv_title.setBackgroundDrawable(bitmapdrawable);
		
		this.bitmap = AssetsHelper.getImageFromAssetsFile(this, "tip.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		tv_tip.setBackgroundDrawable(bitmapdrawable);
		
		this.bitmap = AssetsHelper.getImageFromAssetsFile(this, "dialog_bg.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		topbanks.setBackgroundDrawable(bitmapdrawable);
		
		// One drawable instance is shared as the frame behind all six bank images.
		this.bitmap = AssetsHelper.getImageFromAssetsFile(this, "bank.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		img_bank0.setBackgroundDrawable(bitmapdrawable);
		img_bank1.setBackgroundDrawable(bitmapdrawable);
		img_bank2.setBackgroundDrawable(bitmapdrawable);
		img_bank3.setBackgroundDrawable(bitmapdrawable);
		img_bank4.setBackgroundDrawable(bitmapdrawable);
		img_bank5.setBackgroundDrawable(bitmapdrawable);
		
		this.bitmap = AssetsHelper.getImageFromAssetsFile(this, "btn_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		btn_chosemorebank.setBackgroundDrawable(bitmapdrawable);
	}
	
	private void setTextView() {
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setVisibility(View.INVISIBLE);
		}
	}
	
	private void setImageView() {
		for (int i = 0; i < tvs.length; i++) {
			imgs[i].setVisibility(View.INVISIBLE);
		}
	}
	
	private void getTopBanks() {
		// A list already cached in the order is reused, so only the first visit sends a request;
		// the fetched list is stored back into the order for later visits.
		if (orderInfo.getBanklist() != null && orderInfo.getBanklist().size() > 0) {
			_banklist = orderInfo.getBanklist();
		} else {
			if (HttpUtil.isNetConnected(this)) {
				ArrayList<NameValuePair> requestinfo = new ArrayList<NameValuePair>();
				requestinfo.add(new BasicNameValuePair("service", "get_gopay_banks"));
				requestinfo.add(new BasicNameValuePair("version", orderInfo.getVersion()));
				requestinfo.add(new BasicNameValuePair("charset", "utf8"));
				requestinfo.add(new BasicNameValuePair("mer_id", orderInfo.getMer_id()));
				requestinfo.add(new BasicNameValuePair("resp_format", "json"));
				_banklist = new ArrayList<BankInfo>();
				_banklist = HttpUtil.getBankList(HttpUtil.PostRequest(requestinfo, this));
				
				orderInfo.setBanklist(_banklist);
				AppManager.getInstance().setOrderInfo(orderInfo);
			} else {
				// the timer is only started in onResume, so it may not exist yet
				if (mc != null) {
					mc.cancel();
				}
				// Without a network the screen hands over to PayOvertime and finishes. The code
				// below still runs with the initial empty _banklist, so no row becomes visible.
				Intent i = new Intent(this, PayOvertime.class);
				i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				this.finish();
			}
		}
		
		// Only entries whose display value is exactly "1" are kept; any other value, or null,
		// drops the bank.
		for (int i = 0; i < _banklist.size(); i++) {
			if ("1".equals(_banklist.get(i).getDisplay())) {
				banklist.add(_banklist.get(i));
			}
		}
		Collections.sort(banklist, new IdxComparator());
		this.setTopBanks();
	}
	
	private void setTopBanks() {
		// One shared drawable for every row that is not the order's current bank.
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "banklist_simple.9.png");
		bitmapdrawable = new BitmapDrawable(bitmap);
		// With eight displayable banks, the first six after sorting fill all slots; with three,
		// only slots 0 to 2 are shown and slots 3 to 5 stay hidden.
		if (banklist.size() >= 6) {
			for (int i = 0; i < 6; i++) {
				tvs[i].setVisibility(View.VISIBLE);
				imgs[i].setVisibility(View.VISIBLE);
				tvs[i].setText(banklist.get(i).getName() + "(信用卡)");
				// A row whose name equals the bank already in the order is drawn as selected, so
				// returning to this screen shows the earlier choice.
				if (!orderInfo.getBankInfo().getName().equals(banklist.get(i).getName())) {
					tvs[i].setBackgroundDrawable(bitmapdrawable);
					tvs[i].setPadding(dip2px(this, 40), 0, 0, 0);
				} else {
					bitmap = AssetsHelper.getImageFromAssetsFile(this, "banklist_select.9.png");
					tvs[i].setBackgroundDrawable(new BitmapDrawable(bitmap));
					tvs[i].setPadding(dip2px(this, 40), 0, 0, 0);
				}
			}
			
			for (int x = 0; x < 6; x++) {
				// Every listener scans all six slots on a click: the clicked row becomes selected
				// and the others get the plain background back.
				tvs[x].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ok) {
							mc.cancel();
							for (int x = 0; x < tvs.length; x++) {
								if (v == tvs[x]) {
									bitmap = AssetsHelper.getImageFromAssetsFile(ChoseBank.this, "banklist_select.9.png");
									bitmapdrawable = new BitmapDrawable(bitmap);
									v.setBackgroundDrawable(bitmapdrawable);
									v.setPadding(dip2px(ChoseBank.this, 40), 0, 0, 0);
									
									// The chosen bank's name and code are copied into the order's
									// existing bank info rather than a new object.
									orderInfo.getBankInfo().setName(banklist.get(x).getName());
									orderInfo.getBankInfo().setCode(banklist.get(x).getCode());
									AppManager.getInstance().setOrderInfo(orderInfo);
									
									Intent i = new Intent(ChoseBank.this, InputPhoneNum.class);
									startActivity(i);
								} else {
									bitmap = AssetsHelper.getImageFromAssetsFile(ChoseBank.this, "banklist_simple.9.png");
									bitmapdrawable = new BitmapDrawable(bitmap);
									tvs[x].setBackgroundDrawable(bitmapdrawable);
									tvs[x].setPadding(dip2px(ChoseBank.this, 40), 0, 0, 0);
								}
							}
						} else {
							// The five minutes have run out, so the choice is dropped and
							// PayOvertime takes over; single-top reuses that activity if it is
							// already on top.
							mc.cancel();
							Intent i = new Intent(ChoseBank.this, PayOvertime.class);
							i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(i);
							ChoseBank.this.finish();
						}
					}
				});
			}
		} else {
			// Only the first banklist.size() slots are filled and get listeners; the rest keep the
			// hidden state from setTextView and setImageView.
			for (int i = 0; i < banklist.size(); i++) {
				tvs[i].setVisibility(View.VISIBLE);
				imgs[i].setVisibility(View.VISIBLE);
				tvs[i].setText(banklist.get(i).getName() + "(信用卡)");
				
				if (!orderInfo.getBankInfo().getName().equals(banklist.get(i).getName())) {
					tvs[i].setBackgroundDrawable(bitmapdrawable);
					tvs[i].setPadding(dip2px(this, 40), 0, 0, 0);
				} else {
					bitmap = AssetsHelper.getImageFromAssetsFile(this, "banklist_select.9.png");
					tvs[i].setBackgroundDrawable(new BitmapDrawable(bitmap));
					tvs[i].setPadding(dip2px(this, 40), 0, 0, 0);
				}
			}
			
			for (int x = 0; x < banklist.size(); x++) {
				tvs[x].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ok) {
							mc.cancel();
							// The scan covers all six slots, but banklist.get(x) runs only for the
							// clicked row, and only rows with x below banklist.size() have a
							// listener.
							for (int x = 0; x < tvs.length; x++) {
								if (v == tvs[x]) {
									bitmap = AssetsHelper.getImageFromAssetsFile(ChoseBank.this, "banklist_select.9.png");
									bitmapdrawable = new BitmapDrawable(bitmap);
									v.setBackgroundDrawable(bitmapdrawable);
									v.setPadding(dip2px(ChoseBank.this, 40), 0, 0, 0);
									
									orderInfo.getBankInfo().setName(banklist.get(x).getName());
									orderInfo.getBankInfo().setCode(banklist.get(x).getCode());
									AppManager.getInstance().setOrderInfo(orderInfo);
									
									Intent i = new Intent(ChoseBank.this, InputPhoneNum.class);
									startActivity(i);
								} else {
									bitmap = AssetsHelper.getImageFromAssetsFile(ChoseBank.this, "banklist_simple.9.png");
									bitmapdrawable = new BitmapDrawable(bitmap);
									tvs[x].setBackgroundDrawable(bitmapdrawable);
									tvs[x].setPadding(dip2px(ChoseBank.this, 40), 0, 0, 0);
								}
							}
						} else {
							mc.cancel();
							Intent i = new Intent(ChoseBank.this, PayOvertime.class);
							i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(i);
							ChoseBank.this.finish();
						}
					}
				});
			}
		}
	}
	
	private void setButton() {
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmExit();
			}
		});
		btn_close.setOnTouchListener(new ButtonTouchListener());
		
		btn_chosemorebank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so repeated taps cannot start MoreBanks more than once; onResume
				// enables it again when the user comes back.
				btn_chosemorebank.setEnabled(false);
				if (ok) {
					mc.cancel();
					Intent i = new Intent(ChoseBank.this, MoreBanks.class);
					startActivity(i);
				} else {
					mc.cancel();
					Intent i = new Intent(ChoseBank.this, PayOvertime.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					ChoseBank.this.finish();
				}
			}
		});
		btn_chosemorebank.setOnTouchListener(new ButtonTouchListener());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is shown and the key is consumed: the screen stays until the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 ConfirmExit();
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void ConfirmExit() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("确认退出支付");
		ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// The countdown is stopped first so its onFinish cannot fire after the flow is
				// torn down; exit then starts the order's notify class, if one is set.
				mc.cancel();
				 AppManager.getInstance().exit(ChoseBank.this, AppManager.getInstance().getOrderInfo().getNotify_classname());
			}
		});
		// Cancel only closes the dialog and leaves the timer running.
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen opens a new window: ok is reset and any old countdown is
		// cancelled before a fresh one starts, so only one timer is live.
		ok = true;
		if (mc != null) {
			mc.cancel();
		}
		// 5 * 60000 = 300000 ms, or five minutes, ticking once per second.
		mc = new MyCount(5 * 60000, 1000);
		mc.start();
		btn_chosemorebank.setEnabled(true);
	}
	
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			ok = false;
		}

		/**
		 * Ticks are ignored; only the end of the countdown matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
		
	}
	
	class ButtonTouchListener implements View.OnTouchListener {	 
        public boolean onTouch(View v, MotionEvent event) {  
            if (event.getAction() == MotionEvent.ACTION_DOWN) {  
            	bitmap = AssetsHelper.getImageFromAssetsFile(ChoseBank.this, "btn_pressed.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap);
                v.setBackgroundDrawable(bitmapdrawable);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {  
            	bitmap = AssetsHelper.getImageFromAssetsFile(ChoseBank.this, "btn_simple.9.png");
				bitmapdrawable = new BitmapDrawable(bitmap);
                v.setBackgroundDrawable(bitmapdrawable);
            }  
            
            // Returning false leaves the event unconsumed, so the button's click listener still
            // fires after the pressed and normal images are swapped.
            return false;  
        }  
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}
	
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density
		// 1.5, 40 dp gives 40 * 1.5 + 0.5 = 60.5, which becomes 60 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
