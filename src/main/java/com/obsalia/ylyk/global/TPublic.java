/*
 * Static helpers shared across screens: reading a string property from a JSONObject with an
 * empty-string fallback, pattern and length checks on text, a login test based on the stored
 * token, fetching base data over HTTPS, and rebuilding a CardInfoBean from the stored login JSON.
 * The network and card methods both work through AppGlobal. addData writes its reply there, and
 * getCardList reads the login JSON from there, so it yields a card only after that JSON has been
 * set.
 */
package com.obsalia.ylyk.global;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TPublic {

    public static String remark;
    public static String down_url;
    public static String app_name;
    static String refresh = "";

    /**
     * Returns "" for a null object, an absent key, a value that fails to read as a string, or a
     * value whose text is "null" in any letter case; e.g. {"a":null} gives "" rather than "null".
     */
    public static String getJsonText(JSONObject jsonObject, String sPropName) {
        String value = "";
        if (jsonObject == null) {
            return value;
        }

        if (jsonObject.has(sPropName)) {
            try {
                value = jsonObject.getString(sPropName);
                if (value.toLowerCase().equals("null")) {
                    value = "";
                }
            } catch (JSONException e) {
                value = "";
            }
        }
        return value;
    }



    public static boolean isHomepage(String url){
        String str = "http://(([a-zA-Z0-9]|-){1,}\\.){1,}[a-zA-Z0-9]{1,}-*";
        return match(str, url);
    }

    /**
     * Compiles the pattern on every call and requires the entire string to match, not just a
     * substring.
     */
    private static boolean match(String regex, String str) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Only the length is checked, so any 11-character string passes; a null argument throws
     * NullPointerException.
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        if (phoneNumber.length() != 11)
            return false;
        return true;
    }

    /**
     * The user counts as logged out when AppGlobal's token is empty; the cast requires the
     * application context to be an AppGlobal.
     */
    public static boolean isUnlogined(Activity act){
        AppGlobal mAppGlobal = (AppGlobal)act.getApplicationContext();
        return mAppGlobal.getToken().isEmpty();
    }

    /**
     * With a network, posts a fixed Common/GetData/00 request as the form value "key=..." and the
     * callback stores the reply in AppGlobal later, so the base JSON is not yet set when this
     * returns; offline, a fixed error text is stored at once.
     */
    public static void addData(Context context, int ProvinceVersion,int OilVersionint,int PackageVersion,int BankVersion,final AppGlobal appGlobal) {


        if(TNetworkState.isNetworkAvailable(context)){

            String postData="{\"Controller\":" +
                    "\"Common\"," +
                    "\"Action\":\"GetData\"," +
                    "\"Type\":\"00\"}";
            InvokeHttpsService getBase=new InvokeHttpsService(context, "https://app.fuel-service.example/requesthandler.ashx","key="+postData, new IProcessServiceReturn() {
                @Override
                public void process(String arg0) {
                    // Each run of three U+FFFD replacement characters becomes 号 before the reply
                    // is stored.
                    arg0=arg0.replaceAll("\ufffd\ufffd\ufffd", "号");
                     appGlobal.setBaseJson(arg0+"");
                }
            });
            getBase.execute();

        }else{
            appGlobal.setBaseJson("Intert error");
        }
    }
    /**
     * Reads Data.CardInfo from AppGlobal's login JSON and returns null when that JSON is empty or
     * when any key read here, including Phone, CardType and the three BankInfo fields, is missing,
     * because the get calls throw JSONException. Only the card number, activation, application and
     * settlement-mode values are copied into the returned bean.
     */
    public static CardInfoBean getCardList(Context context,AppGlobal appGlobal){
        CardInfoBean cardinfo=null;

        try {
            if(!TextUtils.isEmpty(appGlobal.getLoginedJson())) {
                JSONObject jsonObject = new JSONObject(appGlobal.getLoginedJson());
                JSONObject JsonUsercard=jsonObject.getJSONObject("Data");
                JSONObject cardlistJOSN =JsonUsercard.getJSONObject("CardInfo");
                cardinfo=new CardInfoBean();;

                String cardNo=cardlistJOSN.getString("CardNo");
                cardlistJOSN.getString("Phone");
                String isActived =cardlistJOSN.getString("IsActived");
                String isApplied=cardlistJOSN.getString("IsApplied");
                String settlementMode =cardlistJOSN.getString("SettlementMode");
                cardlistJOSN.getString("CardType");

                JSONObject bankInfo=cardlistJOSN.getJSONObject("BankInfo");
                BankInfo name1=new BankInfo();
                String bank=bankInfo.getString("Bank");
                String bankCode=bankInfo.getString("BankCode");
                String bankAccount=bankInfo.getString("BankAccount");

                name1.setBank(bank);
                name1.setBankAccount(bankAccount);
                name1.setName(bankCode);

                cardinfo.setCardNo(cardNo);
                cardinfo.setIsActived(isActived);
                cardinfo.setIsApplied(isApplied);
                cardinfo.setSettlementMode(settlementMode);
                Log.e("cardtostring",cardinfo.toString()+"");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Resets the result so that a bean created before the failing key is not returned.
            cardinfo = null;
        }
        return cardinfo;
    }

}
