/*
 * Carries the fixed inputs for one download: an id, two URLs, a target path, an MD5 string, the
 * expected size, a type code, two flags and an event listener. Callers create it through the
 * nested builder, whose build method rejects empty strings, a non-positive size or a negative type
 * before calling the package-private constructor. DownloadManager reads these fields to find or
 * create a DownloadInfo and to set its listener, speed mode and data-download flag.
 */
package download;

import app.download.StringBuildHelper;

import android.text.TextUtils;

public final class DownloadRequest {
    private final String autoUrl;
    private final boolean autoDownload;
    private final boolean allowResume;
    private final DownloadEventListener listener;
    private final String manualUrl;
    private final String md5;
    private final String path;
    private final String requestId;
    private final long totalSize;
    private final int type;

    /**
     * Package-private, so code in other packages must go through DownloadRequestBuilder.build and
     * its checks.
     */
    DownloadRequest(String requestId, String manualUrl, String autoUrl, String path, String md5, long totalSize, boolean autoDownload, boolean allowResume, DownloadEventListener listener, int type) {
        this.requestId = requestId;
        this.manualUrl = manualUrl;
        this.autoUrl = autoUrl;
        this.path = path;
        this.md5 = md5;
        this.totalSize = totalSize;
        this.autoDownload = autoDownload;
        this.allowResume = allowResume;
        this.listener = listener;
        this.type = type;
    }

    public final String getAutoUrl() {
        return this.autoUrl;
    }

    public final DownloadEventListener getListener() {
        return this.listener;
    }

    public final String getManualUrl() {
        return this.manualUrl;
    }

    public final String getMd5() {
        return this.md5;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getRequestId() {
        return this.requestId;
    }

    public final long getTotalSize() {
        return this.totalSize;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isAllowResume() {
        return this.allowResume;
    }

    public final boolean isAutoDownload() {
        return this.autoDownload;
    }

    /**
     * allowResume is left out of the text; the type value and the closing brace are passed to the
     * final helper call.
     */
    @Override
    public final String toString() {
        return StringBuildHelper.appendIntChar(new StringBuilder("DownloadRequest{mId='").append(this.requestId).append("', mManualUrl='").append(this.manualUrl)
                .append("', mAutoUrl='").append(this.autoUrl).append("', mPath='").append(this.path).append("', mMd5='").append(this.md5)
                .append("', mTotalSize=").append(this.totalSize).append(", mIsAutoDownload=").append(this.autoDownload)
                .append(", mDownloadListener=").append(this.listener).append(", mType="), this.type, '}');
    }

    /**
     * Takes the required values in its constructor and leaves the two flags and the listener to
     * setters, which may be called in any order before build.
     */
    public static final class DownloadRequestBuilder {
        private boolean autoDownload;
        private final String autoUrl;
        private final String requestId;
        private final String manualUrl;
        private final String md5;
        private final String path;
        private DownloadEventListener listener;
        /**
         * Defaults to true, while autoDownload defaults to false, so resume stays on unless
         * setAllowResume(false) is called.
         */
        private boolean allowResume = true;
        private final long totalSize;
        private int type;

        public DownloadRequestBuilder(String requestId, String manualUrl, String autoUrl, String path, String md5, long totalSize, int type) {
            this.requestId = requestId;
            this.manualUrl = manualUrl;
            this.autoUrl = autoUrl;
            this.path = path;
            this.md5 = md5;
            this.totalSize = totalSize;
            this.type = type;
        }

        public final DownloadRequest build() {
            // Checks run in this order and the first failure throws, so an empty id together with
            // an empty path reports only the id; TextUtils.isEmpty treats null and empty alike.
            if (TextUtils.isEmpty(this.requestId)) {
                throw new IllegalArgumentException("please check id illegal.");
            } else if (TextUtils.isEmpty(this.path)) {
                throw new IllegalArgumentException("please check path illegal.");
            } else if (TextUtils.isEmpty(this.md5)) {
                throw new IllegalArgumentException("please check md5 illegal.");
            } else if (TextUtils.isEmpty(this.manualUrl)) {
                throw new IllegalArgumentException("please check manual url illegal.");
            } else if (TextUtils.isEmpty(this.autoUrl)) {
                throw new IllegalArgumentException("please check auto url illegal.");
            } else if (this.totalSize <= 0) {
                throw new IllegalArgumentException("please check total size cannot be less than or equals 0.");
            } else if (this.type >= 0) {
                return new DownloadRequest(this.requestId, this.manualUrl, this.autoUrl, this.path, this.md5, this.totalSize, this.autoDownload, this.allowResume, this.listener, this.type);
            } else {
                throw new IllegalArgumentException("please check download type illegal.");
            }
        }

        public final void setAllowResume(boolean allowResume) {
            this.allowResume = allowResume;
        }

        public final void setAutoDownload(boolean autoDownload) {
            this.autoDownload = autoDownload;
        }

        /**
         * A null listener is accepted, because build does not check it.
         */
        public final void setListener(DownloadEventListener listener) {
            this.listener = listener;
        }
    }
}
