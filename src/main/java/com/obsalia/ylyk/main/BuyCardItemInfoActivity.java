/*
 * Shows one fuel card product's details and lets the user add it to the shopping cart. The product
 * key from the launching Intent is sent to the service. On a "Details" reply with Result "0", the
 * text fields are filled, the monthly purchase limit is parsed, and three image URLs are loaded on
 * the shared executor into ImageViews that MyPagerAdapter pages through. addShoppingCart sends a
 * ShoppingCart Add request built from iid and provinceId, taken from the same Intent, plus the
 * account data held in AppGlobal. fillContentView must run before doOnCreate, because the request
 * uses infoUrl and the reply writes into the views that fillContentView looks up.
 */
package com.obsalia.ylyk.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.ImageTask;
import com.obsalia.ylyk.utils.ImageTask.Callback;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购卡详情页面
 * 
 */
public class BuyCardItemInfoActivity extends BaseActivity {
	/**
	 * These are looked up in fillContentView and filled by a successful details reply; the text of
	 * txtLimitOfMonth is then read back to get the limit.
	 */
	private TextView txtName, txtNumber, txtOilName, txtProvince, txtPeriod,
		txtAmountOfOil, txtPrice, txtDiscount, txtTotalDiscount, txtAmount,
		txtCoupon, txtLimitOfMonth;
	private AppGlobal appGlobal;
	private String imgUrl;
	/**
	 * Three worker threads, so the three carousel images below can all load at the same time. They
	 * are shut down with the screen.
	 */
	private ExecutorService et = Executors.newFixedThreadPool(3);
	private ViewPager viewPager;
	/**
	 * These are the three carousel pages in order. The list is built only inside a successful
	 * details reply, and the pager adapter is attached only after that.
	 */
	private List<ImageView> views;
	private ImageView imageView, imageView1, imageView2;
	
	/**
	 * Product id for the cart request. It is 0 when the Intent has no "iid" extra, because the
	 * field's own starting value is passed as the fallback.
	 */
	private int iid;
	private String infoUrl;
	/**
	 * Stays the empty string when the Intent has no provinceId extra, so the cart request then
	 * sends an empty Province.
	 */
	private String provinceId = ""; // 省份id

	/**
	 * Parsed from the details reply and logged; nothing else in this class reads it.
	 */
	private float limitofMonth; // 限购数量
	@Override
	public void init() {
		setTitle("产品详情");
		setTab(0);
		
	}
	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(
                R.layout.ui_activity_new_buy_card_info, null);
		layContent.addView(view);
		//添加内容
		txtName = (TextView) findViewById(R.id.name);
		txtNumber = (TextView) findViewById(R.id.number);
		txtOilName = (TextView) findViewById(R.id.oilName);
		txtProvince = (TextView) findViewById(R.id.province);
		txtPeriod = (TextView) findViewById(R.id.period);
		txtAmountOfOil = (TextView) findViewById(R.id.amountOfOil);
		txtPrice = (TextView) findViewById(R.id.price);
		txtDiscount = (TextView) findViewById(R.id.discount);
		txtTotalDiscount = (TextView) findViewById(R.id.totalDiscount);
		txtAmount = (TextView) findViewById(R.id.amount);
		txtCoupon = (TextView) findViewById(R.id.coupon);
		txtLimitOfMonth = (TextView) findViewById(R.id.limitOfMonth);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// infoUrl is sent unchanged as the key= body of the details request. iid and provinceId
		// are used only later, by addShoppingCart.
		infoUrl = this.getIntent().getStringExtra("info");
		iid = this.getIntent().getIntExtra("iid", iid);
		// get() followed by String.valueOf accepts the extra whatever type it was stored as; for
		// example, an Integer 11 becomes "11".
		if (getIntent().hasExtra("provinceId")) provinceId = String.valueOf(getIntent().getExtras().get("provinceId"));
		Log.i("info", "provinceId++++详情++++" + provinceId);
	}
	@Override
	public void doOnCreate() {
		// The progress dialog is closed at the start of process for every reply, including a null
		// one.
		DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
		Log.i("info","--------------------------------------马上开始请求数据");
		appGlobal = (AppGlobal) this.getApplicationContext();
		Log.i("zzzinfo", "parameter:" + infoUrl);
		// The request starts only at execute below. process treats a null response as a failed
		// request.
		InvokeHttpsService httpsService = new InvokeHttpsService(
				BuyCardItemInfoActivity.this, "https://api.fuelcard.example/requesthandler.ashx", "key=" + infoUrl,
				new IProcessServiceReturn() {

					@Override
					public void process(String response) {
						DialogUtils.closeProgressDialog();
						if (response == null) {
							Toast.makeText(BuyCardItemInfoActivity.this,
									"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
						} else {
							try {
								JSONObject json = new JSONObject(response);
								// Action, Data and Result must all be present; a missing key
								// throws JSONException and ends in the error toast of the catch.
								// Data is read before Action is checked, so even a reply that is
								// not "Details" needs it.
								String sAction = json.getString("Action");
								JSONObject obj1 = json.getJSONObject("Data");
								
								if (sAction.equals("Details")) {
									if ("0".equals(json.getString("Result"))) {
										txtName.setText(TPublic.getJsonText(obj1, "Name"));
										txtNumber.setText(TPublic.getJsonText(obj1, "Number"));
										txtOilName.setText(TPublic.getJsonText(obj1, "OilName"));
										txtProvince.setText(TPublic.getJsonText(obj1, "Province"));
										txtPeriod.setText(TPublic.getJsonText(obj1, "Period"));
										txtAmountOfOil.setText(TPublic.getJsonText(obj1, "AmountOfOil"));
										txtPrice.setText(TPublic.getJsonText(obj1, "Price"));
										txtDiscount.setText(TPublic.getJsonText(obj1, "Discount"));
										txtTotalDiscount.setText(TPublic.getJsonText(obj1, "TotalDiscount"));
										txtAmount.setText(TPublic.getJsonText(obj1,"Amount"));
										txtCoupon.setText(TPublic.getJsonText(obj1, "Coupon"));
										txtLimitOfMonth.setText(TPublic.getJsonText(obj1, "LimitOfMonth"));
										// LimitOfMonth must parse as a number. For example, "5"
										// gives 5.0; an empty one goes to the catch below.
										limitofMonth = Float.valueOf((String) txtLimitOfMonth.getText()); 	// 限购张数
										Log.i("info", " limitofMonth=======" + limitofMonth);
										
										//加载图片
										JSONArray arr = obj1.getJSONArray("Images");
										// Only the first three entries are used. With fewer than
										// three, get throws JSONException and the carousel is not
										// built, although the text fields are already filled; any
										// further entries are ignored.
										String imgUrl = (String)arr.get(0);
										String imgUrl1 = (String)arr.get(1);
										String imgUrl2 = (String)arr.get(2);
										
										views = new ArrayList<ImageView>();
										
										Log.i("info", "imgUrl+++++" + imgUrl);
										imageView = new ImageView(
												BuyCardItemInfoActivity.this);
										// Each image loads on et, and when the bitmap arrives the
										// callback sets it on its view, which the pager may
										// already be showing. isCancelled always returns false
										// here.
										new ImageTask(new ImageTask.Callback(){
											@Override
											public void response(String url,
													Bitmap result) {
												if (imageView != null) {
													imageView.setImageBitmap(result);
													imageView.setScaleType(ScaleType.CENTER_CROP);
												}
											}
											@Override
											public boolean isCancelled(
													String url) {
												return false;
											}
										}).executeOnExecutor(et, imgUrl);
										// The order of the add calls fixes the page order: imgUrl
										// is page 0, imgUrl1 page 1 and imgUrl2 page 2.
										views.add(imageView);
										
										imageView1 = new ImageView(
												BuyCardItemInfoActivity.this);
										new ImageTask(new Callback() {
											@Override
											public void response(String url,
													Bitmap result) {
												if (imageView1 != null) {
													imageView1.setImageBitmap(result);
													imageView1.setScaleType(ScaleType.CENTER_CROP);
												}
											}
											@Override
											public boolean isCancelled(
													String url) {
												return false;
											}
										}).executeOnExecutor(et, imgUrl1);
										views.add(imageView1);
										
										imageView2 = new ImageView(
												BuyCardItemInfoActivity.this);
										new ImageTask(new Callback() {
											@Override
											public void response(String url,
													Bitmap result) {
												if (imageView2 != null) {
													imageView2.setImageBitmap(result);
													imageView2.setScaleType(ScaleType.CENTER_CROP);
												}
											}
											@Override
											public boolean isCancelled(
													String url) {
												return false;
											}
										}).executeOnExecutor(et, imgUrl2);
										views.add(imageView2);
										
										// The adapter is attached only once views holds all three
										// ImageViews, because getCount and instantiateItem read
										// views directly.
										viewPager.setAdapter(new MyPagerAdapter());
										viewPager.setOnPageChangeListener(new MyListener());
										Log.i("info", "--------------------------------------" + txtName.getText().toString());
									} else {
										// A Details reply whose Result is not "0" shows the
										// server's Message instead.
										Toast.makeText(
												BuyCardItemInfoActivity.this,
												TPublic.getJsonText(json,
														"Message"),
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(
											BuyCardItemInfoActivity.this,
											"返回数据非法", Toast.LENGTH_LONG).show();
								}
							} catch (JSONException | NumberFormatException e) {
								// A NumberFormatException from the limit parse also lands here,
								// after the text fields have been filled, so the carousel is then
								// not built.
								System.out.println(response);
								Toast.makeText(BuyCardItemInfoActivity.this,
										"系统异常，请重试" + e.getMessage(),
										Toast.LENGTH_LONG).show();

							}
						}
					}

				});

		httpsService.execute();
	}

	@Override
	protected void onDestroy() {
		// Stops the pool from accepting new image tasks; shutdown does not interrupt tasks that
		// are already running.
		et.shutdown();
		super.onDestroy();
	}

	/**
	 * 滑动监听
	 *
	 */
	class MyListener implements OnPageChangeListener{

		/**
		 * All three callbacks are empty, so changing pages triggers nothing.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {	
		}
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
		}
	}
	/**
	 * 显示轮番图
	 *
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Three once attached, because views is filled with three ImageViews before setAdapter
			// is called.
			return views.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == obj;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView is reused whenever a page comes back; destroyItem removes it from
			// the container, so it can be added again.
			container.addView(views.get(position));
			return views.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(views.get(position));
		}
	}
	
	
	// 执行添加购物车
	public void addShoppingCart(View view) {
		
		// Without a login, the user is sent to NewLoginActivity and no request is made; nothing
		// retries the add afterwards.
		if (TPublic.isUnlogined(this)) {
			Toast.makeText(this, "您还没有登录，请先登录！", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, NewLoginActivity.class)); //跳转到登录界面
			
		}else {
			
			DialogUtils.showProgressDialog(BuyCardItemInfoActivity.this,"正在加入购物车，请稍候...");
		    Log.i("info","--------------------------------------马上开始加入购物车啦！!!!");
		    appGlobal = (AppGlobal)this.getApplicationContext();
		    // The body is hand-built JSON. Number is fixed at "1", so each call adds one card. For
		    // example, iid 42 and provinceId "11" give ..."ProductId":"42","Province":"11",...
		    String paramter="{\"Controller\":\"ShoppingCart\",\"Action\":\"Add\",\"Account\":\""+appGlobal.getAccountId() +"\",\"CustomerId\":\""+appGlobal.getCustomerId()+"\",\"ProductId\":\""+ iid +
		    		        "\",\"Province\":\""+ provinceId + "\",\"Number\":\"1\",\"Token\":\""+appGlobal.getToken()+"\"}";
		    Log.i("info","(还未下载)https://api.fuelcard.example/requesthandler.ashx");
		    		    
		    // The service gets the application context, while the toasts and the dialog in the
		    // callback use this activity.
		    InvokeHttpsService httpsService = new InvokeHttpsService(
		  	  		getApplicationContext(), "https://api.fuelcard.example/requesthandler.ashx", "key=" + paramter,
		  	  		new IProcessServiceReturn() {
		  	 
		  			@Override
		  			public void process(String result) {
		  				DialogUtils.closeProgressDialog();
		  	   	 	  	if ( result == null) {
		  	   	 	  		Toast.makeText(BuyCardItemInfoActivity.this,"请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
		  	   	 	  	} else{
		  	   	 	  		try {
		  	   	 	  			Log.i("info","查询https://api.fuelcard.example/requesthandler.ashx");
		  	   	 	  				JSONObject json = new JSONObject(result);
		  	   	 	  				// Action must be "Add". The Result and Message reads below
		  	   	 	  				// throw JSONException when those keys are missing, which ends
		  	   	 	  				// in the catch.
		  	   	 	  				if (json.getString("Action").equals("Add"))   {
		  	   	 	  					if ("0".equals(json.getString("Result")))  {
		  	                                Toast.makeText(BuyCardItemInfoActivity.this, "您的商品已加入购物车", Toast.LENGTH_SHORT).show();
		 
		  	                                // The positive button opens ShoppingCartActivity and
		  	                                // leaves this page on the back stack; the negative
		  	                                // button finishes this page.
		  	                                new AlertDialog.Builder(BuyCardItemInfoActivity.this).setTitle("温馨提示：")
		  	                          	       .setMessage("您的商品已加入购物车")
		  	                          	       .setPositiveButton("去结算", new DialogInterface.OnClickListener() {// 去结算，跳转到购物车页面
		  	                          		       public void onClick(DialogInterface dialog, int which) {
		  	                          		       Intent intent  = new Intent(BuyCardItemInfoActivity.this, ShoppingCartActivity.class);
		  	                          		       BuyCardItemInfoActivity.this.startActivity(intent);
		  	                          		 
		  	                          		       }
		  	                          	       })
		  	                          	       .setNegativeButton("再看看", new DialogInterface.OnClickListener() {  // 关闭当前页面
		  	                                     public void onClick(DialogInterface dialog,int which) {
		  	                                 	    BuyCardItemInfoActivity.this.finish();
		  	                                     } 
		  	                                   }).show();
		  	                          	 
		  	    	                          } else if (json.getString("Message").equals("无效的Token")) {
			    	                                Toast.makeText(BuyCardItemInfoActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show(); //弹出提示
			    	                                appGlobal.setToken(""); // 清空Token的值
			    	                                
			    	                      	        // 转到对话登陆画面
			    	                      	        Intent intent  = new Intent(BuyCardItemInfoActivity.this, NewLoginActivity.class);
	    	                                        BuyCardItemInfoActivity.this.startActivity(intent);
  
			    	                          } else {                             // 显示提交失败信息
	  		  	    		                    Toast.makeText(BuyCardItemInfoActivity.this, json.getString("Message"), Toast.LENGTH_SHORT).show();
	  		  	    		                    
			    	                          }
		  	 
		  	    	                    } else {
		  	    		                    Toast.makeText(BuyCardItemInfoActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
	    		                        }
		  	    		 
		  	    		                } catch (JSONException e) {
		  	    		 	                   System.out.println(result);
		  	    		 	                   Toast.makeText(BuyCardItemInfoActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
		  	    		
		  		                        }
		  	    	                   
		  	                        }
		  
		  	                     }
		  	     
		  	     	        }
	  				 );	       	 
	    
	                   httpsService.execute();
		    
		}
			
	}

}
