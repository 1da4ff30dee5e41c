/*
 * Reports an install outcome to the upgrade server on its own thread and signals the result back
 * through a Handler. run builds a JSON body from the success flag, an upgrade code, an upgrade
 * type read from EnterprisePrefs and an open id. It POSTs that body with device headers and parses
 * the code field of a 200 response. Code 10200 yields empty message 119. Every other outcome
 * yields message 120 with RESULT false. The handler must be non-null before start is called.
 */
package app.upgrade;

import app.download.StringBuildHelper;
import app.ota.core.DeviceIdHelper;
import app.ota.core.ServerConfig;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ota.enterprise.EnterprisePrefs;

import ota.util.DeviceInfo;
import ota.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;


public final class InstallResultReporter extends Thread {
    private final Context context;
    private Handler handler;
    /**
     * Built once when the instance is created, from the configured base URL and the afterUpgrade
     * path.
     */
    private final String url = StringBuildHelper.appendTwoStrings(new StringBuilder(), ServerConfig.baseUrl, "/upgrade/afterUpgrade");
    private boolean success;

    public InstallResultReporter(Context context, Handler handler, boolean success) {
        this.context = context;
        this.handler = handler;
        this.success = success;
    }

    /**
     * Message 120 carries RESULT false. Success uses 119 with no data, so receivers should check
     * what before reading RESULT.
     */
    private static void sendFailure(Handler handler) {
        Message message = handler.obtainMessage();
        message.what = 120;
        Bundle bundle = new Bundle();
        bundle.putBoolean("RESULT", false);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    // Posts the install result to the server and reports the outcome to the handler.
    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Context context = this.context;
        Handler handler = this.handler;
        Logger.d("InstallResultRunnable", "Starting report...");
        String urlString = this.url;
        Logger.d("InstallResultRunnable", "urlString = " + urlString);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("status", this.success ? "SUCCESS" : "FAIL");
            jsonObject.putOpt("msg", "msg");
            jsonObject.putOpt("upgradeCode", UpgradeCodeUtil.getUpgradeCode(context, "000000"));
            jsonObject.putOpt("upgradeType", new EnterprisePrefs(context).getInt(0, "server_upgrade_type"));
            // The log runs before openId is added, so the logged body never shows it.
            Logger.d("InstallResultRunnable", "postData = " + jsonObject.toString());
            jsonObject.putOpt("openId", DeviceIdHelper.getOpenId(context));
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("InstallResultRunnable", "postData = JSONException");
            sendFailure(handler);
            return;
        }
        if (jsonObject.length() == 0) {
            Logger.d("InstallResultRunnable", "postData = jsonObject.length() == 0");
            sendFailure(handler);
            return;
        }
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(urlString).openConnection();
            // Redirects are not followed, so a 3xx arrives as its own status and falls to the
            // failure branch.
            httpURLConnection.setInstanceFollowRedirects(false);
            // Only connecting is bounded, at 3000 ms. No read timeout is set, so a stalled
            // response holds this thread.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // openId goes out both as a header and in the body.
            httpURLConnection.setRequestProperty("model", DeviceInfo.getModel());
            httpURLConnection.setRequestProperty("otaVersion", DeviceInfo.getOtaVersion());
            httpURLConnection.setRequestProperty("romVersion", DeviceInfo.getRomVersion());
            httpURLConnection.setRequestProperty("colorOSVersion", DeviceInfo.getColorOsVersion());
            httpURLConnection.setRequestProperty("androidVersion", Build.VERSION.RELEASE);
            httpURLConnection.setRequestProperty("openId", DeviceIdHelper.getOpenId(context));
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            outputStream = httpURLConnection.getOutputStream();
            // String.getBytes uses the platform charset, which on Android is UTF-8, matching the
            // declared Content-Type.
            outputStream.write(jsonObject.toString().getBytes());
            int responseCode = httpURLConnection.getResponseCode();
            Logger.d("InstallResultRunnable", "responseCode = " + responseCode);
            // Only status 200 reads the body. A 204 with an empty body is still reported as
            // failure.
            if (responseCode == 200) {
                inputStream = httpURLConnection.getInputStream();
                byte[] buffer = new byte[1024];
                StringBuilder sb = new StringBuilder();
                while (true) {
                    // Reading stops at end of stream (-1), or on a read of 0 bytes.
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    } else {
                        sb.append(new String(buffer, 0, read));
                    }
                }
                httpURLConnection.disconnect();
                Logger.print("InstallResultRunnable", sb.toString());
                // optInt returns 0 when code is absent. Example: {"code":10200} sends 119,
                // {"code":10400} sends 120, and a body that is not JSON throws JSONException,
                // which is caught below and sends 120.
                int resultCode = new JSONObject(sb.toString()).optInt("code");
                if (resultCode != 10200) {
                    if (resultCode != 10400) {
                        sendFailure(handler);
                    } else {
                        sendFailure(handler);
                    }
                } else {
                    handler.sendEmptyMessage(119);
                }
            } else if (responseCode != 204 && responseCode != 304 && responseCode != 403 && responseCode != 404) {
                switch (responseCode) {
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                        sendFailure(handler);
                        break;
                    default:
                        sendFailure(handler);
                        break;
                }
            } else {
                sendFailure(handler);
            }
        } catch (MalformedURLException e) {
            sendFailure(handler);
            e.printStackTrace();
        } catch (IOException e) {
            sendFailure(handler);
            e.printStackTrace();
        } catch (JSONException e) {
            sendFailure(handler);
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
