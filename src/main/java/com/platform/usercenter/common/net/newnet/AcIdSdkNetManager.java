/*
 * Configures one process-wide network client and runs synchronous Retrofit calls whose results
 * come back as AcIdSdkNetResponse values. The first getInstance call fills the shared
 * NetClientHolder.client with a config, an interceptor list and a logger, and copies the client id
 * values into HeaderConfig. getAcNetRequestService then builds one Retrofit from that shared
 * client on first use and creates service proxies from it. retrofitCallSync executes a call and
 * turns failed checks, empty bodies and thrown errors into error responses with negative codes and
 * messages from getMessageByCode.
 */
package com.platform.usercenter.common.net.newnet;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.emoji2.text.p_2;

import com.oplus.account.netrequest.intercepter.HeaderConfig;
import com.platform.usercenter.ac.env.AccountUrlManager;
import com.platform.usercenter.common.net.newnet.constant.AcIdSdkNetConstant;
import com.platform.usercenter.common.net.newnet.data.AcIdSdkNetResponse;
import com.platform.usercenter.common.net.newnet.interceptor.AcIdSdkPreHeaderInterceptor;
import com.platform.usercenter.common.util.AcDeviceUtil;
import com.platform.usercenter.common.util.AcLogUtil;
import com.platform.usercenter.tools.os.UCRuntimeEnvironment;

import netclient.NetClient;
import netclient.NetClientHolder;
import netclient.NetLogger;

import netlog.NetLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * AC : SDK网络请求类
 *
 */
@Keep
public class AcIdSdkNetManager {

    private static final String TAG = "AcIdSdkNetManager.";

    /**
     * Volatile so a thread reading a non-null instance outside the lock sees the reference written
     * inside it.
     */
    private static volatile AcIdSdkNetManager mInstance;

    private AcIdSdkNetManager() {

    }

    /**
     * Only the first call's context reaches init; later calls return the same instance and ignore
     * their argument.
     */
    public static AcIdSdkNetManager getInstance(Context context) {

        if (mInstance == null) {
            synchronized (AcIdSdkNetManager.class) {
                if (mInstance == null) {
                    mInstance = new AcIdSdkNetManager();
                    mInstance.init(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Writes process-wide state (the shared client's fields, NetLog.logger and the static
     * HeaderConfig fields), so it is run once, from getInstance.
     */
    private void init(Context context) {
        AcLogUtil.d(TAG, "init AcIdSdkNetManager");

        //基本信息初始化
        p_2 config = new p_2();
        config.d = null;
        config.e = null;
        config.f = null;
        config.d = AcIdSdkNetConstant.ClientInfo.CLIENT_ID;
        config.e = AcIdSdkNetConstant.ClientInfo.CLIENT_ID_TYPE;
        config.f = AccountUrlManager.getServerUrl(AcDeviceUtil.isOverseaOp(context));

        //超时时间设置
        config.a = 20;
        config.c = 20;
        config.b = 20;

        //设置通用header拦截器
        ArrayList list = new ArrayList<>();
        list.add(new AcIdSdkPreHeaderInterceptor(context));

        //log初始化
        boolean isExp = UCRuntimeEnvironment.sIsExp;
        // Each library log line goes through AcLogUtil with this class's TAG in front of the
        // library's tag, e.g. tag "Http" becomes "AcIdSdkNetManager.Http".
        NetLog.logger = new NetLogger() {
            public void d(String tag, String msg) {
                AcLogUtil.d(TAG + tag, msg);
            }

            public void w(String tag, String msg) {
                AcLogUtil.w(TAG + tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                AcLogUtil.e(TAG + tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                AcLogUtil.i(TAG + tag, msg);
            }
        };

        //初始化请求客户端
        NetClient client = NetClientHolder.client;
        client.context = context;
        client.config = config;
        client.interceptors = list;

        //初始化header拦截器
        HeaderConfig.isExp = isExp;
        // The casts read back the two constants assigned to config above, so HeaderConfig and the
        // client config carry the same client id values.
        HeaderConfig.clientId = (String) config.d;
        HeaderConfig.clientIdType = (String) config.e;
    }

    /**
     * A null response counts as failure; otherwise response.a.b() must equal exactly 200, so any
     * other value fails.
     */
    private static <T, E> boolean isResponseSuccessful(@Nullable Response<AcIdSdkNetResponse<T, E>> response) {
        return response != null && response.a.b() == 200;
    }

    /**
     * Joins response.a.b() and response.a.c with no separator, a null message becoming empty: 500
     * and "Server Error" give "500Server Error".
     */
    private static <T, E> String getNetMessage(Response<AcIdSdkNetResponse<T, E>> response) {
        String message = response.a.c;
        return response.a.b() + (message == null ? "" : message);
    }

    /**
     * The Retrofit instance is built once under a lock on the shared client and cached in
     * client.retrofit; later calls reuse it without rebuilding.
     */
    public <T> T getAcNetRequestService(Class<T> cls) {
        NetClient client = NetClientHolder.client;
        //懒加载Retrofit实例
        Retrofit retrofit = client.retrofit;
        if (retrofit == null) {
            synchronized (client) {
                retrofit = client.retrofit;
                if (retrofit == null) {
                    retrofit = client.createRetrofit();
                    client.retrofit = retrofit;
                }
            }
        }
        return retrofit.create(cls);
    }

    /**
     * Blocks the calling thread on execute, so it must not run on the main thread.
     */
    @WorkerThread
    public <T, E> AcIdSdkNetResponse<T, E> retrofitCallSync(Call<AcIdSdkNetResponse<T, E>> bodyCall) {
        try {
            Response<AcIdSdkNetResponse<T, E>> response = bodyCall.execute();
            // Checked before the body is read: a response failing this check gives -417003 even if
            // it carries a body.
            if (!isResponseSuccessful(response)) {
                return AcIdSdkNetResponse.createError(-417003, getMessageByCode(-417003), getNetMessage(response));
            }
            AcIdSdkNetResponse<T, E> resp = response.b;
            AcLogUtil.i(TAG, "RetrofitCall onResponse httpCode: code=" + response.a.b() + "" + (resp == null ? "null" : resp.getCode()));
            if (resp == null) {
                return AcIdSdkNetResponse.createError(-417004, getMessageByCode(-417004), getNetMessage(response));
            } else {
                return resp;
            }
        } catch (Throwable throwable) {
            // Catching Throwable turns any failure during execute into an error response instead
            // of letting it propagate.
            return handleRetrofitError(throwable);
        }
    }

    private <T, E> AcIdSdkNetResponse<T, E> handleRetrofitError(Throwable throwable) {
        int errorCode;
        // SSLHandshakeException and UnknownHostException are IOException subclasses, so they are
        // tested inside this branch before the -417001 fallback.
        if (throwable instanceof IOException) {
            // Only a handshake failure whose message names an expired or not-yet-valid certificate
            // gets -417002; other handshake failures get -417001.
            if (throwable instanceof SSLHandshakeException
                    && !TextUtils.isEmpty(throwable.getMessage())
                    && (throwable.getMessage().contains("CertificateExpiredException")
                    || throwable.getMessage().contains("CertificateNotYetValidException"))) {

                errorCode = -417002;
            } else if (throwable instanceof UnknownHostException) {
                errorCode = -417006;
            } else {
                errorCode = -417001;
            }

        } else {
            // A throwable that is not an IOException, such as a runtime exception from execute,
            // gets -417005.
            errorCode = -417005;
        }

        String message;
        if (throwable.getMessage() != null) {
            message = throwable.getMessage();
        } else {
            message = "";
        }

        AcLogUtil.e(TAG, "RetrofitCall onFailure code=" + errorCode + " msg=" + message + "" + throwable);
        return AcIdSdkNetResponse.createError(errorCode, getMessageByCode(errorCode), message);
    }

    /**
     * Covers every code this class produces; any other code yields "unKnown".
     */
    private String getMessageByCode(int errorCode) {
        switch (errorCode) {
            case -417002:
                return "SSL certificate error";
            case -417003:
                return "Network request failed";
            case -417004:
                return "Network response error";
            case -417005:
                return "Unknown error";
            case -417006:
                return "Device network is not available";
            case -417001:
                return "Connection failed. Check your network settings or try again later.";
            default:
                return "unKnown";
        }
    }

}
