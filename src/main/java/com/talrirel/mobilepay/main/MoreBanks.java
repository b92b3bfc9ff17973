/*
 * Shows the order's bank list sorted by PinyinComparator, with an index bar and a search box that
 * filters the list by name, and records the chosen bank in the shared order before moving on to
 * phone-number entry. onCreate builds the layout, fetches its views and sets asset backgrounds,
 * then loads, sorts and binds the banks. Each text change rebinds the list to a filtered copy and
 * swaps in a click handler that indexes that copy. A five-minute countdown, restarted in every
 * onResume, clears the ok flag when it ends; after that, any tap opens PayOvertime and finishes
 * this screen.
 */
package com.talrirel.mobilepay.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrirel.mobilepay.ui.LayoutMoreBanks;
import com.talrirel.mobilepay.util.AssetsHelper;
import com.talrirel.mobilepay.util.PinyinComparator;
import com.talrirel.mobilepay.view.BanksListAdapter;
import com.talrirel.mobilepay.view.IndexBar;
import com.talrirel.mobilepay.vo.BankInfo;
import com.talrirel.mobilepay.vo.OrderInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 更多银行页面
 */
public class MoreBanks extends Activity {

	/**
	 * True while the current countdown runs; onResume sets it and MyCount.onFinish clears it, and
	 * it decides whether a tap selects a bank or ends in timeout.
	 */
	private boolean ok;
	/**
	 * Countdown started in onResume; the click handlers cancel it before leaving.
	 */
	private MyCount mc;

	private RelativeLayout searchBar;
	private EditText etSearch;
	private ImageView img_search;
	private TextView tv_tip1;
	private TextView tv_tip2;
	private TextView DialogText;
	private ListView banksListView;
	private IndexBar indexBar;

	private OrderInfo orderInfo;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Pans the window so the focused search field stays visible when the keyboard opens,
		// rather than resizing the layout.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AppManager.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);

		// The thread policy logs disk and network access on the main thread; the VM policy kills
		// the process when a SQLite object leaks.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

		LayoutMoreBanks lmb = new LayoutMoreBanks(this);
		setContentView(lmb);
		// The bank list comes from this order and the choice is written back to it, so AppManager
		// must already hold an order.
		orderInfo = AppManager.getInstance().getOrderInfo();
		etSearch = lmb.getEtsearch();
		banksListView = lmb.getBankList();
		indexBar = lmb.getIndexBar();
		DialogText = lmb.getShow();
		tv_tip1 = lmb.getTitle();
		tv_tip2 = lmb.getTip();
		searchBar = lmb.getSearchBar();
		img_search = lmb.getImg();
		// The backgrounds need the views fetched above, and banks must be loaded before
		// setBankList sorts and binds them.
		setBackground();
		getBanks();
		setBankList();
		setIndexBar();
		setSearchBar();
	}

	private void setBackground() {

		// Each load overwrites the bitmap field; the views keep only the drawables that wrap each
		// bitmap.
		bitmap = AssetsHelper.getImageFromAssetsFile(this, "title_red.9.png");
		BitmapDrawable bd_bt_bg_title = new BitmapDrawable(bitmap);
		tv_tip1.setBackgroundDrawable(bd_bt_bg_title);

		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"searchbar_bg.9.png");
		BitmapDrawable bd_bt_bg_searchbar = new BitmapDrawable(bitmap);
		searchBar.setBackgroundDrawable(bd_bt_bg_searchbar);

		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"searchbar_edit.9.png");
		BitmapDrawable bd_bt_edit_searchbar = new BitmapDrawable(bitmap);
		etSearch.setBackgroundDrawable(bd_bt_edit_searchbar);

		bitmap = AssetsHelper.getImageFromAssetsFile(this,
				"searchbar_icon.png");
		BitmapDrawable bd_bt_img_search = new BitmapDrawable(bitmap);
		img_search.setBackgroundDrawable(bd_bt_img_search);

		// The second tip reuses the title drawable instead of loading the image again.
		tv_tip2.setBackgroundDrawable(bd_bt_bg_title);

		bitmap = AssetsHelper.getImageFromAssetsFile(this, "show_toast.9.png");
		BitmapDrawable bd_bt_tvPosition = new BitmapDrawable(bitmap);
		DialogText.setBackgroundDrawable(bd_bt_tvPosition);

	}

	/**
	 * 设置搜索框
	 */
	private void setSearchBar() {

		TextWatcher tw = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			public void afterTextChanged(Editable s) {
				
				/**
				 * 1.获取输入框中的string
				 * 2.根据string查询出相关的bankInfo
				 */
				String key = etSearch.getText().toString();
				// The field is replaced, not cleared, so the click handler below reads the list
				// bound by the latest keystroke.
				searchResult = getSearchResult(key);
				BanksListAdapter adapter = new BanksListAdapter(
						MoreBanks.this, searchResult);
				banksListView.setCacheColorHint(android.R.color.white);
				banksListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// The handler from setBankList indexes banks, so it is replaced here; a tap at
				// position 0 now picks searchResult.get(0), not the first bank overall.
				banksListView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (ok) {
							mc.cancel();
							
							BankInfo bankinfo = searchResult.get(position);
							// Only the name and code are copied into the order's existing
							// BankInfo; InputPhoneNum starts without finishing this screen, so
							// returning here runs onResume again.
							orderInfo.getBankInfo()
									.setName(bankinfo.getName());
							orderInfo.getBankInfo().setCode(bankinfo.getCode());
							AppManager.getInstance().setOrderInfo(orderInfo);
							Intent i = new Intent(MoreBanks.this,
									InputPhoneNum.class);
							startActivity(i);
						} else {
							mc.cancel();
							Intent i = new Intent(MoreBanks.this,
									PayOvertime.class);
							startActivity(i);
							finish();
						}
					}
				});

			}
		};
		etSearch.addTextChangedListener(tw);

	}

	/**
	 * 设置indexBar
	 */
	private void setIndexBar() {
		// The index bar gets the overlay text view for its letter and the list it scrolls.
		indexBar.setTextView(DialogText);
		indexBar.setListView(banksListView);
	}

	/**
	 * 获取banks
	 */
	private void getBanks() {
		// Replaces the empty initial list with the order's list, which setBankList then sorts in
		// place.
		banks = orderInfo.getBanklist();
		
	}

	/**
	 * Results of the latest search; the search click handler resolves positions against this list.
	 */
	private ArrayList<BankInfo> searchResult = new ArrayList<BankInfo>();

	/**
	 * 获取相关搜索结果
	 */
	private ArrayList<BankInfo> getSearchResult(String key) {
		// The linear scan keeps the order of banks, so results stay pinyin-ordered.
		ArrayList<BankInfo> result = new ArrayList<BankInfo>();
		
		for (int i = 0; i < banks.size(); i++) {
			if (banks.get(i).getName().contains(key)) {
				result.add(banks.get(i));
			}
		}
		
		return result;
	}

	private ArrayList<BankInfo> banks = new ArrayList<BankInfo>();

	/**
	 * 设置bankList
	 */
	private void setBankList() {

		// Sorting happens before any search, so every filtered result inherits this order.
		Collections.sort(banks, new PinyinComparator());
		BanksListAdapter adapter = new BanksListAdapter(this, banks);
		banksListView.setAdapter(adapter);
		banksListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Once the countdown has finished, a tap goes to PayOvertime and finishes this
				// screen instead of selecting a bank.
				if (ok) {
					mc.cancel();
					BankInfo bankinfo = banks.get(position);
					orderInfo.getBankInfo().setName(bankinfo.getName());
					orderInfo.getBankInfo().setCode(bankinfo.getCode());
					AppManager.getInstance().setOrderInfo(orderInfo);
					Intent i = new Intent(MoreBanks.this, InputPhoneNum.class);
					startActivity(i);
				} else {
					Intent i = new Intent(MoreBanks.this, PayOvertime.class);
					startActivity(i);
					finish();
				}
			}
		});

	}
	
	@Override
	protected void onResume() {
		ok = true;
		if (mc != null) {
			mc.cancel();
		}
		// 300000 ms is five minutes, ticking each second; cancelling the earlier timer first means
		// each return here grants a fresh five minutes with one timer running.
		mc = new MyCount(300000L, 1000L);
		mc.start();
		super.onResume();
	}

	/**
	 * 倒计时类
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
			// Only flips the flag; the timeout screen appears on the next tap, not when time runs
			// out.
			ok = false;
		}

		/**
		 * Ticks are unused; only the end of the countdown matters.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			
		}
	}
	
}
