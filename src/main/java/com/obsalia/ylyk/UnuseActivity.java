/*
 * Shows an order's payment details and hands payment to the UnionPay plugin. fillContentView reads
 * tradeNo from the intent, posts a PayOrder request, and stores the reply's TN, card number,
 * amounts, oil type and count while showing them; it also replaces AppGlobal's token with the one
 * returned. The pay button needs that TN, so it does nothing useful until the reply has supplied
 * one. The plugin's outcome returns through onActivityResult, which opens a success or failure
 * screen or shows a cancel toast.
 */
package com.obsalia.ylyk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.buycard.PayResult_Failed;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnuseActivity extends BaseActivity {

    /**
     * Filled from the PayOrder reply, except tradeNo, which comes from the launching intent.
     */
    private String CardNo,tradeNo,oilAmount,Amount,Count,TN,OilType,date;
    private Button btnButton;
    private AppGlobal appGlobal;
    /**
     * Oil type id to name cache filled by getName; it lives as long as the activity, so entries
     * from earlier calls stay.
     */
    private Map<String,String> map = new HashMap<>();

    private TextView tradeNoTextView,cardNoTextView,oilAmountTextView,amountTextView,countTextView;
    private TextView oilTypeTextView,dateTextView;
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        // Only the not-installed and needs-upgrade return codes are handled; any other return
        // value causes no action here.
        int ret = UPPayAssistEx.startPay(activity, null, null, tn, mode);
        if (ret == UPPayAssistEx.PLUGIN_NEED_UPGRADE
                || ret == UPPayAssistEx.PLUGIN_NOT_INSTALLED) {
            Log.e("TAG", " plugin not found or need upgrade!!!");
            /*
			 * 给用户一个弹窗，提示需要安装支付控件，点击确定，引导用户安装。
			 */
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            // The button labelled to confirm triggers the plugin install; the other one only
            // closes the dialog.
            builder.setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UPPayAssistEx.installUPPayPlugin(UnuseActivity.this);
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with result data is handled; the outcome is the pay_result extra,
        // compared ignoring case.
        if (requestCode == 10 && data != null) {

            String payResult = data.getExtras().getString("pay_result");
            if (payResult.equalsIgnoreCase("success")) {

                // Success passes the card, trade number, paid Amount (under the key oilAmount),
                // oil type id and a fixed Limitation of "100" to the success screen, then closes
                // this one.
                Intent i = new Intent(UnuseActivity.this, BuyOilSuccessActivity.class);
                i.putExtra("CardNo", CardNo);
                i.putExtra("TradeNo", tradeNo);
                i.putExtra("oilAmount", Amount);
                i.putExtra("Limitation", "100");
                i.putExtra("oilTypeId", OilType);
                startActivity(i);
                this.finish();
            } else if (payResult.equalsIgnoreCase("fail")) {
                // Failure opens the failure screen with only the trade number; cancel keeps this
                // screen and its TN, so the pay button can be pressed again.
                Intent i = new Intent(UnuseActivity.this, PayResult_Failed.class);
                i.putExtra("TradeNo", tradeNo);
                startActivity(i);
                this.finish();
            } else if (payResult.equalsIgnoreCase("cancel")) {
                String msg = "用户取消了支付";
                Toast.makeText(UnuseActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void init()
    {
        setTitle("确认支付");
    }
    @Override
    public void fillContentView()
    {
        final LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.activity_unuse,null);
        layContent.addView(layout);

        tradeNoTextView = (TextView) layout.findViewById(R.id.txt_order_id);
        cardNoTextView = (TextView) layout.findViewById(R.id.txt_card);
        oilAmountTextView = (TextView) layout.findViewById(R.id.txt_amount);
        amountTextView = (TextView) layout.findViewById(R.id.txt_order_pay);
        oilTypeTextView = (TextView) layout.findViewById(R.id.txt_type);
        dateTextView = (TextView) layout.findViewById(R.id.txt_date);
        dateTextView.setText(getIntent().getStringExtra("date"));
        btnButton = (Button)layout.findViewById(R.id.confirm_pay);
        appGlobal = (AppGlobal) getApplicationContext();

        tradeNo = getIntent().getStringExtra("tradeNo");
        tradeNoTextView.setText(tradeNo);
        // The progress dialog is closed at the top of the reply callback, before any check, so
        // every reply path closes it.
        DialogUtils.showProgressDialog(this,"正在获取订单信息...");
        String param = "{\"Action\":\"" + "PayOrder" + "\"," +
                    "\"Account\":\"" + appGlobal.getAccountId() + "\"," +
                    "\"TradeNo\":\"" + tradeNo + "\"," +
                    "\"Token\":\"" + appGlobal.getToken() + "\"}";

            InvokeHttpsService httpsService
                    = new InvokeHttpsService(this, "https://service.example/RequestHandler.ashx", "key=" + param,
                    new IProcessServiceReturn() {
                        @Override
                        public void process(String result) {
                            DialogUtils.closeProgressDialog();
                            // A null or empty reply leaves TN unset, so the pay button refuses to
                            // start the plugin.
                            if(result == null || result.isEmpty()){
                                ToastUtils.ToastFailed(UnuseActivity.this,"订单信息获取失败请返回重试");
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // The token is replaced first; a JSONException part-way leaves
                                // fields read earlier set and the rest unchanged.
                                appGlobal.setToken(TPublic.getJsonText(jsonObject,"Token"));
                                TN = TPublic.getJsonText(jsonObject,"TN");
                                CardNo = TPublic.getJsonText(jsonObject,"CardNo");
                                cardNoTextView.setText(CardNo);
                                Amount = TPublic.getJsonText(jsonObject,"Amount");
                                oilAmount = TPublic.getJsonText(jsonObject,"AmountOfOil");
                                oilAmountTextView.setText(oilAmount);
                                amountTextView.setText(Amount);
                                OilType = TPublic.getJsonText(jsonObject,"OilType");
                                // The displayed oil type is the name looked up in AppGlobal's base
                                // JSON, not the raw id.
                                oilTypeTextView.setText(getName(appGlobal.getBaseJson(),OilType));
                                Count = TPublic.getJsonText(jsonObject,"Count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
            httpsService.execute();


    }
    @Override
    public void doOnCreate(){

        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against pressing pay before PayOrder has delivered a TN; mode "00" is
                // passed unchanged to the plugin.
                if(TN == null || TN.isEmpty())
                    ToastUtils.ToastFailed(UnuseActivity.this,"交易流水号获取失败请返回重试");
                else
                doStartUnionPayPlugin(UnuseActivity.this,TN,"00");
            }
        });
    }

    /**
     * Adds every entry of the base JSON's Oils.List array to the id-to-name map and returns the
     * name for oilTypeId. Example: with List [{"Id":"1","Name":"A"}], id "1" gives "A" and id "2"
     * gives null. Duplicate ids keep the last name; a parse error is logged and the lookup falls
     * back to whatever the map already holds.
     */
    public String getName(String baseJson,String oilTypeId){

        try {
            JSONObject mmJsonObject = new JSONObject(baseJson);
            JSONObject jsonobject = mmJsonObject.getJSONObject("Oils");
            JSONArray array = jsonobject.getJSONArray("List");
            for(int i = 0; i<array.length(); i++ ){
                JSONObject itemOil = array.getJSONObject(i);
                String OType = itemOil.getString("Id");
                String Oname = itemOil.getString("Name");
                map.put(OType,Oname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.get(oilTypeId);
    }

}
