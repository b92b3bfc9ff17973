/*
 * Wraps the app's network calls: a form-encoded POST to a URL read from assets, a network-state
 * check and a bitmap download, plus helpers that pull one string field or a bank array out of a
 * JSON reply. PostRequest decodes a 200 response as GBK text through convertStreamToString. Any
 * other status, or any exception, starts the PayOvertime screen, calls AppManager's exit with the
 * order's notify class name and leaves the result null. getBankList accepts that null and returns
 * an empty list, while jsonParse returns null for malformed JSON or a missing key.
 */
package com.talrirel.mobilepay.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrirel.mobilepay.main.AppManager;
import com.talrirel.mobilepay.main.PayOvertime;
import com.talrirel.mobilepay.vo.BankInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * 函数功能说明 : 实现Http通讯中的Post请求，传递请求参数
	 * @param requestInfo 参数键值对
	 * @param c 上下文
	 * @return null,网络连接失败
	 * 		   string,请求返回的结果
	 */
	public static String PostRequest(ArrayList<NameValuePair> requestInfo,Context c){
		String requestResult = null;
		// The endpoint comes from the "url" entry of the strings.xml asset and is read again on
		// every call.
		String url = AssetsHelper.getStringFromAssetsFile(c, "strings.xml", "url");
		//params  数据交换格式List<NameValuePair>
		HttpPost httpRequest = new HttpPost(url); 
		HttpResponse httpResponse;
		// A new client is made for each call, and its connection manager is shut down in finally,
		// so no connection is pooled between requests.
		HttpClient client = new DefaultHttpClient();
		try{
			// Parameters go out as a UTF-8 form body, while the reply is decoded as GBK in
			// convertStreamToString.
			httpRequest.setEntity(new UrlEncodedFormEntity(requestInfo,HTTP.UTF_8));
			// Connecting and each socket read both time out after 20000 ms, that is 20 seconds
			// each.
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
			client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
			httpResponse = client.execute(httpRequest);
			// Only 200 counts as success; a 404 or 500, for example, leaves requestResult null and
			// goes to the overtime screen.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();
				// A read failure here comes back as a RuntimeException and lands in the final
				// catch (Exception) below.
				requestResult = HttpUtil.convertStreamToString(inputStream);
			}
			else {
				//请求失败，跳转到支付超时界面
				Intent i = new Intent();
				i.setClass(c, PayOvertime.class);
				c.startActivity(i);
				AppManager.getInstance().exit(c,AppManager.getInstance().getOrderInfo().getNotify_classname());
			}
		}catch (ConnectTimeoutException e) {
			//20秒后POST访问网址仍未响应
			AppManager.getInstance().exit(c,AppManager.getInstance().getOrderInfo().getNotify_classname());
			Intent i = new Intent(c,PayOvertime.class);
			c.startActivity(i);
		}catch (ClientProtocolException e) {
			// ConnectTimeoutException and ClientProtocolException both extend IOException, so they
			// have to be caught before it; every handler does the same exit and overtime screen.
			AppManager.getInstance().exit(c,AppManager.getInstance().getOrderInfo().getNotify_classname());
			Intent i = new Intent(c,PayOvertime.class);
			c.startActivity(i);
		}catch (IOException e) {
			AppManager.getInstance().exit(c,AppManager.getInstance().getOrderInfo().getNotify_classname());
			Intent i = new Intent(c,PayOvertime.class);
			c.startActivity(i);
		}catch (Exception e) {
			AppManager.getInstance().exit(c,AppManager.getInstance().getOrderInfo().getNotify_classname());
			Intent i = new Intent(c,PayOvertime.class);
			c.startActivity(i);
		}finally {
			client.getConnectionManager().shutdown();
		}
		return requestResult;
	}	
	/**
	 * 函数功能说明 : 根据Json键值获取内容，注意，键值通常为唯一值
	 * @param obj json字符串
	 * @param key 键值
	 * @return 对应的内容
	 */
	public  static String jsonParse(String obj, String key) {
		String result = null;
		try {
			JSONObject jo = new JSONObject(obj);// 传入需要解析的json数据（字符串的格式）
			// getString throws JSONException for a missing key; the trace is printed and null is
			// returned.
			result = jo.getString(key);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 函数功能说明 : 根据返回的信息获取banklist列表
	 * @param jsoninfo 返回的json信息
	 * @return banklist列表
	 */
	public static ArrayList<BankInfo> getBankList(String jsoninfo){
		ArrayList<BankInfo> banklist = new ArrayList<BankInfo>();
		// A missing field in any entry stops the loop; banks parsed before it are still returned
		// and later ones dropped, and a missing banks array or a failed request (null) gives an
		// empty list.
		if (jsoninfo == null) {
			return banklist;
		}
		try {
			JSONObject reader = new JSONObject(jsoninfo);
			// 获取银行数组
			JSONArray ja = reader.getJSONArray("banks");
			for (int i = 0; i < ja.length(); i++) {
				String code = ja.getJSONObject(i).getString("code");
				String name = ja.getJSONObject(i).getString("name");
				String idx = ja.getJSONObject(i).getString("idx");
				// namespell is derived from the bank name, and it is the value PinyinComparator
				// sorts on.
				String namespell = PinYinUtil.myCnFirstSpell(name);
				String display = ja.getJSONObject(i).getString("display");
				// The constructor takes namespell, code, name, idx, display, which is not the
				// order the fields are read above.
				BankInfo bank = new BankInfo(namespell,code,name,idx,display);
				banklist.add(bank);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return banklist;
	}
	/**
	 * 函数功能说明 : 判断手机是否联网
	 * @param c
	 * @return
	 */
	public static boolean isNetConnected(Context c)
	{
		boolean state = true;
		ConnectivityManager connManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connManager.getActiveNetworkInfo();
		// The result is true only when an active network exists and reports isConnected; with no
		// active network it is false.
		if(ni == null)
			state = false;
		else if(ni!=null && ni.isConnected())
			state = true;
		else
			state = false;
		return state;
	}
	/**
	 * 函数功能说明 : 将一个URL的网络资源转换成一个Bitmap返回
	 * @param url 网络地址
	 * @return 对应的Bitmap对象
	 */
	public static Bitmap returnBitMap(String url) {      
        URL myFileUrl = null;      
        Bitmap bitmap = null;      

        try {      
            myFileUrl = new URL(url);      
        } catch (MalformedURLException e) {      
            e.printStackTrace();    
        }      
        try {      
            // Any IOException while connecting or reading leaves bitmap null; decodeStream also
            // returns null when the data is not a decodable image.
            HttpURLConnection conn = (HttpURLConnection) myFileUrl      
                    .openConnection();      
            conn.setDoInput(true);      
            conn.connect();      
            InputStream is = conn.getInputStream();      
            bitmap = BitmapFactory.decodeStream(is);      
            is.close();      
        } catch (IOException e) {      
            e.printStackTrace();      
        }      
          
        return bitmap;      
	}
	/**
	 * 函数功能说明 : 将一个输入流转换成一个字符串
	 * @param is 输入流
	 * @return 对应字符串
	 */
	private static String convertStreamToString(InputStream is) {
		// The reader gets a buffer of 1024 * 512 = 524288 chars.
		final int bufferSize = 1024 * 512;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, "GBK"),
					bufferSize);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		try {
			String s;
			while ((s = reader.readLine()) != null) {
				// readLine drops line terminators, so each line, the last one included, is ended
				// again with a newline, and lines separated by CRLF come back joined by a bare
				// newline; an empty stream gives an empty string.
				sb.append(s + "\n");
			}
		} catch (IOException e) {
			// 读取出错时抛出异常，由调用方处理
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
