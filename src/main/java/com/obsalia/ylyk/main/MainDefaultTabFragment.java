/*
 * Builds the home tab: a five-page image carousel that loops and auto-advances, plus a grid of
 * shortcut buttons. onCreateView sends two HTTPS requests. The first stores service URLs in the
 * shared AppGlobal. The second fills the banners list and the carousel images. A Timer thread
 * posts messages to a main-thread Handler that advances the ViewPager, while MyTouchListener
 * pauses it through the volatile isContinue flag. MyPageChangeListener wraps the two mirror pages
 * back onto the three real ones and keeps currentPosition and the dot row in step. Banner clicks
 * read currentPosition to choose a banner, and onDestroyView stops the timer loop.
 */
package com.obsalia.ylyk.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.ToolActivity;
import com.obsalia.ylyk.buycard.NewBuyCardActivity;
import com.obsalia.ylyk.buycard.NewBuyCardActivity2;
import com.obsalia.ylyk.getoil.NewGetOilActivity;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.Banner;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.TNetworkState;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.global.WebViewActivity;
import com.obsalia.ylyk.normalbusiness.BusinessQueryActivity;
import com.obsalia.ylyk.normalbusiness.NewBindBankCardBusinessActivity;
import com.obsalia.ylyk.normalbusiness.NewBindSettlementActivity;
import com.obsalia.ylyk.receipt.NewUploadReceiptActivity;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainDefaultTabFragment extends Fragment implements View.OnClickListener{
	private Context context;
	/**
	 * Written on the main thread by MyTouchListener and read by the timer thread's loop, hence
	 * volatile; false pauses auto-advance.
	 */
	private volatile boolean isContinue = true;
	View view;
	public static final int BINDFROM = 100;
   /**
    * Application-wide object holding the service URLs filled in by the GetData request and the
    * card list the button gates read.
    */
   private AppGlobal appGlobal;
   
   
   /**
    * Caches the application object early; onCreateView assigns it again before use.
    */
   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  //得到的是一个应用程序级别的唯一实例，整个程序的上下文资源
        appGlobal = (AppGlobal)getActivity().getApplicationContext();
	}
   
   
	private ViewPager mViewPager;
	private List<View> mViews;
	private Handler mHandler;
	/**
	 * ViewPager index of the page on screen. It starts at 1, the first real page, because page 0
	 * is a mirror of the last real page. onClick maps values 1 to 3 to banners 0 to 2.
	 */
	private int currentPosition = 1;// 记录默认的位置
	/**
	 * Volatile so the timer thread sees onDestroyView set it to null, which is how its loop ends.
	 */
	private volatile Timer timer;
	/*
	 * dots
	 */
	private ImageView[] dots;
	/**
	 * Index into dots of the dot currently disabled, i.e. marking the shown page.
	 */
	private int currentIndex;
	private CardInfoBean bean;
	/**
	 * Collects the card bean fetched by the btnBind branch; no other shown code reads it.
	 */
	private ArrayList<CardInfoBean> mCardList;
	/**
	 * Filled by the GetClientBanner callback in response order, and read by that callback and by
	 * onClick.
	 */
	List<Banner> banners = new ArrayList<Banner>();

   /**
    * Everything is wired here in order: config request, page views and placeholders, banner
    * request, pages added to mViews, timer, dots, adapter, then buttons. The adapter and listeners
    * come last, after mViews holds all five pages.
    */
   @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mCardList = new ArrayList<CardInfoBean>();
      view = inflater.inflate(R.layout.activity_main_default, container, false);
      
		//动态配置服务器地址
      Log.i("info", "--------------------------------------马上开始请求数据啦！!!");
      // The callbacks below show their toasts through context, so it must be set before either
      // request is executed.
      appGlobal = (AppGlobal)getActivity().getApplicationContext();
      context = getActivity();
      
  	  // This query-string form is only logged; the request itself sends the same JSON as a "key="
  	  // body.
  	  String webServiceUrlString = "https://app.oilcard.example/requesthandler.ashx"+"?key={\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}";
	  Log.i("info", "省份(还未下载)"+webServiceUrlString);
	  
	  // Fetches the common resource URLs. The callback receives the response text, or null when
	  // the request failed.
	  InvokeHttpsService httpsService =new InvokeHttpsService(getActivity(), "https://app.oilcard.example/requesthandler.ashx","key="+"{\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}",new IProcessServiceReturn() {  
	       @Override  
           public void process(String result) {  
			//判断返回结果
			if(result==null){
				Toast.makeText(context, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
				 
			}else{

	              try {
                      Log.i("info", "省份"+"https://app.oilcard.example/requesthandler.ashx"+"?key={\"Controller\":\"Common\",\"Action\":\"GetData\",\"Type\":\"00\"}");
                		JSONObject jsa=new JSONObject(result);
                		// The response must echo Action "GetData"; anything else is treated as
                		// invalid data and nothing is stored.
                		if(jsa.getString("Action").equals("GetData")){
                			
                			if("0".equals(jsa.getString("Result")))
                			{
                              // All ten Resources keys must be present. A missing one makes
                              // getString throw JSONException before any setter runs, so appGlobal
                              // is not updated partly.
                              JSONObject dataobj=jsa.getJSONObject("Data");
                              JSONObject Resources = dataobj.getJSONObject("Resources");
                              String WxHost = Resources.getString("WxHost");
                              String ECardUrl = Resources.getString("ECardUrl");
                              String RulesUrl = Resources.getString("RulesUrl");
                              String ManualUrl = Resources.getString("ManualUrl");
                              String AboutUrl = Resources.getString("AboutUrl");
                              String RegulationUrl = Resources.getString("RegulationUrl");
                              String ContactUrl = Resources.getString("ContactUrl");
                              String NoticeUrl = Resources.getString("NoticeUrl");
                              String FAQUrl = Resources.getString("FAQUrl");
                              String GuideUrl = Resources.getString("GuideUrl");
                              appGlobal.setWxHost(WxHost);
                              appGlobal.seteCardUrl(ECardUrl);
                              appGlobal.setRulesUrl(RulesUrl);
                              appGlobal.setManualUrl(ManualUrl);
                              appGlobal.setAboutUrl(AboutUrl);
                              appGlobal.setRegulationUrl(RegulationUrl);
                              appGlobal.setContactUrl(ContactUrl);
                              appGlobal.setNoticeUrl(NoticeUrl);
                              appGlobal.setfAQUrl(FAQUrl);
                              appGlobal.setGuideUrl(GuideUrl);
                			 }
                			else
                			{
                                // On the token message both toasts are shown, the timeout one
                                // first, because there is no else before the second.
                                if (jsa.getString("Message").equals("无效的Token"))
                                {
                                    Toast.makeText(context, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                }
                                Toast.makeText(context, "没有查到信息", Toast.LENGTH_SHORT).show();
                			}
                		}else{
                           Toast.makeText(context, "返回数据非法", Toast.LENGTH_LONG).show();
                		}
	
				} catch (JSONException e) {
					// Malformed JSON or any missing key (Action, Result, Message, Data) lands
					// here.
					System.out.println(result);
                    Toast.makeText(context, "系统异常，请重试", Toast.LENGTH_LONG).show();  
					
				}
				
			}
			
		} 
	   
  
      });
	  httpsService.execute();
	  
      
		/* 
		 * view
		 */
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// Five pages share one layout. Pages 0 and 4 are copies of real pages 3 and 1, so a swipe
		// past either end can jump back without a visible break (see onPageSelected).
		mViews = new ArrayList<View>();
		View view1 = getActivity().getLayoutInflater().inflate(
				R.layout.view_first_run, null);
		View view2 = getActivity().getLayoutInflater().inflate(
				R.layout.view_first_run, null);
		View view3 = getActivity().getLayoutInflater().inflate(
				R.layout.view_first_run, null);
		View view4 = getActivity().getLayoutInflater().inflate(
				R.layout.view_first_run, null);
		View view5 = getActivity().getLayoutInflater().inflate(
				R.layout.view_first_run, null);
		// Every page image routes its click to this fragment's onClick, which picks the banner
		// from currentPosition rather than from the view clicked.
		final ImageView img1 = (ImageView) view1.findViewById(R.id.imgview);
		img1.setScaleType(ImageView.ScaleType.FIT_XY);
		img1.setOnClickListener(this);

		final ImageView img2 = (ImageView) view2.findViewById(R.id.imgview);//定义布局中的ImageView
		img2.setScaleType(ImageView.ScaleType.FIT_XY);
		img2.setOnClickListener(this);

		final ImageView img3 = (ImageView) view3.findViewById(R.id.imgview);
		img3.setScaleType(ImageView.ScaleType.FIT_XY);
		img3.setOnClickListener(this);

		final ImageView img4 = (ImageView) view4.findViewById(R.id.imgview);
		img4.setScaleType(ImageView.ScaleType.FIT_XY);
		img4.setOnClickListener(this);

		final ImageView img5 = (ImageView) view5.findViewById(R.id.imgview);
		img5.setScaleType(ImageView.ScaleType.FIT_XY);
		img5.setOnClickListener(this);
		// Each config sets the same local drawable as both its loading and its failure image, so a
		// page shows its placeholder until a banner URL loads, and keeps it if loading fails or
		// the URL is empty.
		final BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
		final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
		try {
			//显示默认的图片
			displayConfig.setLoadingDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_0)));

			displayConfig.setLoadFailedDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_0)));

			final BitmapDisplayConfig displayConfig1 = new BitmapDisplayConfig();
			//显示默认的图片
			displayConfig1.setLoadingDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_1)));

			displayConfig1.setLoadFailedDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_1)));

			final BitmapDisplayConfig displayConfig2 = new BitmapDisplayConfig();
			//显示默认的图片
			displayConfig2.setLoadingDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_2)));

			displayConfig2.setLoadFailedDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_2)));

			final BitmapDisplayConfig displayConfig3 = new BitmapDisplayConfig();
			//显示默认的图片
			displayConfig3.setLoadingDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_0)));

			displayConfig3.setLoadFailedDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_0)));
			// Placeholders follow the mirror layout. Page 3 (config3) repeats page 0's start_ad_0,
			// and page 4 (config4) repeats page 1's start_ad_1, so the mirror pairs look alike.
			final BitmapDisplayConfig displayConfig4 = new BitmapDisplayConfig();
			//显示默认的图片
			displayConfig4.setLoadingDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_1)));

			displayConfig4.setLoadFailedDrawable(com.obsalia.ylyk.utils.BitmapUtils
					.getDrawable(com.obsalia.ylyk.utils.BitmapUtils.readBitMap(
							getActivity(), R.drawable.start_ad_1)));
			// Offline, the pages are given empty URLs at once so they show placeholders. The
			// banner request below is still sent.
			if (!TNetworkState.isNetworkAvailable(getActivity())) {				
				bitmapUtils.display(img1, "",
						displayConfig);
				bitmapUtils.display(img2, "",
						displayConfig1);
				bitmapUtils.display(img3, "",
						displayConfig2);
				bitmapUtils.display(img4, "",
						displayConfig3);
				bitmapUtils.display(img5, "",
						displayConfig4);
			}
			 //创建json对象 并且添加节点  
            JsonObject jsonObject = new JsonObject();  
            // Body for the banner request:
            // {"Controller":"Common","Action":"GetClientBanner","Count":"4"}, sent as "key=" plus
            // that text.
            jsonObject.addProperty("Controller", "Common");  
            jsonObject.addProperty("Action", "GetClientBanner");  
            jsonObject.addProperty("Count", "4");  
    		InvokeHttpsService httpsService2 = new InvokeHttpsService(getActivity(), "https://app.oilcard.example/requesthandler.ashx","key="+jsonObject.toString(),new IProcessServiceReturn() {  
    	        @Override  
                public void process(String serviceReturnString) {  
    				// An empty response leaves every page on its placeholder.
    				if (serviceReturnString.isEmpty()) {
    					bitmapUtils.display(img1, "",
    							displayConfig);
    					bitmapUtils.display(img2, "",
    							displayConfig1);
    					bitmapUtils.display(img3, "",
    							displayConfig2);
    					bitmapUtils.display(img4, "",
    							displayConfig3);
    					bitmapUtils.display(img5, "",
    							displayConfig4);
    				} else {
    					//先清空数据源
    					banners.clear();
    					// banners was cleared just above, so a later response replaces the list
    					// instead of appending to it.
    					try {
    						JSONObject jsa = new JSONObject(serviceReturnString);
    						if (jsa.getString("Result").equals("0")) {
    							JSONArray item = jsa.getJSONArray("Data");
    							// A successful result with an empty Data array also falls back to
    							// placeholders.
    							if (item.length() == 0) {
    								bitmapUtils.display(img1, "",
    										displayConfig);
    								bitmapUtils.display(img2, "",
    										displayConfig1);
    								bitmapUtils.display(img3, "",
    										displayConfig2);
    								bitmapUtils.display(img4, "",
    										displayConfig3);
    								bitmapUtils.display(img5, "",
    										displayConfig4);
    							} else {
    								// Each entry needs Url, Link and Remark; a missing key throws
    								// JSONException and all pages fall back to placeholders.
    								// Entries are kept in response order.
    								int num = item.length();
    								for (int i = 0; i < num; i++) {
    								Banner banner = new Banner();
    									JSONObject shop = item.getJSONObject(i);
    									String Url = shop.getString("Url");
    	                                String Link = shop.getString("Link");
    	                                String Remark= shop.getString("Remark");
    	                                banner.setLink(Link);
    	                                banner.setUrl(Url);
    	                                banner.setRemark(Remark);
    									banners.add(banner);
    								}
    								Log.e("start","loading");
    								// Mapping by page: 0←banner 2, 1←banner 0, 2←banner 1,
    								// 3←banner 2, 4←banner 0. Real pages 1 to 3 show banners 0 to
    								// 2, and the end pages copy their mirror pages. Only indexes 0
    								// to 2 are read, so a fourth banner is parsed but never shown.
    								bitmapUtils.display(img1, banners.get(2).getUrl(),
    										displayConfig);
    								bitmapUtils.display(img2, banners.get(0).getUrl()+"",
    										displayConfig1);
    								bitmapUtils.display(img3, banners.get(1).getUrl()+"",
    										displayConfig2);
    								bitmapUtils.display(img4, banners.get(2).getUrl()+"",
    										displayConfig3);
    								bitmapUtils.display(img5, banners.get(0).getUrl()+"",
    										displayConfig4);
    							}
    						} else {
    							// A non-"0" Result keeps the placeholders.
    							bitmapUtils.display(img1, "",
    									displayConfig);
    							bitmapUtils.display(img2, "",
    									displayConfig1);
    							bitmapUtils.display(img3, "",
    									displayConfig2);
    							bitmapUtils.display(img4, "",
    									displayConfig3);
    							bitmapUtils.display(img5, "",
    									displayConfig4);
    						}
    					} catch (JSONException e) {
    						// Malformed JSON or a missing key shows placeholders on all five
    						// pages, including any already set from this response.
    						bitmapUtils.display(img1, "",
    								displayConfig);
    						bitmapUtils.display(img2, "",
    								displayConfig1);
    						bitmapUtils.display(img3, "",
    								displayConfig2);
    						bitmapUtils.display(img4, "",
    								displayConfig3);
    						bitmapUtils.display(img5, "",
    								displayConfig4);
    					}
    				}

    			}
    	   
       	
             }); 
    		
    		// The banner callback runs when this request completes; until then the pages show
    		// their loading drawables and banners may be empty.
    		httpsService2.execute("");
			
		} catch (OutOfMemoryError err) {
			Toast.makeText(getActivity(), "内存不足", Toast.LENGTH_SHORT).show();
		}

		
		// Order matters: the adapter serves mViews by index, and the mirror scheme needs view1 to
		// view5 at positions 0 to 4.
		mViews.add(view1);
		mViews.add(view2);
		mViews.add(view3);
		mViews.add(view4);
		mViews.add(view5);
		// 开启消息处理并开启定时器
		mHandler = new Handler() {
			// Created on the main thread, so handleMessage runs there and may touch the ViewPager.
			// It pre-increments currentPosition and shows that page. For example, 2 becomes 3, and
			// onPageSelected(3) then moves dot 2 and confirms currentPosition.
			@Override
			public void handleMessage(Message msg) {
				// 显示currentPosition位置的图片
				mViewPager.setCurrentItem(++currentPosition);
			}
		};
		// ownTimer captures this particular timer, so the task can tell when onDestroyView has
		// replaced or cleared the field.
		timer = new Timer();
		final Timer ownTimer = timer;
		timer.schedule(new TimerTask() {

			public void run() {		
				// The task runs once and then loops for good. Cancelling the Timer does not stop a
				// running task, so the loop ends only when the volatile field no longer points at
				// ownTimer.
				while (timer == ownTimer) {
					if (isContinue) {
						mHandler.sendEmptyMessage(0);
						// Busy pages advance every 3 s; the first step comes 4 s after creation.
						// This loop runs on the timer thread, so it only posts a message; the
						// handler bumps the counter and moves the ViewPager.
						sleep(3000);				
					}
				}
			}
		}, 1000 * 4);

		// Dots are taken from the existing children of llyt_welcome_dot. Each starts enabled and
		// is tagged with its index, and the disabled dot marks the shown page.
		LinearLayout mLinearLayout = (LinearLayout) view
				.findViewById(R.id.llyt_welcome_dot);
		dots = new ImageView[ImageAds.mPics.length - 2];
		for (int i = 0; i < ImageAds.mPics.length - 2; i++) {
			dots[i] = (ImageView) mLinearLayout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setTag(i);
		}
		// The first dot is marked to match the start at page 1, the first real page.
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);

		// Serves mViews directly through the View-based callbacks. Each page object is its own
		// view, so isViewFromObject compares identity.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			public CharSequence getPageTitle(int position) {
				return super.getPageTitle(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mViews.get(position));
			}

			// Returns the view itself, which is what isViewFromObject's identity test expects.
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public int getCount() {
				return mViews.size();
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		// Starts on page 1 so there is a mirror page on each side to swipe to.
		mViewPager.setCurrentItem(currentPosition);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The touch listener pauses auto-advance while a finger is down or moving.
		mViewPager.setOnTouchListener(new MyTouchListener());	
		
		// All twelve shortcut buttons share one listener that switches on the view id.
		ButtonClickListener btnClick = new ButtonClickListener();
		((Button)view.findViewById(R.id.btnBuyCard)).setOnClickListener(btnClick);
		
		((Button)view.findViewById(R.id.btnBuyOil)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnShopping)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnUploadReceipt)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnUseOil)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnChange)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnQuery)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnTools)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnBind)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnOnlineMessage)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnNotice)).setOnClickListener(btnClick);
		((Button)view.findViewById(R.id.btnOilWallet)).setOnClickListener(btnClick);
     return view;
  }

	/**
	 * Setting timer to null makes the timer thread's loop exit, and removeMessages drops an
	 * advance already posted, so the handler does not act on the ViewPager after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.cancel();
		timer = null;
		mHandler.removeMessages(0);
	}

   /**
	 * 当前dot尺页面
	 * 
	 * @param position
	 */
	private void setCurrentDot(int position) {
		// Disables the new dot before enabling the old one, then records the new index.
		// Out-of-range positions are ignored.
		if (position < 0 || position > ImageAds.mPics.length - 1) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	/*
	 * 休眠指定时间
	 */
	private void sleep(long time) {
		// Runs on the timer thread; an interrupt is printed and the loop goes on.
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implements the loop: the two mirror pages are never kept on screen, only real pages 1 to 3
	 * update the dot and currentPosition.
	 */
	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Landing on mirror page 0 jumps without animation to real page 3 (size 5 − 2), and
			// mirror page 4 jumps to real page 1. Each jump triggers onPageSelected again for the
			// real page. For example, auto-advance from 3 → 4 → jump to 1 → dot 0, currentPosition
			// 1.
			if (index == 0) {
				mViewPager.setCurrentItem(mViews.size() - 2, false);
			} else if (index == mViews.size() - 1) {
				mViewPager.setCurrentItem(1, false);
			} else {
				setCurrentDot(index - 1);
				currentPosition = index;
			}
		}
	}

	/**
	 * 手触时停止滚动，放开时开始滚动
	 * 
	 */
	public class MyTouchListener implements View.OnTouchListener {

		/**
		 * DOWN and MOVE pause auto-advance. Every other action, such as UP or CANCEL, resumes it.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isContinue = false;
				break;
			case MotionEvent.ACTION_MOVE:
				isContinue = false;
				break;
			default:
				isContinue = true;
				break;
			}
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;
		}
	}
	/**
	 * Handles taps on any carousel image. The banner opened depends on the page shown, not on
	 * which ImageView was tapped.
	 */
	@Override
	public void onClick(View arg0) {
		Intent pagerIntent = new Intent();
		pagerIntent.setClass(getActivity(), WebViewActivity.class);
		pagerIntent.putExtra("tabid", R.id.imgHome);
		String title;
		String url;
		// Pages 1, 2 and 3 open banners 0, 1 and 2. Mirror pages never stay selected, so no other
		// case is needed. If banners is still empty, get throws and the empty catch makes the tap
		// do nothing.
		switch (currentPosition) {
		case 1:
			try{
				title = banners.get(0).getRemark();
				url = banners.get(0).getLink();
				// An empty Remark gets a generic title; a null Remark or Link throws and is
				// swallowed.
				if (title.isEmpty()) {
					title = "详情页";
				}
				// A Link of "#" or empty means the banner has no target page, so nothing is
				// opened.
				if (!(url.equals("#")) && !(url.isEmpty())) {
					pagerIntent.putExtra("title", title);
					pagerIntent.putExtra("url", url);

					startActivity(pagerIntent);
				}
			}catch (Exception e) {
			}//捕获异常
			break;
		case 2:
			try{
					title = banners.get(1).getRemark();
					url = banners.get(1).getLink();
				if (title.isEmpty() ) {
					title = "详情页";
				}
				if (!(url.equals("#")) && !(url.isEmpty())) {
					pagerIntent.putExtra("title", title);
					pagerIntent.putExtra("url", url);

					startActivity(pagerIntent);
				}
			}catch (Exception e) {
			}//捕获异常
			break;
		case 3:
			try{
					title = banners.get(2).getRemark();
					url = banners.get(2).getLink();
				if (title.isEmpty()) {
					title = "详情页";
				}
				if (!(url.equals("#")) && !(url.isEmpty()) ) {
					pagerIntent.putExtra("url", url).putExtra("title", title);
					startActivity(pagerIntent);
				}
			}catch (Exception e) {
			}//捕获异常
			break;
		}
	}
	/**
	 * 按钮点击监听类
	 *
	 */
	private class ButtonClickListener implements View.OnClickListener
	{
		/**
		 * Most shortcuts first send a logged-out user to NewLoginActivity. Some then gate on
		 * appGlobal's card list, and those checks look only at the first card.
		 */
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			case R.id.btnBuyCard:
				//立即购卡
				Intent buyCardIntent = new Intent(getActivity(),
						NewBuyCardActivity.class);
				startActivity(buyCardIntent);
				
				break;
			case R.id.btnBuyOil:
			{
				//立即加油
				if (TPublic.isUnlogined(getActivity())) {
					startActivity(new Intent(getActivity(),
							NewLoginActivity.class));
				} else {

					// Buying oil needs at least one card; activation is not checked here.
					if(appGlobal.getCardListBean().getCardInfo().size()==0)
					{
						ToastUtils.ToastFailed(getActivity(), "您还没有卡，请选择新卡购买！");
					}
					else
					{
						Intent addFuel_Card_listIntent = new Intent(
								getActivity(),NewBuyCardActivity2.class);
						startActivity(addFuel_Card_listIntent);
						
					}
					
				}
				
				
			}
				break;
			case R.id.btnShopping:
			{
				//进入购物车
				if (TPublic.isUnlogined(getActivity())) {
					Toast.makeText(getActivity(), "请您登陆后再尝试！", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getActivity(), NewLoginActivity.class));
				}
				else {
					startActivity(new Intent(getActivity(), ShoppingCartActivity.class));
				
				}
			}
			
				break;
			// The receipt, oil-record and balance-change shortcuts share one gate: a card must
			// exist and the first card's IsActived must not be "0".
			case R.id.btnUploadReceipt:
			{
				//上传小票
				if (TPublic.isUnlogined(getActivity())) {
					startActivity(new Intent(getActivity(),
							NewLoginActivity.class));
				}else {
					//进行是否有卡以及卡是否激活的判断
					if(appGlobal.getCardListBean().getCardInfo().size()==0){
						ToastUtils.ToastFailed(getActivity(), "您还没有卡，请选择新卡购买！");
					}else if(appGlobal.getCardListBean().getCardInfo().get(0).getIsActived().equals("0")){
						ToastUtils.ToastFailed(getActivity(), "您的卡未激活，请先激活！");
					}else{
						startActivity(new Intent(getActivity(),NewUploadReceiptActivity.class));
					}
								
				}
			}
			
				break;
			case R.id.btnUseOil:
				//加油记录
				{
					if (TPublic.isUnlogined(getActivity())) {
						startActivity(new Intent(getActivity(),
								NewLoginActivity.class));
					}else {
						//进行是否有卡以及卡是否激活的判断
						if(appGlobal.getCardListBean().getCardInfo().size()==0){
							ToastUtils.ToastFailed(getActivity(), "您还没有卡，请选择新卡购买！");
						}else if(appGlobal.getCardListBean().getCardInfo().get(0).getIsActived().equals("0")){
							
							ToastUtils.ToastFailed(getActivity(), "您的卡未激活，请先激活！");
						}else{
							startActivity(new Intent(getActivity(),NewGetOilActivity.class));
						}
						
								
					}
				}
				break;
			case R.id.btnChange:
				//余额变更
			{
				if (TPublic.isUnlogined(getActivity())) {
					startActivity(new Intent(getActivity(),
							NewLoginActivity.class));
				} else {					
					//进行是否有卡以及卡是否激活的判断
					if(appGlobal.getCardListBean().getCardInfo().size()==0){
						ToastUtils.ToastFailed(getActivity(), "您还没有卡，请选择新卡购买！");
					}else if(appGlobal.getCardListBean().getCardInfo().get(0).getIsActived().equals("0")){
						
						ToastUtils.ToastFailed(getActivity(), "您的卡未激活，请先激活！");
					}else{
						startActivity(new Intent(getActivity(),NewBindBankCardBusinessActivity.class));
					}
					
						}
			}
				break;
			case R.id.btnQuery:
				//业务查询
				{
					if (TPublic.isUnlogined(getActivity())) {
						startActivity(new Intent(getActivity(),
								NewLoginActivity.class));
					} else {
						startActivity(new Intent(getActivity(),BusinessQueryActivity.class));
					}
				}
				break;
			case R.id.btnTools:
				//实用工具
				startActivity(new Intent(getActivity(), ToolActivity.class));
				break;
			// This gate is the reverse of the others: "1" on the first card means already
			// activated, so only an unactivated card reaches the bind screen.
			case R.id.btnBind:
			{
				//绑定银行卡先验证是否有卡以及卡是否已激活
				if (TPublic.isUnlogined(getActivity())) {
					startActivity(new Intent(getActivity(),
							NewLoginActivity.class));
				} else {
					//先验证是否有卡
					if(appGlobal.getCardListBean().getCardInfo().size()==0){
						ToastUtils.ToastFailed(getActivity(), "您还没有卡，请先去购卡！");
					}else if(appGlobal.getCardListBean().getCardInfo().get(0).getIsActived().equals("1")){
						ToastUtils.ToastFailed(getActivity(), "您的卡已经激活了！");
					}else{
						// The fetched bean is only logged and stored in mCardList; the bind
						// activity is started without extras.
						bean = TPublic.getCardList(getActivity(), appGlobal);
						Log.i("info", "main-bean__________________"+String.valueOf(bean));
						mCardList.add(bean);
						Log.i("info", "main-mCardList---------------"+String.valueOf(bean));
						Intent bindActivateIntent = new Intent(getActivity(),
								NewBindSettlementActivity.class);
						startActivity(bindActivateIntent);
					}
					
				}
			}
				break;
			case R.id.btnOnlineMessage:
				//在线留言
				Toast.makeText(getActivity(), "留言功能暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
				break;
			// Opens the notice URL stored by the GetData callback, so it depends on that request
			// having succeeded earlier.
			case R.id.btnNotice:
			{
				//最新资讯
				Log.i("info", "btnOilWallet+++++++++++++最新资讯被点击");
				Intent pagerIntent = new Intent();
		            pagerIntent.setClass(MainDefaultTabFragment.this.getActivity(), WebViewActivity.class);
				pagerIntent.putExtra("url", appGlobal.getNoticeUrl());
				pagerIntent.putExtra("title", "最新资讯");
				pagerIntent.putExtra("tabid", R.id.imgHome);
				MainDefaultTabFragment.this.startActivity(pagerIntent);
			}
				break;
			// Shows a not-yet-available toast; no activity is started.
			case R.id.btnOilWallet:
			{
				//钱包
				Log.i("info", "btnOilWallet+++++++++++++钱包被点击");
				 Toast.makeText(MainDefaultTabFragment.this.getActivity(), "油联钱包暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
			}
			
				break;	
			default:
				break;
					
			}
		}		
	}
}
