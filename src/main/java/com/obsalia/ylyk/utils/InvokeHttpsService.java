/*
 * Sends a JSON string as a UTF-8 POST on a background thread, then hands the response to an
 * IProcessServiceReturn on the UI thread. doInBackground turns any exception into a null result.
 * onPostExecute closes the shared progress dialog before anything else. A null result never
 * reaches the callback; it only shows a toast when the device is offline.
 */
package com.obsalia.ylyk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.obsalia.ylyk.global.TNetworkState;

/* 向指定url发送请求 */
public class InvokeHttpsService extends AsyncTask<String, Integer, String> {
    Context activity;
    String url;
    String json;
    IProcessServiceReturn process;

    public InvokeHttpsService(Context AActivity, String AUrl,
                              String AJsonObject, IProcessServiceReturn pro) {
        activity = AActivity;
        url = AUrl;
        json = AJsonObject;
        process = pro;
    }

    /**
     * The execute() arguments are ignored; url and json come from the constructor. A null json
     * throws inside the try, so it also ends as a null result.
     */
    @Override
    protected String doInBackground(String... params) {
        String re = null;
        try {
            LogUtils.d("请求url" + url + "?" + json);
            Log.i("infozzz", "请求url" + url + "?" + json);
            re = HttpsHelp.sendPOSTRequestForInputStream(url,
                    json.toString(), "UTF-8");
            LogUtils.d("返回json-" + activity.toString() + "+++" + re);
            Log.i("infozzz", "返回json-" + activity.toString() + re);
        } catch (Exception e) {
            LogUtils.d("Exception-doinbackground" + re);
            re = null;
        }

        return re;

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.e("calues", values[0].toString());
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String AResult) {
        super.onPostExecute(AResult);
        Log.e("onPostExecute", AResult + "");
        //关闭圆圈进度条
        DialogUtils.closeProgressDialog();
        String ret = AResult;
        try {
            // A null result with a working network is silent: no toast and no callback.
            if (ret == null) {
                if (!TNetworkState.isNetworkConnected(activity)) {
                    ToastUtils.ToastFailed(activity, "当前无网络连接");
                }
            } else {
                process.process(ret);
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback are logged here and go no further.
            Log.i("info", "eeeeeeeeeeeeeeeeeeee" + e.getMessage());
            Log.e("Exception onPostExecute", ret + "");
        }
    }
}
