/*
 * Shows the detail lines of one order. The parameter string passed in the info extra is sent
 * unchanged to the order handler, and a reply whose Action is OrderDetails and Result is 0 has its
 * Data array turned into OrderListItemBean objects. The adapter is built once around datas, so the
 * parsed items are appended to that list and the adapter is told to redraw. A null reply, a wrong
 * Action, a non-zero Result or unparseable JSON each end in toasts instead.
 */
package com.obsalia.ylyk.main;

import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyOrderListItemAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.OrderListItemBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderInfoActivity extends BaseActivity {
    private ListView lvItem;
    private String infoUrl;
    private String imgUrl;
    private int iid;
    private MyOrderListItemAdapter adapter;
    private Executor et = Executors.newFixedThreadPool(3);

    private AppGlobal appGlobal;


    /**
     * Shared with the adapter; only the HTTPS callback adds to it.
     */
    private List<OrderListItemBean> datas = new ArrayList<OrderListItemBean>();

    @Override
    public void init() {
        setTitle("订单详情");
        setTab(1);
    }

    @Override
    public void fillContentView() {
        View view = getLayoutInflater().inflate(
                R.layout.ui_activity_order_content, null);
        layContent.addView(view);
        lvItem = (ListView) findViewById(R.id.lvItem);

        // The extra holds the whole request parameter sent after key=; if it is absent the body
        // becomes key=null.
        infoUrl = getIntent().getStringExtra("info");
        // The default is the field's current value, 0 at this point, so a missing iid extra leaves
        // iid at 0.
        iid = getIntent().getIntExtra("iid", iid);
    }

    @Override
    public void doOnCreate() {
        // lvItem must already be bound by fillContentView before this runs.
        adapter = new MyOrderListItemAdapter(MyOrderInfoActivity.this, datas);
        lvItem.setAdapter(adapter);

        DialogUtils.showProgressDialog(this, "正在请求数据，请稍候...");
        Log.i("info", "--------------------------------------马上开始请求数据");

        appGlobal = (AppGlobal) getApplicationContext();

        Log.i("zzzinfo", "parameter:" + infoUrl);
        InvokeHttpsService httpsService = new InvokeHttpsService(MyOrderInfoActivity.this,
                "https://app.fuelservice.example/requesthandler.ashx", "key=" + infoUrl, new IProcessServiceReturn() {

            @Override
            public void process(String returnStr) {
                DialogUtils.closeProgressDialog();
                if (returnStr == null) {
                    Toast.makeText(MyOrderInfoActivity.this,
                            "请求失败，可尝试重新操作",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(returnStr);
                    Log.i("info", "json:" + json);
                    if (json.getString("Action").equals("OrderDetails")) {
                        if ("0".equals(json.getString("Result"))) {
                            JSONArray array = json.getJSONArray("Data");
                            Log.i("info", "array:" + array);

                            // The Data array is turned back into text so fastjson can map each
                            // element onto an OrderListItemBean by its field names.
                            List<OrderListItemBean> list = JSON.parseArray(array.toString(), OrderListItemBean.class);
                            Log.i("info", "list:" + list);
                            // Items are appended to whatever datas already holds, not swapped in.
                            datas.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(MyOrderInfoActivity.this, "没有查到详情信息", Toast.LENGTH_SHORT).show();
                            // A fixed toast is followed by the server's Message, read through
                            // TPublic.getJsonText.
                            Toast.makeText(MyOrderInfoActivity.this, TPublic.getJsonText(json, "Message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MyOrderInfoActivity.this,
                                "返回数据非法", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    System.out.println(returnStr);
                    Toast.makeText(MyOrderInfoActivity.this,
                            "返回数据解析失败" + e.getMessage(),

                            Toast.LENGTH_LONG).show();
                    Log.i("info", "返回数据解析失败e.getMessage():" + e.getMessage());
                }

            }
        });
        httpsService.execute();


    }
}
