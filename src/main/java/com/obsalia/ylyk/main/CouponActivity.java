/*
 * Lists the coupons of the logged-in account. doOnCreate attaches CouponListAdapter to the shared
 * datas list, then sends an Account Coupon request with the login name, customer id and token from
 * AppGlobal. A successful reply's Data array is parsed with fastjson into CouponBean objects,
 * which replace the list contents before the adapter is notified. Every other reply ends in a
 * toast.
 */
package com.obsalia.ylyk.main;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.CouponListAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.CouponBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity{
	private Button button;
	private TextView nameTextView;
	private ListView lvCouponView;
	private Context context;
	private AppGlobal appGlobal;
	/**
	 * Handed to the adapter by reference, so it must be refilled in place rather than replaced by
	 * a new list.
	 */
	private List<CouponBean> datas = new ArrayList<CouponBean>();
	private CouponListAdapter adapter2;
	@Override
	public void init() {
		setTitle("优惠券");
		setTab(1);
		
	}

	@Override
	public void fillContentView() {
		View view = getLayoutInflater().inflate(R.layout.ui_activity_coupon_info, null);
		layContent.addView(view);
		//添加内容
		 appGlobal = (AppGlobal)getApplicationContext();	
		
		
	}

	@Override
	public void doOnCreate() {
		// The adapter is attached before the request, so the list shows empty until the reply
		// arrives.
		lvCouponView = (ListView) findViewById(R.id.lvaddressId);
			
		adapter2 = new CouponListAdapter(this, datas);
		lvCouponView.setAdapter(adapter2);
		
		DialogUtils.showProgressDialog(this,"正在查询数据，请稍候...");
		Log.i("info","--------------------------------------马上开始请求数据啦！!!!");
		appGlobal = (AppGlobal) this.getApplicationContext();
		
		String paramter="{\"Controller\":\"Account\",\"Action\":\"Coupon\",\"Account\":\""+appGlobal.getLoginName() +
    			         "\",\"CustomerId\":\""+  appGlobal.getCustomerId() + 
    			         "\",\"Token\":\""+appGlobal.getToken()+"\"}";
		Log.i("info","(还未下载)https://api.fuelcard.example/requesthandler.ashx");
		InvokeHttpsService httpsService = new InvokeHttpsService(
    			              getApplicationContext(), "https://api.fuelcard.example/requesthandler.ashx", "key=" + paramter, new IProcessServiceReturn() {
			
               @Override
				public void process(String result) {
				  	DialogUtils.closeProgressDialog();
                    if(result==null)
                    {
                        Toast.makeText(CouponActivity.this, "请求失败，可尝试重新操作",Toast.LENGTH_LONG).show();
                    }
                    else {
                         try {
                        	 Log.i("info","查询https://api.fuelcard.example/requesthandler.ashx");
                        	 JSONObject json = new JSONObject(result);
                        	         if (json.getString("Action").equals("Coupon")) { // 处理应答的json格式
                        	        	 if ("0".equals(json.getString("Result"))) 
                        	        	 { 	
                        	        		 JSONArray array = json.getJSONArray("Data"); // 获取数据！  
                        	        		 Log.i("info","array==List=="+array);
                        	        		 // An empty Data array only adds a toast. Parsing
                        	        		 // still runs, and the clear below empties the list.
                        	        		 if(array.length() == 0){
                        	        			 ToastUtils.ToastFailed(CouponActivity.this, "您还没有优惠券！");
                        	        		 }
                        	        		
                        	        		 // array.toString re-serialises the org.json array so
                        	        		 // that fastjson can map each element to a CouponBean
                        	        		 // by property name.
                        	        		 List<CouponBean> list = JSON.parseArray(array.toString(), CouponBean.class);
                        	        		 Log.i("info","解析后==List=="+list);
                        	        		 // clear followed by addAll keeps the same list object
                        	        		 // the adapter holds, so notifyDataSetChanged shows
                        	        		 // the new rows.
                        	        		 datas.clear();
                        	        		 datas.addAll(list);
                                             Log.i("info","解析后==datas=="+datas);
                                             adapter2.notifyDataSetChanged();
                        	        		 
                                      
                                    } else  if (json.getString("Message").equals("无效的Token")) {
                                    	    Toast.makeText(CouponActivity.this,"登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                    	    appGlobal.setToken("");  // 清空Token
                                    	    
                                   }  else {
                                     	      // Two toasts are queued: a fixed one first, then the
                                     	      // server's Message.
                                     	      Toast.makeText(CouponActivity.this,"没有查到列表信息", Toast.LENGTH_SHORT).show();
                                     	      Toast.makeText(CouponActivity.this, TPublic.getJsonText(json,"Message"), Toast.LENGTH_SHORT).show();
        	                           }
                        	 } else {
                        	     Toast.makeText(CouponActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
                         }
                           } catch (JSONException e) {
                 	               System.out.println(result);
                 	               Toast.makeText(CouponActivity.this, "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
                         }
                    }
				
			  }
          });

                   httpsService.execute();
                
			       
		    
		    
    }

}
