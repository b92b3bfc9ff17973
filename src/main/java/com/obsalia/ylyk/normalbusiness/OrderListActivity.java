/*
 * Queries one month of orders. fillContentView inflates the records layout and binds the count
 * label, the list and the month field, so it must run before SearchOrder. SearchOrder checks the
 * month and sends a request with the session values from AppGlobal. The reply's Data array is
 * parsed with fastjson into OrderListBean1 objects that replace the contents of datas, the same
 * list the adapter holds, so notifyDataSetChanged shows them. An invalid-token reply clears the
 * stored token and opens the login screen.
 */
package com.obsalia.ylyk.normalbusiness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyOrderListAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.OrderListBean1;
import com.obsalia.ylyk.main.NewLoginActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
@SuppressLint("DefaultLocale")
public class OrderListActivity extends BaseActivity {

    private View v;
    private Map<String, String> map;
    private TextView Month;
    private ListView listOrder;
    private TextView txtByMonth;
    private EditText edtByMonth;
    private TextView number;
    private Button btnQuery;
    private MyOrderListAdapter adapter;
    private List<Map<String, String>> dataList;
    private AppGlobal appGlobal;
    private String count;
    /**
     * Shared by the adapter and the reply callback; it is cleared and refilled in place, never
     * reassigned, so every adapter built on it sees the new rows.
     */
    private List<OrderListBean1> datas = new ArrayList<OrderListBean1>();
    /**
     * Handed to each new adapter; it starts at 1001, and after a reply with orders it holds the
     * last order's id, which the next SearchOrder passes on.
     */
    private int listItemId = 1001;
    private TextView  counts;
    @Override
    public void init() {
        setTitle("订单查询");
        setTab(0);
    }

    @Override
    public void fillContentView() {
        /*在content中加入订单查询的ui资源*/
        View v = getLayoutInflater().inflate(R.layout.ui_activity_business_records_content, null);
        layContent.addView(v);

        appGlobal = (AppGlobal) getApplicationContext();
        // These lookups use the activity's findViewById instead of v's, which works because v was
        // added to layContent just above.
        number = (TextView) findViewById(R.id.txtNum);
        listOrder = (ListView) findViewById(R.id.lstsettlement);
        Month = (TextView) findViewById(R.id.edtMonth);
    }

    //查询方法
    public void SearchOrder(View v) {
        // A new adapter over the same datas list is set on every call, before the month is
        // checked.
        adapter = new MyOrderListAdapter(OrderListActivity.this, datas, listItemId);
        listOrder.setAdapter(adapter);

        // The month must be six digits as yyyyMM with a month part from 01 to 12: 201503 passes,
        // while 201513 and 2015-3 fail. The digit test runs before the parseInt calls, and ||
        // stops at the first true test, so parseInt only ever sees digits.
        String month = Month.getText().toString();
        if (month.length()!=6||!month.matches("\\d{6}")||Integer.parseInt(month.substring(4, 6)) > 12||Integer.parseInt(month.substring(4, 6)) < 1) {
            Toast.makeText(OrderListActivity.this, "请输入有效日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // Years before 2014 only show a toast, and no request is sent.
        if (Integer.parseInt(month.substring(0, 4)) < 2014) {
            Toast.makeText(OrderListActivity.this, "您穿越拉！", Toast.LENGTH_SHORT).show();

        } else {
            DialogUtils.showProgressDialog(this, "正在查询数据，请稍候...");
            Log.i("info", "--------------------------------------马上开始请求数据啦！!!!");
            // The request JSON carries the account, the customer id, the month that passed the
            // check and the session token, all taken from AppGlobal.
            appGlobal = (AppGlobal) getApplicationContext();
            /*
             * Json格式字符串封装
             * */
            String paramter = "{\"Controller\":\"Business\",\"Action\":\"Order\",\"Account\":\"" + appGlobal.getAccountId()
                    + "\",\"CustomerId\":\"" + appGlobal.getCustomerId() + "\",\"Month\":\"" + Month.getText() + "\",\"Token\":\"" + appGlobal.getToken() + "\"}";

            Log.i("info", "(还未下载)" + "https://app.oilcard.example/requesthandler.ashx");
            // The application context is passed to the service, while the toasts and the dialog in
            // the callback use the activity.
            InvokeHttpsService httpsService = new InvokeHttpsService(
                    getApplicationContext(),
                    "https://app.oilcard.example/requesthandler.ashx",
                    "key=" + paramter,
                    new IProcessServiceReturn() {

                        @SuppressLint("DefaultLocale")
                        @Override
                        public void process(String result) {
                            // The progress dialog shown before the request is closed first, on
                            // every path.
                            DialogUtils.closeProgressDialog();
                            if (result == null) {
                                Toast.makeText(OrderListActivity.this, "请求失败，可尝试重新操作", Toast.LENGTH_LONG).show();

                            } else {
                                try {
                                    Log.i("info", "查询" + "https://app.oilcard.example/requesthandler.ashx");
                                    JSONObject json = new JSONObject(result);
                                    if (json.getString("Action").equals("Order")) {
                                        if ("0".equals(json.getString("Result"))) {
                                            JSONArray array = json.getJSONArray("Data");
                                            // An empty array only adds a toast and still runs the
                                            // code below, so datas is cleared and the label shows
                                            // zero orders.
                                            if (array.length() == 0) {
                                                ToastUtils.ToastFailed(OrderListActivity.this,
                                                        "没有查询到订单信息");
                                            }
                                            Log.i("info", "array==List==" + array);
                                            // fastjson maps the keys onto OrderListBean1 whatever
                                            // their case; the values stay as the server sent them.
                                            String arrStr = array.toString();
                                            Log.i("info", "arrStr==arrStr==" + arrStr);
                                            List<OrderListBean1> List = JSON.parseArray(arrStr, OrderListBean1.class);
                                            Log.i("info", "解析后==List==" + List);
                                            // Clearing and then adding in place keeps the
                                            // adapter's list reference valid and drops any earlier
                                            // month's rows.
                                            datas.clear();
                                            datas.addAll(List);
                                            // The label counts the parsed orders; with three
                                            // orders it reads 您一共有3笔订单.
                                            number.setText("您一共有" + datas.size() + "笔订单");
                                            // Each pass overwrites listItemId, so after the loop
                                            // it holds the last order's id; with no orders it
                                            // keeps its previous value.
                                            for (int i = 0; i < datas.size(); ++i) {
                                                listItemId = datas.get(i).getId();
                                                Log.i("info", "a========"+listItemId);
                                            }
                                            Log.i("info", "解析后==datas==" + String.valueOf(datas));
                                            adapter.notifyDataSetChanged();

                                            Log.i("info", "==listItemId============" + listItemId);
                                        } else {
                                            // A Message of 无效的Token means the session has expired.
                                            // The token is cleared and the login screen started,
                                            // without finishing this activity.
                                            if (json.getString("Message").equals("无效的Token")) {
                                                Toast.makeText(OrderListActivity.this, "登陆超时，请重新登录！", Toast.LENGTH_SHORT).show();
                                                appGlobal.setToken("");
                                                Intent intent = new Intent(OrderListActivity.this, NewLoginActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // Any other failure message from the server is shown
                                                // as it came.
                                                Toast.makeText(OrderListActivity.this, json.getString("Message"), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }

                                    } else {
                                        Toast.makeText(OrderListActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A missing key or malformed JSON seen by org.json ends here,
                                    // and the raw reply is printed to standard output first.
                                    System.out.println(result);
                                    Toast.makeText(OrderListActivity.this, "系统异常，请重试", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
            httpsService.execute();

        }

    }

    @Override
    public void doOnCreate() {
    }

}
