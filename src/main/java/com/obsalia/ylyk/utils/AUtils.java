/*
 * Downloads a URL over HTTP into a byte array, one 5 KB chunk at a time. After each chunk it asks
 * an ImageTask.Callback whether that URL was cancelled, and it pauses between reads. Every failure
 * or cancellation gives null instead of partial data.
 */
package com.obsalia.ylyk.utils;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class AUtils {
    /**
     * Returns the whole body only for status 200; any other status, a cancellation or an exception
     * returns null. Example: a 12 KB body takes at least three data reads and so at least 300 ms
     * of sleeping.
     */
    public static byte[] download(String AUrl, ImageTask.Callback ACallback) {
        byte[] re = null;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpGet get = new HttpGet(AUrl);
            HttpResponse response = client.execute(get);
            // Other status codes skip the read entirely, so re stays null.
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.i("info", "---------------------->");
                ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(0);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                byte buffer[] = new byte[5 * 1024];
                int len = 0;
                // read may return fewer bytes than the buffer holds, so only len bytes are
                // appended each time; the loop stops when read returns -1.
                while (true) {
                    len = inputStream.read(buffer);
                    if (len == -1)
                        break;
                    byteArrayBuffer.append(buffer, 0, len);
                    if (ACallback != null) {
                        // A cancelled URL drops everything read so far and returns null; the
                        // finally block still shuts the client down.
                        if (ACallback.isCancelled(AUrl)) {
                            Log.i("info", AUrl + "-->取消下载");
                            return re;
                        }
                    }
                    // Pauses 100 ms after each chunk (not after the final -1 read), which caps how
                    // fast the body is consumed.
                    Thread.sleep(100);
                }
                re = byteArrayBuffer.toByteArray();
            }
        } catch (Exception AException) {
            Log.i("zzzinfo", "exception:" + AException.toString());
            AException.printStackTrace();
            return re;
        } finally {
            // Runs on every exit path, including the early returns, so each call releases its own
            // client's connections.
            client.getConnectionManager().shutdown();
        }
        return re;
    }

    public static byte[] downloadHttps(String AUrl) {
        byte[] re = null;
        return re;
    }
}
