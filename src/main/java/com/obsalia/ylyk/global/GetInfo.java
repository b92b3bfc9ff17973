/*
 * Static helpers that turn server data into lists for selection screens. addCardData parses the
 * login JSON kept in AppGlobal into CardInfoBean objects and returns their card numbers.
 * GetPriceList sends a price query for one province and fills a price list from the response
 * callback. The lists are static and reused between calls, and the same list objects are returned
 * each time. A caller holding an earlier result will therefore see it cleared and refilled by
 * later calls.
 */
package com.obsalia.ylyk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.ylyk.normalbusiness.BindOilUnionCardActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInfo {
	/**
	 * Shared by every caller. Both this list and dataListCard are cleared at the start of each
	 * addCardData call.
	 */
	private static List<CardInfoBean> CardList = new ArrayList<CardInfoBean>();
	private static List<String> dataListCard = new ArrayList<String>();
	private static List<Map<String, String>> dataListPrice = new ArrayList<Map<String, String>>();
	/**
	 * With no bound cards, it shows a toast, opens the binding screen and finishes the caller. It
	 * then still returns a list holding only the account id. For example, an empty CardList gives
	 * [accountId], while two cards give [firstCardNo, secondCardNo].
	 */
	public static List<String> addCardData(final Context context,final AppGlobal global){
		CardList.clear();
		dataListCard.clear();
		try {
			// A malformed response or any missing key raises JSONException, which is caught below.
			// Whatever the lists held at that point is then returned.
			JSONObject json = new JSONObject(global.getLoginedJson());
			JSONArray list = json.getJSONArray("CardList");	
			if(list.length() == 0){
				Toast.makeText(context, "您还没有绑定油联易卡，请先去绑定", Toast.LENGTH_SHORT).show();
				context.startActivity(new Intent(context, BindOilUnionCardActivity.class));
				((Activity)context).finish();
			}
				for (int i = 0; i < list.length(); i++) {
					CardInfoBean bean = new CardInfoBean();
					JSONObject item =  list.getJSONObject(i);
					String CardNo = item.getString("CardNo");
					String City = item.getString("City");
					String CityId = item.getString("CityId");
					String IsActived = item.getString("IsActived");
					String IsApplied = item.getString("IsApplied");
					String Province = item.getString("Province");
					String ProvinceId = item.getString("ProvinceId");
					String SettlementMode = item.getString("SettlementMode");
					String Tag = item.getString("Tag");
					// Every key read below must be present. Note that the bank's BankCode is
					// stored as the BankInfo name.
					JSONObject BankInfo = item.getJSONObject("BankInfo");
					BankInfo info = new BankInfo();
					String bank = BankInfo.getString("Bank");
					String name = BankInfo.getString("BankCode");
					String bankAccount = BankInfo.getString("BankAccount");
					info.setBank(bank);
					info.setBankAccount(bankAccount);
					info.setName(name);
					bean.setCardNo(CardNo);
					bean.setIsActived(IsActived);
					bean.setIsApplied(IsApplied);
					String cardType = item.getString("CardType");
					bean.setCardType(cardType);
					bean.setSettlementMode(SettlementMode);
					bean.setBankInfo(info);
					CardList.add(bean);
				}
				// True only when the JSON array was empty. The account id then stands in for a
				// card number.
				if(CardList.isEmpty()){
					dataListCard.add(global.getAccountId());
				}else {
					for(int i=0;i<CardList.size();i++){
						dataListCard.add(CardList.get(i).getCardNo());
					}
				}
		} catch (JSONException e) {
			// Only the stack trace is printed, and the caller gets the possibly partial list.
			e.printStackTrace();
		}
		return dataListCard;
	}
	/**
	 * Returns dataListPrice right after service.execute(). The list is refilled only inside the
	 * callback, so if the service finishes later, the caller first sees the previous or empty
	 * contents.
	 */
	public static List<Map<String, String>> GetPriceList(final Context context,String id){
		String urlString = "https://wx.fuelservice.example/RequestHandler.ashx";
		// id is placed between quotes as-is, so it must be a plain id with no quotes or
		// backslashes.
		String param = "{\"Action\":\"GetOilPrice\",\"ProvinceId\":\""+id+"\"}";
		LogUtils.d("单价查询"+urlString);
		// The request body is the text "key=" followed by the JSON action object.
		InvokeHttpsService service = new InvokeHttpsService(context, urlString,"key="+param, new IProcessServiceReturn() {	
			@Override
			public void process(String arg0) {
				DialogUtils.closeProgressDialog();
				// A null response means no usable reply arrived. The list is left unchanged.
				if(arg0 == null){
					Toast.makeText(context, "总价查询中", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json = new JSONObject(arg0);						
						
						if(json.getString("Action").equals("GetOilPrice")){							
							// Only a Result of "0" refreshes the list. Any other Result leaves the
							// old prices in place with no message.
							if("0".equals(json.getString("Result"))){								
								JSONArray list = json.getJSONArray("List");
								// Clearing happens only on success, so a failed query keeps the
								// previous province's prices.
								dataListPrice.clear();
								for (int i = 0; i < list.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject item =  list.getJSONObject(i);
									String OilType = item.getString("OilType");
									String Price = item.getString("Price");
									LogUtils.d(OilType+"--"+Price);
									// Each entry has exactly two keys, OilType and Price, with
									// both values kept as the received strings.
									map.put("OilType", OilType);
									map.put("Price", Price);
									dataListPrice.add(map);
								}
							}
						}else{
							Toast.makeText(context, "获取单价失败，请重试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Toast.makeText(context, "获取单价失败，请重试", Toast.LENGTH_LONG).show();
					}
				}
							
			}
		});
		service.execute();	
		return dataListPrice;
	}

}
