/*
 * Payment result screen that also lets the user choose a delivery address for the trade. On
 * creation, and again whenever a launched activity returns, inits fetches the customer's address
 * list, turns its Data array into AddressBean objects with fastjson and refreshes the list
 * adapter. Tapping a row stores its id in cnt and marks that row in the adapter. Submit then sends
 * BindUserInfo with the trade number shown on screen and the chosen address id, and opens the main
 * screen on success. The header texts and the oil name lookup come from the Intent extras and the
 * base JSON in AppGlobal.
 */
package com.obsalia.ylyk;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.adapter.AddressListAdapter;
import com.obsalia.ylyk.global.AddressBean;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.AddGoodsInfoActivity;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyOilSuccessActivity2 extends BaseActivity {


    private TextView oilAnount;
    private TextView orderId;
    private TextView txtOil;
    private String OilMount;
    private String Balance;
    private String BalanceOfMonth;

    private AppGlobal appGlobal;
    private String TypeName;
    /**
     * Passed to the adapter as its third constructor argument.
     */
    private BuyOilSuccessActivity2 activity2;
    /**
     * Flipped on every row tap.
     */
    private boolean isture=true;


    @Override
    public void init() {
        setTitle("支付结果");
    }

    private AddressListAdapter adapter2;
    private ListView lvAddressView;



    /**
     * List shared with adapter2. It is refilled in place with clear and addAll, so the existing
     * adapter shows the new contents after notifyDataSetChanged.
     */
    private List<AddressBean> datas=new ArrayList<>();



    //添加新地址
    public void btnAddAddress(View view) {
        Intent intent=new Intent(getApplicationContext(),AddGoodsInfoActivity.class);

        startActivityForResult(intent,0);
    }

    @Override
    public void fillContentView() {
        View view=getLayoutInflater().inflate(R.layout.activity_buy_oil_success2,null);
        layContent.addView(view);
        oilAnount=(TextView)view.findViewById(R.id.txtPayBuyOil);
        orderId=(TextView)view.findViewById(R.id.pay_getOilOrderId);
        txtOil=(TextView)view.findViewById(R.id.txtOil);
        appGlobal = (AppGlobal) getApplicationContext();
        String oilTypeId=getIntent().getStringExtra("oilTypeId");
        TypeName=getName(oilTypeId);
        orderId.setText(getIntent().getStringExtra("TradeNo"));
        txtOil.setText("恭喜您获得了"+String.valueOf(appGlobal.getTotalOil())+"升油");
        OilMount=getIntent().getStringExtra("oilAmount");


        // Uses the activity's findViewById, which searches the whole window, including the
        // inflated view already attached to layContent.
        lvAddressView=(ListView) findViewById(R.id.lvaddressId);
        adapter2=new AddressListAdapter(this,datas,activity2);
        lvAddressView.setAdapter(adapter2);
        lvAddressView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the row id the adapter reports for this row, not its position; Submit
                // treats 0 as "nothing chosen".
                cnt=id;//传出  选中的item的ID值
                // Gives the tapped position to the adapter to mark as selected, then redraws the
                // rows.
                adapter2.setCntt(position);
                adapter2.notifyDataSetChanged();
                isture=!isture;
            }
        });
    }

    @Override
    public void doOnCreate() {

        // First load of the address list.
        inits();
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every returning activity, without checking requestCode or resultCode.
        inits();
    }

    private void inits(){
        Log.i("info","--------------------------------------马上开始请求数据啦！!!!");
        // Fetched again here because inits also runs from onActivityResult.
        appGlobal = (AppGlobal) getApplicationContext();

        // This request identifies the user by login name and customer id together with the current
        // token.
        final String paramter= "{\"Controller\":\"Account\","+
                "\"Action\":\"Address\","+
                "\"Account\":\"" + appGlobal.getLoginName() + "\"," +
                "\"CustomerId\":\"" + appGlobal.getCustomerId() + "\"," +
                "\"Token\":\"" + appGlobal.getToken() + "\"}";
        Log.i("info", "(还未下载)" + "https://app.fuelcard.example/requesthandler.ashx"
        );


        // The service gets the application context, while the callback shows its toasts through
        // the activity.
        InvokeHttpsService httpsService = new InvokeHttpsService(
                getApplicationContext(),
                "https://app.fuelcard.example/requesthandler.ashx",
                "key=" + paramter,
                //请求完成后要执行的动作，IProcessServiceReturn就是一个接口
                new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        if (result == null) {
                            Toast.makeText(BuyOilSuccessActivity2.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                Log.i("info", "查询" + "https://app.fuelcard.example/requesthandler.ashx");
                                JSONObject json = new JSONObject(result);


                                String action = json.getString("Action");
                                // The reply must name the Address action; a Result other than "0"
                                // shows the server message.
                                if (action.equals("Address")) {
                                    if ("0".equals(json.getString("Result"))) {

                                      JSONArray array=json.getJSONArray("Data");
                                        Log.i("info","array==List=="+array);
                                      // fastjson maps each element of Data to an AddressBean by
                                      // its field names.
                                      List<AddressBean> list=JSON.parseArray(array.toString(),AddressBean.class);
                                        Log.i("info","解析后==List=="+list);
                                       // Clearing first makes the list match the latest reply; an
                                       // empty Data array leaves the list empty.
                                       datas.clear();
                                         datas.addAll(list);
                                        Log.i("info","解析后==datas=="+String.valueOf(datas));
                                        adapter2.notifyDataSetChanged();

                                    } else {
                                        // Shows two toasts in a row: a generic one, then the
                                        // server's Message.
                                        Toast.makeText(BuyOilSuccessActivity2.this, "没有查到列表信息", Toast.LENGTH_SHORT).show();
                                        Toast.makeText(BuyOilSuccessActivity2.this, TPublic.getJsonText(json, "Message"), Toast.LENGTH_SHORT).show();

                                    }
                                } else {
                                    Toast.makeText(BuyOilSuccessActivity2.this, "返回数据非法", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // For malformed JSON, or a missing Action, Result or Data, the raw
                                // reply is printed to standard output and a generic error is
                                // shown.
                                System.out.println(result);
                                Toast.makeText(BuyOilSuccessActivity2.this, "系统异常，请稍候重试", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        //启动后台任务，开始访问网络。
        httpsService.execute(new String[]{});
    }

    /**
     * Maps id to name, filled again on every getName call.
     */
    Map<String ,String> map=new HashMap<>();
    /**
     * Builds the id-to-name map from Oils.List in the base JSON and returns the name for id, or
     * null when it is not found or parsing fails first.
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
     * Zero until a row is tapped, so an address whose row id is 0 can never be submitted.
     */
    private long cnt;//选中的收货地址ID
    public void Submit(View view) {
        if(cnt==0){
            Toast.makeText(this, "请选择一个收货地址", Toast.LENGTH_LONG).show();
        }else {


            // This dialog is closed at the start of the callback, before the reply is checked.
            DialogUtils.showProgressDialog(BuyOilSuccessActivity2.this, "正在查询数据，请稍候...");

            Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");

            // TradeNo is read from the orderId view, which fillContentView set from the TradeNo
            // extra; AddressId is cnt written as text, for example 15 becomes "15".
            final String paramter2 = "{\"Controller\":\"Buying\"," +
                    "\"Action\":\"BindUserInfo\"," +
                    "\"Account\":\"" + appGlobal.getLoginName() + "\"," +
                    "\"CustomerId\":\"" + appGlobal.getCustomerId() + "\"," +
                    "\"TradeNo\":\"" + orderId.getText().toString() + "\"," +
                    "\"AddressId\":\"" + cnt + "\"," +
                    "\"Token\":\"" + appGlobal.getToken() + "\"}";
            Log.i("info", "(还未下载)" + "https://app.fuelcard.example/requesthandler.ashx");
            InvokeHttpsService httpsService = new InvokeHttpsService(getApplicationContext(),
                    "https://app.fuelcard.example/requesthandler.ashx",
                    "key=" + paramter2,
                    //请求完成后要执行的动作，IProcessServiceReturn就是一个接口
                    new IProcessServiceReturn() {
                        @Override
                        public void process(String result) {
                            DialogUtils.closeProgressDialog();
                            if (result == null) {
                                Toast.makeText(BuyOilSuccessActivity2.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    Log.i("info", "查询" + "https://app.fuelcard.example/requesthandler.ashx");
                                    JSONObject json = new JSONObject(result);

                                    String action = json.getString("Action");
                                    if (action.equals("BindUserInfo")) {
                                        // On success the main screen is opened and this activity
                                        // stays on the back stack.
                                        if ("0".equals(json.getString("Result"))) {

                                            ToastUtils.ToastSuccess(BuyOilSuccessActivity2.this, "提交成功！请您耐心等待！");

                                            Intent intent=new Intent(BuyOilSuccessActivity2.this,MainActivity.class);
                                            startActivity(intent);//跳转

                                        }
                                        else {
                                            // Any other Result shows a generic toast, followed by
                                            // the server's Message.
                                            Toast.makeText(BuyOilSuccessActivity2.this, "没有查到列表信息", Toast.LENGTH_SHORT).show();
                                            Toast.makeText(BuyOilSuccessActivity2.this, TPublic.getJsonText(json, "Message"), Toast.LENGTH_SHORT).show();

                                        }
                                    } else {
                                        Toast.makeText(BuyOilSuccessActivity2.this, "返回数据非法", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // For a reply that is not valid JSON, or lacks Action or
                                    // Result, the raw text is printed and a generic error is
                                    // shown.
                                    System.out.println(result);
                                    Toast.makeText(BuyOilSuccessActivity2.this, "系统异常，请稍候重试", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
            //启动后台任务，开始访问网络。
            httpsService.execute(new String[]{});
        }


    }

}
