/*
 * Queries the feedback server's check-FAQ path over HTTPS and posts the answer as a Boolean to a
 * Handler. The request sends a JSON content type plus the headers from HeaderInfoHelper, which are
 * also saved to HeaderCache. The "data" boolean from the JSON reply becomes message 1011. Any
 * network or parse failure sends false instead, so a non-null handler always gets exactly one
 * message.
 */
package app.feedback.ui;

import app.download.StringBuildHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.customer.feedback.sdk.util.HeaderCache;
import app.feedback.urls.FeedbackUrls;
import com.customer.feedback.sdk.util.HeaderInfoHelper;
import com.oplus.thirdkit.sdk.util.LogUtil;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;


import org.json.JSONException;
import org.json.JSONObject;

public final class SendRequestTask implements Runnable {
   public final Context context;
   public final Handler handler;

   public SendRequestTask(Context context, Handler handler) {
      this.context = context;
      this.handler = handler;
   }

   @Override
   public final void run() {
      Context context = this.context;
      // With a null context, nothing is requested and no message is sent.
      if (context != null) {
         context = context.getApplicationContext();
         String data = FeedbackUrls.INSTANCE.getFeedbackServerUrl() + FeedbackUrls.INSTANCE.getCheckFaqPath();
         LogUtil.d("FeedbackActivity", "request data=" + data);
         // The URL is built a second time through StringBuildHelper, and that value is the one
         // opened below.
         data = StringBuildHelper.appendTwoStrings(new StringBuilder(), FeedbackUrls.INSTANCE.getFeedbackServerUrl(), FeedbackUrls.INSTANCE.getCheckFaqPath());
         String result = null;
         HttpsURLConnection conn = null;

         try {
            conn = (HttpsURLConnection)(new URL(data)).openConnection();
            // 30-second connect and read timeouts bound how long this task can block.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-type", "application/json");
            Map<String, String> map = HeaderInfoHelper.getHeader(context, true);
            if (map != null) {
               // A non-empty FB-SLANGUAGE value overwrites FB-LANGUAGE, both in the request and in
               // the cached map.
               if (map.containsKey("FB-SLANGUAGE")) {
                  String slanguage = map.get("FB-SLANGUAGE");
                  if (!TextUtils.isEmpty(slanguage)) {
                     map.put("FB-LANGUAGE", slanguage);
                     LogUtil.d("feedbacke.feedbackc", "replace language -> " + slanguage);
                  }
               }

               Iterator keys = map.keySet().iterator();

               while(keys.hasNext()) {
                  String key = (String)keys.next();
                  // Every header except FB-IP, matched case-insensitively, is sent. The whole map,
                  // FB-IP included, is then cached.
                  if (!key.equalsIgnoreCase("FB-IP")) {
                     conn.addRequestProperty(key, map.get(key));
                  }
               }

               HeaderCache.save(map);
            }

            conn.connect();
            // An error status makes getInputStream throw IOException, which is logged and leaves
            // result null.
            result = new String(kotlin.io.ByteStreamsKt.readBytes(conn.getInputStream()), java.nio.charset.StandardCharsets.UTF_8);
         } catch (Exception e) {
            LogUtil.e("feedbacke.feedbackc", "SendAndWaitResponse IOException:" + e);
         } finally {
            if (conn != null) {
               conn.disconnect();
            }

         }

         LogUtil.d("FeedbackActivity", "result=" + result);
         Boolean success;
         if (result == null) {
            success = false;
         } else {
            try {
               JSONObject jsonObject = new JSONObject(result);
               // getBoolean also accepts the strings "true" and "false". A missing key or any
               // other type throws JSONException and yields false.
               success = jsonObject.getBoolean("data");
            } catch (JSONException e) {
               LogUtil.e("JsonParser", "exceptionInfo：" + e);
               success = false;
            }
         }

         // Message.obtain takes a pooled message. what = 1011 tags this result for the handler,
         // and obj carries the Boolean.
         Message msg = Message.obtain();
         msg.what = 1011;
         msg.obj = success;
         Handler handler = this.handler;
         if (handler != null) {
            handler.sendMessage(msg);
         }

      }
   }
}
