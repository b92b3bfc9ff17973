/*
 * Payment result screen. It shows the trade number and the total oil from AppGlobal, and asks the
 * server for the card balance for the oil type that was bought. The oil type id from the Intent
 * becomes a display name through the Oils list in the stored base JSON. When the balance reply
 * arrives, its token replaces the stored one and the purchase line is filled in with the amount
 * and that name.
 */
package com.obsalia.ylyk;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOilSuccessActivity extends BaseActivity {


    private TextView oilAnount;
    private TextView orderId;
    private TextView txtOil;
    private String OilMount;
    private String Balance;
    private String BalanceOfMonth;

    private AppGlobal appGlobal;
    private String TypeName;
    @Override
    public void init() {
        setTitle("支付结果");
    }

    @Override
    public void fillContentView() {
        View view=getLayoutInflater().inflate(R.layout.activity_buy_oil_success,null);
        layContent.addView(view);
        oilAnount=(TextView)view.findViewById(R.id.txtPayBuyOil);
        orderId=(TextView)view.findViewById(R.id.pay_getOilOrderId);
        txtOil=(TextView)view.findViewById(R.id.txtOil);
        appGlobal = (AppGlobal) getApplicationContext();
        // The name is looked up before the request, so TypeName is already set when the callback
        // builds the purchase text.
        String oilTypeId=getIntent().getStringExtra("oilTypeId");
        TypeName=getName(oilTypeId);
        orderId.setText(getIntent().getStringExtra("TradeNo"));
        txtOil.setText("恭喜您获得了"+String.valueOf(appGlobal.getTotalOil())+"升油");
        OilMount=getIntent().getStringExtra("oilAmount");
        String paramter = "{\"Action\":\"CardBalance\"," +
                "\"Account\":\"" + appGlobal.getAccountId() + "\"," +
                "\"CardNo\":\"" + getIntent().getStringExtra("CardNo") + "\"," +
                "\"OilType\":\"" + oilTypeId + "\"," +
                "\"Token\":\"" + appGlobal.getToken() + "\"}";
        // This dialog is closed first thing in the callback, whether or not the reply parses.
        DialogUtils.showProgressDialog(BuyOilSuccessActivity.this, "正在获取新数据...");
        InvokeHttpsService httpsService = new InvokeHttpsService(this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + paramter, new IProcessServiceReturn() {

            @Override
            public void process(String json) {
                DialogUtils.closeProgressDialog();
                try {
                    // If Balance, BalanceOfMonth or Token is missing, the catch skips the
                    // remaining steps, so the stored token and the purchase text stay as they
                    // were.
                    JSONObject jsonObject = new JSONObject(json);
                    Balance = jsonObject.getString("Balance");
                    BalanceOfMonth = jsonObject.getString("BalanceOfMonth");
                    appGlobal.setToken(jsonObject.getString("Token"));

                    oilAnount.setText("您本次购买了"+OilMount+"升"+TypeName+"汽油");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        httpsService.execute(new String[]{});
    }

    @Override
    public void doOnCreate() {

    }

    /**
     * Maps id to name. It is filled on every getName call, so repeated calls simply put the same
     * entries again.
     */
    Map<String ,String> map=new HashMap<>();
    /**
     * Reads the Oils.List array from the base JSON into the map and returns the name for id. With
     * List [{"Id":"92","Name":"A"}] and id "92" it returns "A"; it returns null when id is absent
     * or when parsing fails before that entry is reached.
     */
    public String getName(String id){


        try {

            JSONArray listOils= null;
            listOils = new JSONObject(appGlobal.getBaseJson()).getJSONObject("Oils").getJSONArray("List");
            for (int i = 0; i < listOils.length(); i++) {
                JSONObject itemOil = listOils.getJSONObject(i);
                String OType=itemOil.getString("Id");
                String Oname=itemOil.getString("Name");
                map.put(OType,Oname);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.get(id);
    }



    /**
     * Click handler that opens the main screen without finishing this one.
     */
    public void Complete(View view) {
        Intent intent=new Intent(getApplicationContext(),MainActivity.class);
        startActivity(intent);
    }
}
