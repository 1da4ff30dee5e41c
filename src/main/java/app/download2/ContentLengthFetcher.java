/*
 * Probes a download URL before a segmented download starts, then checks the reported size and the
 * task state. run picks the URL and calls connect. connect sends a ranged GET, optionally with
 * signed headers, and follows 301/302 redirects recursively. On a 206 reply, validateContentLength
 * checks the length and hands it to callback.startSegmented. Each failure becomes status 15
 * (pause) or 20 (error) on the shared DownloadInfo and is reported through callback.finish.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.ota.downloader.DownloadException;
import com.oplus.ota.downloader.DownloadPauseException;
import com.oplus.ota.downloader.util.SignVerifyUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;

import ota.util.Logger;

public final class ContentLengthFetcher implements Runnable {
    private final Context context;
    private final DownloadInfo task;
    private final DownloadTask callback;

    public ContentLengthFetcher(DownloadInfo task, DownloadTask callback, Context ctx) {
        this.task = task;
        this.callback = callback;
        this.context = ctx;
    }

    /**
     * The ProtocolException catch must precede the IOException catch because it is an IOException
     * subclass. The finally block disconnects each connection, including those left by redirects.
     */
    private void connect(String urlString) {
        HttpURLConnection conn = null;
        DownloadInfo taskRef = this.task;
        Context downloadCtx = this.context;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // An open-ended range from byte 0 asks for a 206 Partial Content reply, the only
            // status accepted below.
            conn.setRequestProperty("Range", "bytes=0-");
            StringBuilder uidBuilder = new StringBuilder();
            uidBuilder.append("oplus-ota|");
            int agent = com.oplus.ota.downloader.util.DownloadUtils.getAppVersionCode(downloadCtx, "com.oplus.ota");
            uidBuilder.append(agent);
            // The header value is a fixed prefix followed by the installed app's version code.
            conn.addRequestProperty("userId", uidBuilder.toString());
            // A null context yields 0, so the request goes out unsigned.
            int reqFlag = downloadCtx != null ? downloadCtx.getSharedPreferences("state_info", 0).getInt("gka_req_download", 0) : 0;
            // Signed request headers are only added when the stored request flag is set
            if (reqFlag == 1 && (taskRef.getType() == 1 || taskRef.getType() == 0)) {
                // Any failure while building signature headers is only logged, so the request is
                // still sent without them.
                try {
                    String guid = SignVerifyUtils.getGuid(downloadCtx);
                    String guidHash = SignVerifyUtils.getMd5(guid);
                    long serverTimeMs = SignVerifyUtils.getServerTimestamp(downloadCtx);
                    String timestampStr = String.valueOf(serverTimeMs);
                    URI uri = new URI(urlString);
                    String pathPart = uri.getPath();
                    URI uriQuery = new URI(urlString);
                    String queryPart = uriQuery.getQuery();
                    StringBuilder reqBuilder = new StringBuilder();
                    if (queryPart != null) {
                        reqBuilder.append(pathPart).append("?").append(queryPart);
                    } else {
                        reqBuilder.append(pathPart);
                    }
                    // The first slash is removed and every "=" becomes ":"; for example "/a/b"
                    // with query "x=1" becomes "a/b?x:1".
                    String fullPath = reqBuilder.toString().replaceFirst("/", "").replace("=", ":");
                    SignVerifyUtils.SignRequest signReq = new SignVerifyUtils.SignRequest(guidHash, timestampStr, fullPath);
                    String certData = SignVerifyUtils.getInstance().checkAndRefreshChain();
                    String signature = SignVerifyUtils.getInstance().signData(signReq);
                    conn.addRequestProperty("id", guidHash);
                    conn.addRequestProperty("ts", timestampStr);
                    conn.addRequestProperty("ac", certData);
                    conn.addRequestProperty("as", signature);
                } catch (Exception ex) {
                    Logger.e("GetInfoThread", "generate header exception:" + ex.getMessage());
                }
            }

            int statusCode = conn.getResponseCode();
            if (206 == statusCode) {
                validateContentLength(conn);
            } else if (302 == statusCode || 301 == statusCode) {
                // Each redirect recurses with the Location header, so a long redirect chain keeps
                // every earlier connection open until the innermost call returns.
                connect(conn.getHeaderField("location"));
            } else {
                throw new DownloadException(2, "download unsupportedresponse code: " + statusCode);
            }
        } catch (MalformedURLException mue) {
            throw new DownloadException(9, "Bad link: " + mue, mue);
        } catch (ProtocolException pe) {
            throw new DownloadPauseException(53, "Protocol error: " + pe, pe);
        } catch (IOException ioe) {
            throw new DownloadPauseException(52, "IO error: " + ioe, ioe);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A header of empty, "0" or "-1" falls back to getContentLengthLong. A non-numeric header
     * makes parseLong throw, and run reports that as code 7. The length must be positive and equal
     * the task's expected total size. The task status is checked only after that, so a pause (15)
     * or error (20) set meanwhile stops the start.
     */
    private void validateContentLength(HttpURLConnection conn) {
        String lengthStr = conn.getHeaderField("Content-Length");
        long contentLen;
        if (TextUtils.isEmpty(lengthStr) || "0".equals(lengthStr) || "-1".equals(lengthStr)) {
            contentLen = conn.getContentLengthLong();
        } else {
            contentLen = Long.parseLong(lengthStr);
        }
        if (contentLen <= 0) {
            throw new DownloadException(3, "contentLength <= 0");
        }
        if (this.task.getTotalSize() != contentLen) {
            throw new DownloadException(3, "download size not match");
        }
        if (15 == this.task.getStatus()) {
            throw new DownloadPauseException(51);
        }
        if (20 == this.task.getStatus()) {
            DownloadException ex = this.task.getDownloadException();
            // The stored exception is rethrown in preference to a generic code 5.
            if (ex != null) {
                throw ex;
            }
            throw new DownloadException(5, "download error");
        }
        this.callback.startSegmented(contentLen);
    }

    @Override
    public final void run() {
        DownloadTask taskCallback = this.callback;
        DownloadInfo taskInfo = this.task;

        try {
            String targetUrl;
            // Speed mode selects the auto URL; otherwise the manual URL is used.
            if (taskInfo.isSpeedMode()) {
                targetUrl = taskInfo.getAutoUrl();
            } else {
                targetUrl = taskInfo.getManualUrl();
            }
            connect(targetUrl);
        } catch (DownloadPauseException pause) {
            taskInfo.setStatus(15);
            taskInfo.setPauseException(pause);
            taskCallback.finish(taskInfo);
        } catch (DownloadException dl) {
            taskInfo.setStatus(20);
            taskInfo.setDownloadException(dl);
            taskCallback.finish(taskInfo);
        } catch (Exception ex) {
            taskInfo.setStatus(20);
            taskInfo.setDownloadException(new DownloadException(7, ex));
            taskCallback.finish(taskInfo);
        }
    }
}
