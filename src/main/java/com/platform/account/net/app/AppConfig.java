/*
 * Holds the network module's settings (log level, environment, region, HTTPS flag, request biz key
 * and biz header manager), created through the nested Builder and still changeable afterwards
 * through setters. A caller makes a Builder, sets values in any order and calls build(), which
 * puts in RELEASE when no environment was given and copies the builder's values into a new
 * AppConfig. newBuilder() goes the other way: it seeds a Builder from an existing config so that a
 * changed copy can be built while the original keeps its own values.
 */
package com.platform.account.net.app;

import androidx.annotation.Keep;

import com.platform.account.net.log.CloudLogLevel;

import config.BizHeaderManager;
import config.NetConfig;
import config.OkHttpClientConfig;
import config.RetrofitConfig;

import log.LogProvider;

@Keep
public class AppConfig {
    private CloudLogLevel mLogLevel;
    private LogProvider mLogProvider;
    private AppEnv mAppEnv;
    private String mRegion;
    /**
     * Comes from the builder, where it starts as true, so a config built without calling
     * setIsHttps reports HTTPS.
     */
    private boolean mIsHttps;
    private String mRequestBizKey;
    private BizHeaderManager mBizHeaderManager;
    //网络层参数配置
    private NetConfig mNetConfig;
    private OkHttpClientConfig mOkHttpClientConfig;
    private RetrofitConfig mRetrofitConfig;

    /**
     * Only Builder.build() calls this, so mAppEnv is not null at construction; the values are
     * copied by reference, so the config and its builder share the same BizHeaderManager instance.
     */
    private AppConfig(Builder builder) {
        mLogLevel = builder.mLogLevel;
        mAppEnv = builder.mAppEnv;
        mRegion = builder.mRegion;
        mIsHttps = builder.mIsHttps;
        mRequestBizKey = builder.mRequestBizKey;
        mBizHeaderManager = builder.mBizHeaderManager;
    }

    public CloudLogLevel getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(CloudLogLevel mLogLevel) {
        this.mLogLevel = mLogLevel;
    }

    public LogProvider getLogProvider() {
        return null;
    }

    public void setLogProvider(LogProvider mLogProvider) {
    }

    public AppEnv getAppEnv() {
        return mAppEnv;
    }

    /**
     * Unlike build(), this setter does not replace null with RELEASE, so getAppEnv() returns null
     * after setAppEnv(null).
     */
    public void setAppEnv(AppEnv mAppEnv) {
        this.mAppEnv = mAppEnv;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String mRegion) {
        this.mRegion = mRegion;
    }

    public boolean isHttps() {
        return mIsHttps;
    }

    public void setIsHttps(boolean mIsHttps) {
        this.mIsHttps = mIsHttps;
    }

    public String getRequestBizKey() {
        return mRequestBizKey;
    }

    public void setRequestBizKey(String mRequestBizKey) {
        this.mRequestBizKey = mRequestBizKey;
    }

    public BizHeaderManager getBizHeaderManager() {
        return mBizHeaderManager;
    }

    public void setBizHeaderManager(BizHeaderManager mBizHeaderManager) {
        this.mBizHeaderManager = mBizHeaderManager;
    }

    public NetConfig getNetConfig() {
        return null;
    }

    public void setNetConfig(NetConfig config) {
    }

    public OkHttpClientConfig getOkHttpClientConfig() {
        return null;
    }

    public void setOkHttpClientConfig(OkHttpClientConfig config) {
    }

    public RetrofitConfig getRetrofitConfig() {
        return null;
    }

    public void setRetrofitConfig(RetrofitConfig config) {
    }

    /**
     * The returned builder starts from this config's current values; building from it creates a
     * separate AppConfig and leaves this one unchanged.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    @Keep
    public static class Builder {
        private CloudLogLevel mLogLevel;
        private LogProvider mLogProvider;
        private AppEnv mAppEnv;
        private String mRegion;
        /**
         * Starts as true, so HTTPS stays on unless setIsHttps(false) is called; because it is a
         * primitive there is no unset state, so build() never fills it in.
         */
        private boolean mIsHttps = true;
        private String mRequestBizKey;
        private BizHeaderManager mBizHeaderManager;
        private NetConfig mNetConfig;
        private OkHttpClientConfig mOkHttpClientConfig;
        private RetrofitConfig mRetrofitConfig;

        public Builder() {
        }

        /**
         * Copies the six stored values, including the config's own HTTPS flag over the true
         * default; for example config.newBuilder().setRegion(r).build() gives a copy whose region
         * is r and whose other values match the config.
         */
        public Builder(AppConfig config) {
            mLogLevel = config.mLogLevel;
            mAppEnv = config.mAppEnv;
            mRegion = config.mRegion;
            mIsHttps = config.mIsHttps;
            mRequestBizKey = config.mRequestBizKey;
            mBizHeaderManager = config.mBizHeaderManager;
        }

        public Builder setLogLevel(CloudLogLevel logLevel) {
            this.mLogLevel = logLevel;
            return this;
        }

        public Builder setLogProvider(LogProvider provider) {
            return this;
        }

        public Builder setAppEnv(AppEnv appEnv) {
            this.mAppEnv = appEnv;
            return this;
        }

        public Builder setRegion(String region) {
            this.mRegion = region;
            return this;
        }

        public Builder setIsHttps(boolean isHttps) {
            this.mIsHttps = isHttps;
            return this;
        }

        public Builder setRequestBizKey(String requestBizKey) {
            this.mRequestBizKey = requestBizKey;
            return this;
        }

        public Builder setBizHeaderManager(BizHeaderManager bizHeaderManager) {
            this.mBizHeaderManager = bizHeaderManager;
            return this;
        }

        public Builder setNetConfig(NetConfig config) {
            return this;
        }

        public Builder setOkHttpClientConfig(OkHttpClientConfig config) {
            return this;
        }

        public Builder setRetrofitConfig(RetrofitConfig config) {
            return this;
        }

        /**
         * The RELEASE default is written into the builder itself, so a later build() from the same
         * builder also sees RELEASE; region, biz key and header manager are passed on even when
         * they are null.
         */
        public AppConfig build() {
            if (mAppEnv == null) {
                mAppEnv = AppEnv.RELEASE;
            }
            return new AppConfig(this);
        }
    }
}
