/*
 * Shows the outcome of binding a settlement account, using values passed in the launching Intent.
 * A "result" extra equal to "1" shows only the failure panel. Any other value shows the success
 * panel, fills in the phone, bank number, bank name and name from the extras, and then logs on
 * again with the stored account id and password to refresh the token. doOnCreate changes the
 * visibility and text of the views that fillContentView looks up, so those lookups must already
 * have run.
 */
package com.obsalia.ylyk;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import org.json.JSONException;
import org.json.JSONObject;

public class BindStateActivity extends  BaseActivity{

    private TextView bankNo;
    private TextView bankName;
    private TextView name;
    private TextView phone;
    private String CardNoString;

    /**
     * Area for binding again; hidden on failure and shown on success.
     */
    private LinearLayout contianer;
    private RelativeLayout success;
    private RelativeLayout fail;


    private AppGlobal appGlobal;
    public void init() {
        setTitle("绑定结算账户");
    }

    public void fillContentView() {

        View view=getLayoutInflater().inflate(R.layout.activity_bind_settlement_success,null);
        layContent.addView(view);//添加子布局
        appGlobal = (AppGlobal) getApplicationContext();

        bankName=(TextView)view.findViewById(R.id.txt_bindbankName_success);
        // Looked up through layContent rather than the inflated view; both find it, because the
        // view has been added to layContent.
        bankNo=(TextView) layContent.findViewById(R.id.txt_bindBankNo_success);
        name=(TextView)view.findViewById(R.id.txt_bind_name);
        phone=(TextView)view.findViewById(R.id.txt_bindphone);
        contianer=(LinearLayout) layContent.findViewById(R.id.liner_gobind);//去绑定
        //找到 布局中的两个相对布局

        success=(RelativeLayout)view.findViewById(R.id.relativeLayout_success_container);
        fail=(RelativeLayout)view.findViewById(R.id.relativeLayout_failed_container);


    }

    public void doOnCreate() {
        Intent intent=getIntent();
        CardNoString = intent.getStringExtra("CardNo");

        String result=intent.getStringExtra("result");
        // The launching Intent must carry a "result" extra; without it this equals call throws
        // NullPointerException.
        if(result.equals("1")){//如果返回结果1，显示绑定失败
            contianer.setVisibility(View.GONE);
            success.setVisibility(View.GONE);
            fail.setVisibility(View.VISIBLE);
        }
        else {
            contianer.setVisibility(View.VISIBLE);
            success.setVisibility(View.VISIBLE);
            fail.setVisibility(View.GONE);

            // The phone number uses the key "phoneString", while the other extras use plain names.
            String phoneString=getIntent().getStringExtra("phoneString");//手机号
            phone.setText(phoneString);
            String bankNoString=intent.getStringExtra("bankNo");
            bankNo.setText(bankNoString);//银行卡号

            String bankNameString=intent.getStringExtra("bankName");
            bankName.setText(bankNameString); 	   //银行名称

            String nameString=intent.getStringExtra("name");
            name.setText(nameString);//姓名

            login();

        }

    }

    //刷新Token
    public void login() {
        final JSONObject data = new JSONObject();
        try {
            data.put("Account", appGlobal.getAccountId());
            data.put("Action", "Logon");
            data.put("Password", appGlobal.getLoginPasswrod());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InvokeHttpsService httpsService = new InvokeHttpsService(BindStateActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + data.toString(), new IProcessServiceReturn() {
            @Override
            public void process(String result) {
                // A null reply is ignored without any message.
                if (result != null) {

                    try {
                        JSONObject json = new JSONObject(result);
                        String action = json.getString("Action");
                        if (action.equals("Logon")) {
                            if ("0".equals(json.getString("Result"))) {

                                String cToken = json.getString("Token");
                                // Stored even when it is empty, because the emptiness check below
                                // does nothing.
                                appGlobal.setToken(cToken);

                                if (cToken.isEmpty()) {

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors, including a missing Action or Result, are shown together
                        // with the exception text.
                        Toast.makeText(BindStateActivity.this, "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        httpsService.execute(new String[]{});
    }
}
