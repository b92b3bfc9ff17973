/*
 * Lets the user link a card to the logged-in account through a form with a card number and a
 * password. The submit button posts a BindAccountCard request built from the account id, the two
 * fields and the stored token. When that reply reports Result "0", its token replaces the stored
 * one and a second request logs on with the same card number and password. A successful logon
 * stores the reply and the token, opens the main screen and finishes this one. Both requests run
 * through InvokeHttpsService, and the logon is started only from inside the bind callback, so it
 * never runs before the bind succeeds.
 */
package com.obsalia.ylyk;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.main.MainActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindOilUnionCardActivity extends BaseActivity {

    /**
     * Card number field. It is read once for the bind request and again when the bind reply
     * arrives, so the logon uses whatever text it holds at that moment.
     */
    private EditText UniCardNo;
    private EditText pwd;
    /**
     * Application object that holds the account id and the token; both callbacks write back into
     * it.
     */
    private AppGlobal appGlobal;
    @Override
    public void init() {
        setTitle("绑定结算账户");
    }

    @Override
    public void fillContentView() {
        // Inflated with no parent and then attached to layContent from the base class, so the
        // field lookups below search this inflated view.
        View view=getLayoutInflater().inflate(R.layout.activity_bind_oil_union_card,null);
        layContent.addView(view);//添加子布局
        //获取编辑框
        UniCardNo=(EditText)view.findViewById(R.id.EdtCardNo_bind_CardNo);
        pwd=(EditText)view.findViewById(R.id.txtCardNo_bind_pwd);

        // The cast works only when the app's application object is an AppGlobal; otherwise it
        // throws ClassCastException.
        appGlobal = (AppGlobal) getApplicationContext();

        View button=view.findViewById(R.id.btn_submit_bind);//找到绑定结算账户按钮，注意button 在 view中，而非直接用
        //为按钮添加点击事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is read from the fields at click time, so each click sends the current
                // text; for card 123 and password abc it contains "CardNo":"123","Password":"abc",
                // and it is sent as the form value key=<json>.
                String str = "{\"Action\":\"BindAccountCard\"," +
                        "\"Account\":\"" + appGlobal.getAccountId() + "\"," +
                        "\"CardNo\":\"" + UniCardNo.getText().toString() + "\"," +
                        "\"Password\":\"" + pwd.getText().toString() + "\"," +
                        "\"Token\":\"" + appGlobal.getToken() + "\"}";
                InvokeHttpsService httpsService = new InvokeHttpsService(BindOilUnionCardActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + str, new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        // A null result counts as a failed request: only a message is shown, and
                        // the token is left unchanged.
                        if (result == null) {
                            Toast.makeText(BindOilUnionCardActivity.this, "登录失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                // getString throws JSONException when Action, Result or Message is
                                // missing, and the catch below then shows the parse-failure text.
                                String action = json.getString("Action");
                                // A reply that names any other action is rejected as invalid data.
                                if (action.equals("BindAccountCard")) {
                                    // "0" means success; any other Result shows the server's
                                    // Message instead.
                                    if ("0".equals(json.getString("Result"))) {

                                        appGlobal.setToken(json.getString("Token"));
                                        // Closes the progress dialog that DialogUtils keeps,
                                        // before the success toast.
                                        DialogUtils.closeProgressDialog();
                                        ToastUtils.ToastSuccess(BindOilUnionCardActivity.this, "绑定成功！");
                                        // The logon payload uses the card number as the account
                                        // name, together with the same password.
                                        JSONObject data=new JSONObject();
                                        try {
                                            data.put("Account", UniCardNo.getText().toString());
                                            data.put("Action", "Logon");
                                            data.put("Password", pwd.getText().toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        InvokeHttpsService httpsService = new InvokeHttpsService(BindOilUnionCardActivity.this, "https://wx.fuelcard.example/RequestHandler.ashx", "key=" + data.toString(), new IProcessServiceReturn() {
                                            @Override
                                            public void process(String result) {
                                                // The raw reply is stored when it reports success,
                                                // and also when it is not valid JSON.
                                                try {
                                                    JSONObject json = new JSONObject(result);
                                                    // optString gives "" for a missing Result, so a
                                                    // reply without one counts as a failure and shows
                                                    // Message, or empty text.
                                                    if (!"0".equals(json.optString("Result"))) {
                                                        ToastUtils.ToastFailed(BindOilUnionCardActivity.this, json.optString("Message"));
                                                        return;
                                                    }
                                                    appGlobal.setLoginedJson(result);
                                                    // Replaces the token again with the one from the
                                                    // logon reply.
                                                    appGlobal.setToken(TPublic.getJsonText(json, "Token"));
                                                    startActivity(new Intent(BindOilUnionCardActivity.this, MainActivity.class));
                                                    // Finishing after starting MainActivity takes this
                                                    // form off the back stack.
                                                    finish();
                                                } catch (JSONException e) {
                                                    appGlobal.setLoginedJson(result);
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // Starts the logon request; its reply arrives in the
                                        // process callback above.
                                        httpsService.execute(new String[]{toString()});
                                    }
                                    else
                                        ToastUtils.ToastFailed(BindOilUnionCardActivity.this,json.getString("Message"));
                                } else {
                                    Toast.makeText(BindOilUnionCardActivity.this, "返回数据非法", Toast.LENGTH_LONG).show();
                                }


                            } catch (JSONException e) {
                                Toast.makeText(BindOilUnionCardActivity.this, "返回数据解析失败" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                });
                // Starts the bind request; everything after it happens in the callback.
                httpsService.execute(new String[]{toString()});

            }
        });

    }

    /**
     * Left empty; all setup is done in fillContentView.
     */
    @Override
    public void doOnCreate() {

    }
    int  flag=0;

}
