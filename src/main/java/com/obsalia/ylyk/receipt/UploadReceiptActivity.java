/*
 * Lets a user photograph or pick a receipt image, uploads it as a multipart POST through a Volley
 * queue, and then sends the stored file name with card number, oil type and amount to a JSON
 * service. Picking a photo goes from button1 through the bottom popup and an activity result.
 * onActivityResult saves a full-quality JPEG copy, shrinks the bitmap, records its PNG size in KB
 * as max, and calls PostImage. PostImage shows a progress ring and starts RunProgressThread and
 * TryUploadThread together. A successful image reply sets imgName and flag, which close the ring
 * and unlock btnSubmit, whose UpLoad call finishes the activity on success. The fields imgName,
 * flag, max, speed, myBitmap and OilType are shared between the main thread and background
 * threads.
 */
package com.obsalia.ylyk.receipt;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obsalia.ylyk.R;
import com.obsalia.ylyk.adapter.MyCustomSpinnerAdapter;
import com.obsalia.ylyk.global.AppGlobal;
import com.obsalia.ylyk.global.CardInfoBean;
import com.obsalia.ylyk.global.OilBean;
import com.obsalia.ylyk.global.TPublic;
import com.obsalia.ylyk.normalbusiness.BindOilUnionCardActivity;
import com.obsalia.ylyk.utils.BitmapUtils;
import com.obsalia.ylyk.utils.DialogUtils;
import com.obsalia.ylyk.utils.Getspeed;
import com.obsalia.ylyk.utils.IProcessServiceReturn;
import com.obsalia.ylyk.utils.InvokeHttpsService;
import com.obsalia.ylyk.utils.ToastUtils;

import info.solravo.uploadfiledemo.http.MultipartRequest;
import info.solravo.uploadfiledemo.http.MultipartRequestParams;
import info.solravo.uploadfiledemo.http.RoundProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadReceiptActivity extends Activity {

    private AppGlobal appGlobal;
    private PopupWindow popupWindow;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a gallery result.
     */
    public static final int CAPTURE_PHOTO = 1;//拍照
    public static final int GALLARY_PHOTO = 2;//相册
    private Button btnSubmit; //提交按钮
    private Button button1;//选择图片
    private ArrayList<OilBean> mOils = new ArrayList<OilBean>();
    private List<String> spOiList = new ArrayList<String>();
    /**
     * Id (OType) of the oil entry chosen in spinner_oiltype; it stays null until the spinner
     * reports a selection, in which case TryUploadThread sends "0" and UpLoad's string
     * concatenation writes the text null.
     */
    private String OilType;
    private EditText MoenyOfPackage;
    private ImageView test;   //测试
    /**
     * Last reply parsed from the image server in the success listener.
     */
    private JSONObject obj; //获取图片名称的json
    /**
     * File name the image server returned for the uploaded receipt; empty means no stored image
     * yet. It keeps RunProgressThread looping, gates btnSubmit, and is reset on each new pick and
     * on cancel.
     */
    private String imgName = "";
    private Bitmap myBitmap;     //压缩后的图片
    /**
     * MediaStore row created just before launching the camera; the camera writes the photo into it
     * and the CAPTURE_PHOTO branch reads it back.
     */
    private Uri photoUri;
    /**
     * Size in KB of the compressed bitmap's PNG encoding, used as the ring maximum; 204,800 bytes
     * gives 200, and anything under 1,024 bytes gives 0.
     */
    private int max;

    /**
     * Set from the account id in initView and sent as CardNo, independent of the card list built
     * in addCardData.
     */
    private String cardNo;

    private Spinner spinner_card; //油联卡列表
    private Spinner spinner_oiltype; //油品类型列表
    private LinearLayout llCardId; //卡号


    View popup_covers_up;
    private PopupWindow ring_upload_popupwindow;
    private RoundProgressBar roundProgressBar; //进度条

    /**
     * what codes for m_hHandler, which shows or closes the submit progress dialog on the thread
     * that created the handler.
     */
    private final int SHOW_DEAL_PIC_BAR=0;//显示图片处理进度条
    private final int HIDE_DEAL_PIC_BAR=1;//销毁图片处理进度条
    private final int ORDER_DEAL_PIC_BAR=2;//订单处理进度条

    /**
     * Static, and replaced by a new handler each time initView runs, so it posts to the latest
     * instance's dialog.
     */
    private static Handler m_hHandler;

    private RunProgressThread runProgressThread;

    /**
     * Kilobytes received during the two-second sample in getnowspeed, at least 1;
     * RunProgressThread advances the ring by this much every 100 ms. It keeps its default 0 until
     * the sample ends.
     */
    int speed;//网速

    /**
     * Set true when the image server accepts the image and back to false after the invoice submit
     * succeeds, so each submit needs a fresh image upload.
     */
    boolean flag=false;//图片上传标记

    //进度条走完后关闭上传弹窗
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only while the ring popup is still up, because the cancel button may have
            // dismissed it already; the success toast appears only if a file name arrived, so an
            // interrupted ring closes silently.
            if(ring_upload_popupwindow.isShowing()){
                if(!imgName.equals(""))
                    ToastUtils.ToastSuccess(UploadReceiptActivity.this, "图片上传成功");
                ring_upload_popupwindow.dismiss();
            }
        }
    };
    private TryUploadThread thread;
    /**
     * Created lazily by the first TryUploadThread and stopped in onDestroy.
     */
    private RequestQueue queue;
    /**
     * Filled by addCardData from TPublic.getCardList; dataListCard holds the card numbers shown to
     * the user.
     */
    private List<CardInfoBean> CardList=new ArrayList<CardInfoBean>();
    private List<String> dataListCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_receipt);
        // The application object must be an AppGlobal, as the cast throws otherwise; it supplies
        // the login JSON, base JSON, account id and token used below.
        appGlobal = (AppGlobal)getApplicationContext();
        initView();

    }

    private void initView()
    {
        // Started first so that speed has a value before a photo is picked; the sample takes two
        // seconds.
        getnowspeed();
        test=(ImageView)findViewById(R.id.testImage);
        ((TextView)findViewById(R.id.txtTitle)).setText("上传发票");


        // Created on the main thread, so UpLoad, which runs on a worker thread, can still show and
        // close the progress dialog through it.
        m_hHandler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                    case SHOW_DEAL_PIC_BAR:
                        DialogUtils.showProgressDialog(UploadReceiptActivity.this, "正在提交发票数据，请稍候......");
                        break;
                    case HIDE_DEAL_PIC_BAR:
                        DialogUtils.closeProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        };

        dataListCard = new ArrayList<String>();
        // dataListCard must exist before this call, since addCardData appends to it.
        addCardData(); //加载已有的卡号

        cardNo = appGlobal.getAccountId();

        spinner_oiltype = (Spinner)findViewById(R.id.spinner_oil);
        // spinner_oiltype must be found first, because addTestData sets its adapter.
        addTestData();//加载油品类型

        MoenyOfPackage =(EditText)findViewById(R.id.MoenyOfPackage);


        final Button btnBack = (Button)findViewById(R.id.btnTitleBack);	//返回按钮
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((AppGlobal)getApplicationContext()).setTabId(R.id.imgHome);
                finish();
            }

        });

        button1 = (Button)findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // Builds the popup on the first press; on later presses it dismisses the existing
                // one, which showAtLocation then shows again.
                getPopupWindow();
                popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

            }});

        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: an image name from the server, a non-empty amount, then flag;
                // only when all three pass does UpLoad run, on its own thread since it may block.
                if (imgName.equals(""))
                {
                    Toast.makeText(UploadReceiptActivity.this, "照片选取失败，请重新选取发票照片", Toast.LENGTH_SHORT).show();
                }
                else {

                    final String money = MoenyOfPackage.getText().toString();
                    if (money == null || "".equals(money))
                        ToastUtils.ToastFailed(UploadReceiptActivity.this, "金额不能为空");
                    else {
                        if (flag){
                            new Thread(){
                                @Override
                                public void run()
                                {
                                    UpLoad();
                                }
                            }.start();
                        }
                        else
                        {
                            Toast.makeText(UploadReceiptActivity.this, "请重新选取发票照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }



    /**
     * 加载本地（登陆的）数据中的用户绑定的油联卡号
     */
    public void addCardData(){
        try {
            // Reads the CardList array from the stored login JSON; a missing key or bad JSON ends
            // the method in the catch below with no spinner data.
            JSONObject logined = new JSONObject(appGlobal.getLoginedJson());
            JSONArray list = logined.getJSONArray("CardList");
            if(list.length()==0){
                Toast.makeText(UploadReceiptActivity.this, "您还没有绑定油联易卡，请先去绑定", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(UploadReceiptActivity.this, BindOilUnionCardActivity.class));
                // finish() does not return from this method, so the list below is still built
                // after the bind screen is launched.
                finish();
            }

            CardInfoBean card = TPublic.getCardList(this,appGlobal);
            if (card != null) CardList.add(card);

            // With no card from TPublic.getCardList the account id becomes the single entry, so
            // dataListCard always ends with at least one item.
            if(CardList.isEmpty()){
                dataListCard.add(appGlobal.getAccountId());
            }
            else{
                for (int i = 0; i < CardList.size(); i++) {
                    dataListCard.add(CardList.get(i).getCardNo());
                }
            }
            //适配器
            MyCustomSpinnerAdapter cardAdapter = new MyCustomSpinnerAdapter(UploadReceiptActivity.this, dataListCard);
            //加载适配器
            if (spinner_card != null) spinner_card.setAdapter(cardAdapter); // the layout (and R) has no card spinner
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载本地基础数据中的油品类型
     */
    public void addTestData(){
        try {
            // Reads Oils.List from the stored base JSON; each item must have Id and Name or
            // getString throws and the loop stops at that item.
            JSONObject logined = new JSONObject(appGlobal.getBaseJson());
            JSONObject oils = logined.getJSONObject("Oils");
            JSONArray list = oils.getJSONArray("List");
            for (int i = 0; i < list.length(); i++) {
                OilBean meOil = new OilBean();
                JSONObject oil = list.getJSONObject(i);
                String Id = oil.getString("Id");    //油品ID

                String name = oil.getString("Name");   //名称
                // spOiList and mOils are filled in the same order, so a spinner position indexes
                // the matching OilBean below.
                spOiList.add(name);
                meOil.setName(name);
                meOil.setOType(Id);
                mOils.add(meOil);

            }
            //适配器
            MyCustomSpinnerAdapter adapter = new MyCustomSpinnerAdapter(UploadReceiptActivity.this, spOiList);
            //加载适配器
            spinner_oiltype.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            spinner_oiltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Maps the shown name back to its Id through the parallel mOils list.
                    OilType = mOils.get(position).getOType();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getPopupWindow(){
        // When a popup exists it is only dismissed here; the caller re-shows the same instance.
        // After the touch listener nulls it, the next call builds a new one.
        if(null != popupWindow){
            popupWindow.dismiss();
        }else{
            initPopuptWindow();
        }
    }

    private void initPopuptWindow(){
        View popupWindow_view = getLayoutInflater().inflate(R.layout.popwindow, null, false);
        Button capture=(Button)popupWindow_view.findViewById(R.id.capture);
        capture.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Inserts an empty MediaStore row titled with a yyyy_MM_dd_HH_mm_ss timestamp and
                // passes its uri as EXTRA_OUTPUT, so the camera stores the full image there rather
                // than returning a thumbnail.
                Intent getImageByCamera= new Intent("android.media.action.IMAGE_CAPTURE");
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String filename = timeStampFormat.format(new Date());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, filename);
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(getImageByCamera, CAPTURE_PHOTO);
                popupWindow.dismiss();
            }
        });

        Button pic=(Button)popupWindow_view.findViewById(R.id.picture);
        pic.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Asks any content provider for one openable JPEG; the result's data uri is read
                // in the GALLARY_PHOTO branch.
                Intent getImage=new Intent(Intent.ACTION_GET_CONTENT);
                getImage.addCategory(Intent.CATEGORY_OPENABLE);
                getImage.setType("image/jpeg");
                startActivityForResult(getImage, GALLARY_PHOTO);
                popupWindow.dismiss();
            }
        });

        Button cancle=(Button)popupWindow_view.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {;
                popupWindow.dismiss();
            }
        });
        // Focusable is true so the popup takes key and touch input while it is shown.
        popupWindow = new PopupWindow(popupWindow_view,ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                // A touch on the popup's own view dismisses it and drops the reference; returning
                // false leaves the event unconsumed.
                if(popupWindow !=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    popupWindow=null;
                }
                return false;
            }
        });
    }

    /**
     * Set only by the gallery branch; the camera branch uses a local variable of the same name.
     */
    Uri uri;
    /**
     *拍照或相册选取返回
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentResolver resolver = getContentResolver();
        try {
            // Clearing the ring reference and the old file name first means a new pick always
            // invalidates the previous upload before a new one starts.
            ring_upload_popupwindow=null;
            imgName = "";
            switch(requestCode){
                case CAPTURE_PHOTO:// 相机拍照返回
                    // 如果SD 卡不存在或无法使用
                    if (!Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                        return;
                    }
                    FileOutputStream fos1 = null;
                    try {
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String sTime = sdf.format(date);

                        Uri uri = photoUri;
                        myBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        // The copy goes to downloadDir under external storage as the day's date
                        // plus invoice.jpg, so a later pick on the same day overwrites it.
                        File f = new File(Environment.getExternalStorageDirectory()
                                + "/"+AppGlobal.downloadDir);
                        f.mkdirs();
                        File file = new File(f, sTime+"invoice.jpg");
                        fos1 = new FileOutputStream(file);
                        // The full-quality JPEG is written before compBitmap shrinks the bitmap,
                        // so the saved copy keeps the source resolution while the preview and
                        // upload use the smaller one.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
                        myBitmap = BitmapUtils.compBitmap(myBitmap);
                        test.setImageBitmap(myBitmap);
                    }
                    catch (Exception e) {
                        throw e;
                    }finally {
                        try {
                            fos1.flush();
                            fos1.close();

                            ByteArrayOutputStream baos= new ByteArrayOutputStream();
                            myBitmap.compress( Bitmap.CompressFormat.PNG, 100,baos);
                            // Integer division by 1024; 153,600 PNG bytes give a ring maximum of
                            // 150.
                            max = baos.toByteArray().length/1024;
                        }
                        catch (IOException E) {
                        }
                    }
                    break;
                case GALLARY_PHOTO:// 相册选取返回
                    FileOutputStream fos2 = null;
                    try {
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String sTime = sdf.format(date);

                        // A cancelled gallery pick delivers null data, so getData throws and the
                        // outer catch shows the no-photo toast instead of uploading.
                        uri = data.getData();
                        myBitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        File f = new File(Environment.getExternalStorageDirectory()
                                + "/"+AppGlobal.downloadDir);
                        f.mkdirs();
                        File file = new File(f, sTime+"invoice.jpg");
                        fos2 = new FileOutputStream(file);
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                        myBitmap = BitmapUtils.compBitmap(myBitmap);
                        test.setImageBitmap(myBitmap);

                    } catch (Exception e) {
                        throw e;
                    }finally {
                        try {
                            fos2.flush();
                            fos2.close();

                            ByteArrayOutputStream baos= new ByteArrayOutputStream();
                            myBitmap.compress( Bitmap.CompressFormat.PNG, 100,baos);
                            max = baos.toByteArray().length/1024;
                        } catch (IOException E) {
                        }
                    }
                    break;
            }
            // Reached for any request code that did not return early, and starts the progress ring
            // and upload for the new bitmap.
            PostImage();
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // Catches failures from either branch, including reading the bitmap or a rethrown
            // exception, and reports them as no photo selected.
            Toast.makeText(UploadReceiptActivity.this, "没有选择照片！", Toast.LENGTH_LONG).show();
        }
    }

    protected void PostImage() {
        LayoutInflater inflater1 = (LayoutInflater)this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        popup_covers_up=inflater1.inflate(R.layout.popupwindow_covers_upload, null);
        Button button=(Button) popup_covers_up.findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel clears the name and stops the ring, but the Volley request already queued
                // keeps going, so a later success reply can still set imgName and flag.
                imgName="";
                ring_upload_popupwindow.dismiss();
                if(runProgressThread!=null&&runProgressThread.isAlive())
                    runProgressThread.interrupt();

            }
        });
        roundProgressBar=(RoundProgressBar) popup_covers_up.findViewById(R.id.roundProgressBar);
        // Full-screen and focusable, anchored at the title bar, so it covers the form while the
        // image uploads.
        ring_upload_popupwindow =new PopupWindow(popup_covers_up,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ring_upload_popupwindow.setFocusable(true);
        RelativeLayout titlebar = (RelativeLayout)findViewById(R.id.titlebar);
        ring_upload_popupwindow.showAtLocation(titlebar, Gravity.TOP, 0, 0);

        // Both threads start together: the ring thread reads max and speed, and the upload thread
        // reads myBitmap, OilType and the amount field.
        runProgressThread = new RunProgressThread();
        runProgressThread.start();
        thread =new TryUploadThread();
        thread.start();

    }

    /**
     * Animates the ring toward max by speed every 100 ms, and holds once progress reaches max
     * minus speed. With max 200 and speed 30 it shows 0, 30, … 150, then holds at 180 until a file
     * name arrives. It then jumps to 200 and waits 300 ms.
     */
    private class RunProgressThread extends Thread{
        @Override
        public void run() {
            int progress=0;

            roundProgressBar.setMax(max);    //最大值为图片大小（KB）
            roundProgressBar.setRoundWidth(30); //设置圆环的宽度
            roundProgressBar.setCricleProgressColor(Color.parseColor("#1b88e4"));// 设置圆环的颜色
            while(imgName.equals("")){       //若无返回值
                if(progress>=max-speed){                 //若进度条已走到（最大进度-网速）：暂停走动
                    roundProgressBar.setProgress(progress);   //设置进度为当前进度
                }else{             //若进度没走到（最大进度-网速）：每次走网速值的进度
                    roundProgressBar.setProgress(progress);   //设置进度为当前进度
                    progress=progress+speed;    //走的进度+网速
                }
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt from cancel, an error reply or a failed JSON parse ends the
                    // loop with imgName still empty, so the fill-to-max step is skipped.
                    break;
                }
            }
            if(!imgName.equals("")){    //如果图片已经发送出去了
                roundProgressBar.setProgress(max);      //让进度条走到最大值
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                }

            }
            // Tells handler to close the ring popup, whether the loop ended by success or by
            // interrupt.
            handler.sendEmptyMessage(0);

        }
    }
    private class TryUploadThread extends Thread{
        @Override
        public void run() {

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String sTime = sdf.format(date);
            // The receipt number is sent as "0" and the date as today's yyyy-MM-dd; the amount is
            // whatever the field holds now, and may still be empty.
            String sTicketNo="0";
            String sOilType="0";
            if(OilType!=null)
                sOilType=OilType;
            String sMoney = MoenyOfPackage.getText().toString();
            MultipartRequestParams params=new MultipartRequestParams();
            params.put("receiptno", sTicketNo);
            params.put("invoiceDateTime", sTime);
            params.put("oilName", sOilType);
            params.put("oilMoney", sMoney);
            // The compressed bitmap travels as the receipt part with the fixed file name
            // photo.jpg.
            params.put("receipt",BitmapUtils.Bitmap2InputStream(myBitmap),"photo.jpg");

            if(queue==null)
                queue= Volley.newRequestQueue(UploadReceiptActivity.this);
            MultipartRequest myReq=new MultipartRequest(
                    Request.Method.POST,
                    "http://images.example:8080/receipt/upload",
                    params,
                    reqSuccessListener(),
                    reqErrorListener());
            // A 10-second timeout with one retry and a backoff multiplier of 1.0, so the retry
            // also waits 10 seconds.
            myReq.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f));   //设置超时时间
            queue.add(myReq);
        }
    }

    private void UpLoad()
    {
        // Posted through m_hHandler because this method runs on a worker thread started by
        // btnSubmit.
        m_hHandler.sendEmptyMessage(SHOW_DEAL_PIC_BAR);

        // The request is one JSON string sent as the form value key; the amount is wrapped by
        // JSONObject.quote, which adds the quotes and escapes the text.
        String paramJson = "{\"Action\":\"UploadInvoice\"" +
                ",\"Account\":\"" + ((AppGlobal) getApplicationContext()).getAccountId() + "\"" +
                ",\"CardNo\":\"" + cardNo + "\"" +
                ",\"FileName\":\"" + imgName + "\"" +
                ",\"OilType\":\"" + OilType + "\"" +
                ",\"Amount\":" + JSONObject.quote(MoenyOfPackage.getText().toString()) +
                ",\"Token\":\"" + ((AppGlobal)getApplicationContext()).getToken() + "\"}";
        InvokeHttpsService l_service = new InvokeHttpsService(UploadReceiptActivity.this,
                "https://service.example/RequestHandler.ashx", "key=" + paramJson, new IProcessServiceReturn() {
            @Override
            public void process(String retstr) {
                m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
                // A null reply from the service means the call failed, and the user may press
                // submit again since flag is still true.
                if (retstr == null)
                    Toast.makeText(UploadReceiptActivity.this, "上传失败，可尝试重新操作", Toast.LENGTH_LONG).show();
                else {
                    try {
                        JSONObject retJson = new JSONObject(retstr);
                        String actionRet = retJson.getString("Action");
                        // A reply is acted on only when its Action echoes UploadInvoice; other
                        // actions are ignored.
                        if (actionRet.equals(("UploadInvoice"))) {
                            if ("0".equals(retJson.getString("Result"))) {

                                // Result "0" means success. The service returns a new token, which
                                // replaces the stored one for later calls.
                                appGlobal.setToken(retJson.getString("Token"));
                                flag=false;
                                m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
                                ToastUtils.ToastSuccess(UploadReceiptActivity.this,"上传成功！我们将尽快为您审核！");

                                // The one-second sleep runs on its own thread, so finish() below
                                // runs at once.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                finish();
                            } else {
                                // On any other result the server's Message text is shown and the
                                // form stays open.
                                Toast.makeText(UploadReceiptActivity.this, retJson.getString("Message"), Toast.LENGTH_LONG).show();
                                m_hHandler.sendEmptyMessage(HIDE_DEAL_PIC_BAR);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        l_service.execute();




    }

    public Response.ErrorListener reqErrorListener(){
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Drops the bitmap and, if there is an error object, reports the failure; imgName
                // stays empty, so btnSubmit keeps refusing until a new image is picked.
                myBitmap = null;

                if (error!=null) {
                    error.printStackTrace();
                    ToastUtils.ToastFailed(UploadReceiptActivity.this, "图片上传失败，请重新上传");}
                // Interrupting the ring thread makes it close the popup without the success toast.
                if(runProgressThread!=null&&runProgressThread.isAlive())
                    runProgressThread.interrupt();
            }
        };
    }
    public Response.Listener<String> reqSuccessListener(){
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String sTime = sdf.format(date);
                try {
                    obj=new JSONObject(response);
                    // The image server reply must have a boolean success; a missing key or
                    // non-JSON body throws and is handled in the catch below like a failure.
                    if (!obj.getBoolean("success"))
                    {
                        ToastUtils.ToastFailed(UploadReceiptActivity.this, "图片上传失败，请重新上传");
                        if(runProgressThread!=null&&runProgressThread.isAlive())
                            runProgressThread.interrupt();
                    }
                    else {
                        // Setting imgName from img is what makes RunProgressThread leave its loop,
                        // fill the ring and close the popup, and together with flag it unlocks
                        // btnSubmit.
                        flag=true;
                        HashMap<String, String> mapData = new HashMap<String, String>();
                        mapData.put("receiptno", "1");
                        imgName = obj.getString("img");
                        mapData.put("oilName", OilType);
                        mapData.put("invoiceDateTime", sTime);
                        mapData.put("oilMoney", MoenyOfPackage.getText().toString());
                        mapData.put("img", imgName);
                        Log.d("youlian","receiptno=1\n"
                                +"oilName=0\n"
                                +"invoiceDateTime="+sTime+"\n"
                                +"oilMoney="+MoenyOfPackage.getText().toString()+"\n"
                                +"img="+obj.getString("img"));
                    }
                } catch (JSONException e) {
                    ToastUtils.ToastFailed(UploadReceiptActivity.this, "图片上传失败，请重新上传");
                    if(runProgressThread!=null&&runProgressThread.isAlive())
                        runProgressThread.interrupt();
                }
            }
        };
    }

    /**
     * 获得当前网速
     */
    private void getnowspeed(){
        new Thread(){
            public void run(){
                // Samples the device's total received bytes twice, two seconds apart; 61,440 bytes
                // in between give a speed of 60.
                int totaldata=Getspeed.getTotalReceivedBytes();//运行前得到得流量

                try {
                    this.sleep(2000);
                } catch (InterruptedException e) {
                }

                int totaldata2=Getspeed.getTotalReceivedBytes();//运行后得到得流量
                int d=totaldata2-totaldata;//获得两秒得到得流量
                speed=(d/1024);
                // Clamped to at least 1 so the ring always moves when the sample is idle or the
                // counter goes backwards.
                if(speed<=1){

                    speed=1;
                }
            };
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley dispatchers when the screen goes away.
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press, not auto-repeats, resets the tab id to 0 and closes the
        // screen; every key returns false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
        {
            ((AppGlobal)getApplicationContext()).setTabId(0);
            finish();
        }

        return false;
    }

    //根据图片的Uri获取图片的绝对路径
    public String getAbsoluteImagePath(Uri uri)
    {
        String imagePath="";
        String[] proj = { MediaStore.Images.Media.DATA };
        // Queries the DATA column for uri and returns the path stored in the first row.
        Cursor cursor = managedQuery(uri, proj, null, null, null);

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();

        imagePath = cursor.getString(column_index);

        return imagePath;
    }
}
