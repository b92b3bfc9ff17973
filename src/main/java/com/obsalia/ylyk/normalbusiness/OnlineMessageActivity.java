/*
 * Runs the online feedback form: it puts the form into the base activity's content area, draws a
 * captcha image and keeps its text in codeString, and checks the entries on submit before sending
 * them. codeString is replaced along with the image when the form is built, on the new-code button
 * and on the refill button, and in each place getCode is read right after createBitmap. Submit
 * checks the captcha, then the required fields, then the email pattern, and stops at the first
 * failure with a toast. Only then does it build a JSON request and run an InvokeHttpsService,
 * whose callback reads the reply and closes the activity on success.
 */
package com.obsalia.ylyk.normalbusiness;

import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsalia.ylyk.R;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.BaseActivity;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.RandomCode;
import com.obsalia.ylyk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线留言
 */
public class OnlineMessageActivity extends BaseActivity{

    private Button submit , btnGetNewCode , btnRefill ;
    private EditText edtEmail , edtPhone , edtLinkman , edtPhone2 , edtMore, edtCode;
    private ImageView codeImageView;
    /**
     * Text of the captcha now on screen; submit compares the typed code against it.
     */
    private String codeString = "";
    private AppGlobal appGlobal;

    @Override
    public void init() {
        setTitle("在线留言");
        setTab(0);
    }

    @Override
    public void fillContentView() {
        appGlobal = (AppGlobal) getApplicationContext();
        /*在content中加入留言页的ui资源*/
        View v = getLayoutInflater().inflate(R.layout.ui_activity_online_message_content, null);
        // layContent comes from BaseActivity; the form is inflated without a parent and added
        // there, and every lookup below goes through v.
        layContent.addView(v);

        codeImageView = (ImageView) v.findViewById(R.id.ImageCode);
        edtCode = (EditText) v.findViewById(R.id.edtCode);
        edtMore = (EditText) v.findViewById(R.id.edtRemark);
        edtEmail = (EditText) v.findViewById(R.id.edtEmail);
        edtEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // edtPhone2 holds the view with id edtPhone1 and is sent as Tel; edtPhone holds
        // edtPhoneNumber, is required, and is sent as Phone.
        edtPhone2 = (EditText) v.findViewById(R.id.edtPhone1);
        edtPhone = (EditText) v.findViewById(R.id.edtPhoneNumber);
        edtLinkman = (EditText) v.findViewById(R.id.edtLinkman);
        // The first captcha is drawn as the form is built, and its text is read straight after so
        // codeString matches this image.
        codeImageView.setImageBitmap(RandomCode.getInstance().createBitmap());
        codeString = RandomCode.getInstance().getCode();
        Log.e("验证码",codeString);
        submit = (Button) v.findViewById(R.id.btnSubmit);
        btnGetNewCode = (Button) v.findViewById(R.id.btnGetNewCode);
        /*点击按钮重新获取一个验证码*/
        btnGetNewCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed code is cleared along with the new image, so an old entry is not
                // checked against the new text.
                edtCode.setText("");
                codeImageView.setImageBitmap(RandomCode.getInstance().createBitmap());
                codeString = RandomCode.getInstance().getCode();
                Log.e("验证码",codeString);
            }
        });
        /*重新填写，清空所有信息值*/
        btnRefill = (Button) v.findViewById(R.id.btnReInput);
        btnRefill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refill empties all six inputs, including the optional second phone, and also
                // draws a fresh captcha.
                edtLinkman.setText("");
                edtMore.setText("");
                edtCode.setText("");
                edtEmail.setText("");
                edtPhone2.setText("");
                edtPhone.setText("");
                codeImageView.setImageBitmap(RandomCode.getInstance().createBitmap());
                codeString = RandomCode.getInstance().getCode();
                Log.e("验证码",codeString);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            // Each check returns after its own toast, so a tap shows at most one error, and the
            // request is built only when every check passes.
            @Override
            public void onClick(View v) {
                /*
                 * 验证码限制
                 * */
                if(!codeString.equalsIgnoreCase(edtCode.getText().toString())){
                    // The comparison ignores case, so an entry of ab3x passes against AB3X.
                    ToastUtils.ToastFailed(OnlineMessageActivity.this, "验证码输入有误");
                    return;
                }
                /*
                 * 必填的Edittext都不能为空
                 * */
                if(edtLinkman.getText().toString().equals("")||edtEmail.getText().toString().equals("")||
                        edtMore.getText().toString().equals("")||edtPhone.getText().toString().equals("")){
                    // The second phone (sent as Tel) is the only input not required here, so it
                    // may be sent empty.
                    ToastUtils.ToastFailed(OnlineMessageActivity.this, "请填写必填项");
                        return;
                }
                /*
                 * 邮箱地址限制
                 * */
                String reg = "[\\w]+(\\.[\\w]+)*@[\\w]+(\\.[\\w]+)+";
                if(!edtEmail.getText().toString().matches(reg)){
                    ToastUtils.ToastFailed(OnlineMessageActivity.this, "邮箱格式不正确！");
                    return;
                }
                /*
                 * json格式的字符串封装
                 * */
                String parameter = "{\"Controller\":\"Common\",\"Action\":\"Feedback\",\"Name\":"
                        + JSONObject.quote(edtLinkman.getText().toString()) + ",\"Phone\":" + JSONObject.quote(edtPhone.getText().toString())
                        + ",\"Tel\":" + JSONObject.quote(edtPhone2.getText().toString()) + ",\"Email\":"
                        + JSONObject.quote(edtEmail.getText().toString()) + ",\"Comment\":" + JSONObject.quote(edtMore.getText().toString()) + "}";

                // JSONObject.quote escapes each typed value and wraps it in quotes, so quotes or
                // backslashes in the input stay inside their JSON string. The request text is key=
                // followed by that JSON.
                InvokeHttpsService httpsService = new InvokeHttpsService(OnlineMessageActivity.this, "https://app.oilcard.example/requesthandler.ashx",
                        "key=" + parameter, new IProcessServiceReturn() {
                    @Override
                    public void process(String result) {
                        // The dialog is closed first, so it goes away on every path, including a
                        // null reply and a parse error.
                        DialogUtils.closeProgressDialog();
                        if (result == null) {
                            ToastUtils.ToastFailed(OnlineMessageActivity.this, "请求失败请稍候重试");
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                // Success needs the reply to echo Action Feedback and have Result
                                // equal to the string 0. A missing key makes getString throw,
                                // which lands in the catch below.
                                if (json.getString("Action").equals("Feedback")) {
                                    if ("0".equals(json.getString("Result"))) {
                                        ToastUtils.ToastSuccess(OnlineMessageActivity.this, "提交成功，感谢您的留言");
                                        // The form closes only on success; on any failure the
                                        // entries stay for another try.
                                        finish();

                                    } else {
                                        ToastUtils.ToastFailed(OnlineMessageActivity.this,"提交失败！请仔细检查各项");
                                    }
                                } else {
                                    ToastUtils.ToastFailed(OnlineMessageActivity.this, "返回数据非法");
                                }
                            } catch (JSONException e) {
                                System.out.println(result);
                                ToastUtils.ToastFailed(OnlineMessageActivity.this, "系统异常，请重试");
                            }
                        }

                    }
                });
                httpsService.execute();
            }
        });
    }

    @Override
    public void doOnCreate() {

    }

}
