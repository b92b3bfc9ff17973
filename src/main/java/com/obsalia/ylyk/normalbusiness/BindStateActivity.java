/*
 * Shows the result of binding a settlement bank account, picking a failure panel or a success
 * panel from the launching intent's extras. fillContentView inflates the layout into layContent
 * and caches the views and the AppGlobal application object. doOnCreate reads those fields, so
 * fillContentView has to have run first. On success the phone, bank number, bank name and holder
 * name extras are copied into the text views, and login posts a Logon request whose returned token
 * is stored in AppGlobal.
 */
package com.obsalia.ylyk.normalbusiness;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;

import org.json.JSONException;
import org.json.JSONObject;

public class BindStateActivity extends BaseActivity {

    private AppGlobal appGlobal;
    private TextView bankName;
    private TextView bankNo;
    private String CardNoString;
    private TextView name;
    private TextView phone;
    private LinearLayout contianer;
    private RelativeLayout success;
    private RelativeLayout fail;

    @Override
    public void init() {
        setTitle("绑定结算账户");
    }

    /**
     * 填充内容区
     */
    @Override
    public void fillContentView() {
        View v = this.getLayoutInflater().inflate(
                R.layout.activity_bind_settlement_success, null);
        layContent.addView(v);
        appGlobal = (AppGlobal) getApplicationContext();
        bankName = (TextView) v.findViewById(R.id.txt_bindbankName_success);
        // bankNo and contianer are looked up from layContent rather than v; this finds them only
        // because v was added to layContent on the line above.
        bankNo = (TextView) layContent.findViewById(R.id.txt_bindBankNo_success);
        name = (TextView) v.findViewById(R.id.txt_bind_name);
        phone = (TextView) v.findViewById(R.id.txt_bindphone);
        contianer = (LinearLayout) layContent.findViewById(R.id.liner_gobind);
        success = (RelativeLayout) v.findViewById(R.id.relativeLayout_success_container);
        fail = (RelativeLayout)v.findViewById(R.id.relativeLayout_failed_container);
    }

    @Override
    public void doOnCreate() {
        Intent intent = this.getIntent();
        CardNoString = intent.getStringExtra("CardNo");
        String result = intent.getStringExtra("result");
        // A result of "1" is the failure case: the bind container and success panel are hidden and
        // only the failure panel is shown. Other values take the success branch.
        if(result.equals("1")){
            contianer.setVisibility(View.GONE);

            success.setVisibility(View.GONE);
            fail.setVisibility(View.VISIBLE);

        } else {

            contianer.setVisibility(View.VISIBLE);

            success.setVisibility(View.VISIBLE);
            fail.setVisibility(View.GONE);
            String phoneString = this.getIntent().getStringExtra("phoneString");
            phone.setText(phoneString);
            String bankno = intent.getStringExtra("bankNo");
            bankNo.setText(bankno);
            String bankname = intent.getStringExtra("bankName");
            bankName.setText(bankname);
            String names = intent.getStringExtra("name");
            name.setText(names);
            // Only the success branch refreshes the token; the failure branch makes no network
            // call.
            login();
        }
    }

    // Logs on again with the stored credentials to obtain a fresh token
    public void login() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Account and Password come from the values held in AppGlobal, so they must be set
            // there before this screen opens.
            jsonObject.put("Account", this.appGlobal.getAccountId());
            jsonObject.put("Action", "Logon");
            jsonObject.put("Password", this.appGlobal.getLoginPasswrod());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The JSON travels as form text of the shape key={...}; process receives the reply text.
        InvokeHttpsService readCacood = new InvokeHttpsService(this,
                "https://service.example/RequestHandler.ashx", "key=" + jsonObject.toString(),
                new IProcessServiceReturn() {

                    @Override
                    public void process(String returnValue) {

                        if (returnValue.toString() != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(returnValue);
                                // The token is stored only when the reply echoes Action "Logon"
                                // and Result is the string "0". Any other well-formed reply is
                                // ignored without notice.
                                if (jsonObject.getString("Action").equals("Logon")
                                        && "0".equals(jsonObject.getString("Result"))) {
                                    String cToken = jsonObject.getString("Token");
                                    appGlobal.setToken(cToken);

                                    if (cToken.isEmpty()) {
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or a missing Action, Result or Token key, makes
                                // getString throw; the message is shown in a long toast.
                                Toast.makeText(BindStateActivity.this, "返回数据解析失败" + e.getMessage(),
                                        Toast.LENGTH_LONG).show();
                            }

                        }

                    }
                });
        readCacood.execute();
    }

}
