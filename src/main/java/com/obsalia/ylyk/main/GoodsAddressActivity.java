/*
 * Lists the signed-in user's delivery addresses and lets them add new ones. The layout goes into
 * the base class's content area, and the list view is bound to an adapter over the shared datas
 * list. inits posts an address query built from the login name, customer id and token held in
 * AppGlobal. The callback parses the reply, refills datas in place and notifies the adapter.
 * Returning from any started activity runs the same query again.
 */
package com.obsalia.ylyk.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.AddressListAdapter;
import com.obsalia.ylyk.global.AddressBean;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsAddressActivity extends BaseActivity
{
    private ListView lvAddressView;
    /**
     * The adapter is also given this list. It is cleared and refilled in place rather than
     * reassigned, so the adapter keeps pointing at the current rows.
     */
    private List<AddressBean> datas = new ArrayList<AddressBean>();
    private AppGlobal appGlobal;
    private AddressListAdapter adapter2;
    private GoodsAddressActivity addressActivity;
    private Button button;
    private Context context;
    private TextView nameTextView;

    /**
     * Click handler that opens the add-address screen with request code 0. Its return lands in
     * onActivityResult, which reloads the list.
     */
    public void btnAddAddress(View view)
    {
        Intent intent = new Intent(getApplicationContext(), AddGoodsInfoActivity.class);
        startActivityForResult(intent, 0);
    }

    public void init()
    {
        setTitle("地址管理");
        setTab(1);
    }

    @Override
    public void fillContentView()
    {
        View view = getLayoutInflater().inflate(R.layout.ui_activity_goods_address_info, null);
        layContent.addView(view);
        appGlobal = (AppGlobal) getApplicationContext();
    }

    /**
     * Looks up the list view in the layout added by fillContentView, so that layout must already
     * be inflated or findViewById returns null.
     */
    @Override
    public void doOnCreate()
    {
        lvAddressView = (ListView) findViewById(R.id.lvaddressId);
        adapter2 = new AddressListAdapter(this, datas, addressActivity);
        lvAddressView.setAdapter(adapter2);
        inits();
    }

    private void inits()
    {
        DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
        Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
        appGlobal = (AppGlobal) getApplicationContext();
        // The request JSON names the Account controller's Address action and carries the
        // credentials from AppGlobal. It is sent as the value of a key form field.
        String parameter = "{\"Controller\":\"Account\",\"Action\":\"Address\"," + "\"Account\":\"" + appGlobal.getLoginName()
                + "\",\"CustomerId\":\"" + appGlobal.getCustomerId() + "\",\"Token\":\""
                + appGlobal.getToken() + "\"}";
        InvokeHttpsService invokeHttpsService = new InvokeHttpsService(getApplicationContext(),
                "https://app.oilcard.example/requesthandler.ashx", "key=" + parameter,
                new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        DialogUtils.closeProgressDialog();
                        // A null result is treated as a failed request and only shows a toast.
                        if (result == null) {
                            Toast.makeText(GoodsAddressActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The reply must echo the Address action; any other action is rejected
                            // as invalid data.
                            if (jsonObject.getString("Action").equals("Address")) {
                                // Result "0" means success with rows under Data; any other result
                                // is checked for the invalid-token message.
                                if ("0".equals(jsonObject.getString("Result"))) {
                                    JSONArray array = jsonObject.getJSONArray("Data");
                                    // An empty array only shows a toast and leaves datas as it
                                    // was, so rows from an earlier load stay visible.
                                    if (array.length() == 0){
                                        Toast.makeText(GoodsAddressActivity.this, "您还没有地址！", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Log.i("info", "array==List==" + array );
                                        List<AddressBean> addressBeen = JSON.parseArray(
                                                array.toString(),AddressBean.class);
                                        Log.i("info", "解析后==List==" + addressBeen );
                                        datas.clear();
                                        datas.addAll(addressBeen);
                                        Log.i("info", "解析后==datas==" + datas );
                                        adapter2.notifyDataSetChanged();
                                    }
                                } else if (jsonObject.getString("Message").equals("无效的Token")) {
                                    Toast.makeText(GoodsAddressActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                    // The token is emptied so AppGlobal no longer holds the
                                    // rejected value when the login screen opens.
                                    appGlobal.setToken("");
                                    Intent intent = new Intent(GoodsAddressActivity.this, NewLoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(GoodsAddressActivity.this, "没有查到列表信息", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(GoodsAddressActivity.this, "返回数据非法",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException ej) {
                            // Any JSONException, including a missing Action, Result, Message or
                            // Data key, prints the raw reply and shows the parser message.
                            System.out.println(result);
                            Toast.makeText(GoodsAddressActivity.this, "返回数据解析失败" + ej.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                    }

                });
        invokeHttpsService.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for every request and result code, including when an add is cancelled.
        inits();
    }
}
