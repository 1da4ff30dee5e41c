/*
 * Works out a low-free-space threshold in bytes for the /data partition and reports current free
 * space so callers can compare the two. The singleton's constructor records the partition's
 * nominal size in GB, a flash-chip name read from /proc/devinfo, and the last threshold saved in
 * preferences. UpdateDataThresholdRunnable then picks the XML config from a content provider or
 * from the bundled asset by version number. It parses the entry matching flash name and size, and
 * checkDataLowThreshold saves the result back to preferences. getDataLowThreshold and
 * getDataFreeSpace serve the values from the shared instance fields.
 */
package app.ota.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import com.oplus.common.OtaCommonUtil;
import ota.util.DeviceInfo;
import ota.util.Logger;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class StorageCheckUtil {
    private static final String TAG = "StorageCheckUtil";
    /**
     * Content provider queried by readProviderConfig for a remotely delivered version of the
     * threshold XML.
     */
    private static final Uri UPDATE_LIST_URI = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    private static volatile StorageCheckUtil sInstance = null;
    /**
     * Threshold in bytes from the config entry whose flash name is "default"; used only when no
     * chip-specific entry yields a positive value.
     */
    private long mDefaultLowThreshold;
    /**
     * Flash-chip name taken from /proc/devinfo, or "default" when neither devinfo file exists;
     * parseConfigXml matches it case-insensitively against the flash name attributes.
     */
    private String mFlashName;
    private Context mContext;
    /**
     * Version of the provider XML, set only as a side effect of readProviderConfig, so it stays 0
     * until that call finds a row.
     */
    private int mRemoteVersion;
    /**
     * Nominal /data capacity in GB (16 to 512), compared with each param's size attribute.
     */
    private long mTotalDataSize;
    /**
     * Threshold in bytes; starts from the saved preference and is replaced when a config entry
     * matches.
     */
    private long mDataLowThreshold;
    /**
     * Cached StatFs on the data directory, reused and re-stat'ed by getDataFreeSpace.
     */
    private StatFs mStatFs;

    private StorageCheckUtil(final Context context) {
        mContext = context;
        if (mStatFs == null) {
            mStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        }
        final long blocks = mStatFs.getBlockCountLong();
        final long blockSize = mStatFs.getBlockSizeLong();
        // Total bytes of /data, used only to choose the capacity bucket below.
        final long currentDataTotalBytes = blocks * blockSize;
        // Map the /data partition size to its nominal capacity in GB
        if (currentDataTotalBytes > 0x4000000000L) {
            // Each bound is a power of two: 0x4000000000 is 2^38 bytes (256 GiB), so a partition
            // of about 230 GiB fails this test, passes the 2^37 test below, and is bucketed as
            // 256.
            mTotalDataSize = (512);
        } else if (currentDataTotalBytes > 0x2000000000L) {
            mTotalDataSize = (256);
        } else if (currentDataTotalBytes > 0x1000000000L) {
            mTotalDataSize = (128);
        } else if (currentDataTotalBytes > 0x800000000L) {
            mTotalDataSize = (64);
        } else if (currentDataTotalBytes > 0x400000000L) {
            mTotalDataSize = (32);
        } else {
            mTotalDataSize = (16);
        }
        final String ufs = "/proc/devinfo/ufs";
        final String emmc = "/proc/devinfo/emmc";
        String flashTypePath = "";
        // The ufs file takes priority; if neither file exists the name falls back to "default",
        // which matches only the default config entries.
        if (new File(ufs).exists()) {
            flashTypePath = ufs;
        } else if (new File(emmc).exists()) {
            flashTypePath = emmc;
        }
        // Stays "default" if the file has no line containing a colon.
        String res = "default";
        String flashNameTemp;
        if (!TextUtils.isEmpty(flashTypePath)) {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                fr = new FileReader(flashTypePath);
                br = new BufferedReader(fr);
                String line = null;
                // Only the second colon-separated field of the last line with a colon is kept.
                // Lines without a colon are skipped.
                while ((line = br.readLine()) != null) {
                    final String[] strArray = line.split(":");
                    if (strArray.length > 1) {
                        res = strArray[1];
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (final IOException e2) {
                        e2.printStackTrace();
                        Logger.error(TAG, "getFlashType: fr close fail ", e2);
                    }
                }

                if (br != null) {
                    try {
                        br.close();
                    } catch (final IOException e3) {
                        e3.printStackTrace();
                        Logger.error(TAG, "getFlashType: br close fail ", e3);
                    }
                }

            }

            // Trimmed because the field after the colon may carry surrounding whitespace; one
            // specific chip name is shortened before it is stored.
            res = res.trim();
            if (res.equalsIgnoreCase("SKhynix")) {
                res = "hynix";
            }
            flashNameTemp = res;
        } else {
            flashNameTemp = "default";
        }
        mFlashName = flashNameTemp;
        final PrefManager prefManagerX = new PrefManager(mContext, 0);
        // Seeds the threshold from the last saved value so getDataLowThreshold returns something
        // before the update runnable has run.
        mDataLowThreshold = prefManagerX.getLongOrDefault("sys_flash_low_threshold", 0L);
        StringBuilder append = new StringBuilder().append("init mTotalDataSize: ")
                .append(mTotalDataSize).append(", mFlashName: ").append(mFlashName)
                .append(", mDataLowThreshold: ").append(OtaCommonUtil.formatFileSize(mDataLowThreshold));
        Logger.debug(TAG, append.toString());

    }

    /**
     * Builds the single instance from the application context, so the shared object holds the
     * application-wide context rather than the caller's.
     */
    public static synchronized StorageCheckUtil getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (StorageCheckUtil.class) {
                if (sInstance == null) {
                    sInstance = new StorageCheckUtil(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Static accessors that the inner runnable calls with the outer instance.
     */
    static Context getContext(StorageCheckUtil storageCheckUtil) {
        return storageCheckUtil.mContext;
    }

    static long getDataThreshold(StorageCheckUtil storageCheckUtil) {
        return storageCheckUtil.mDataLowThreshold;
    }

    static int getRemoteVersion(StorageCheckUtil storageCheckUtil) {
        return storageCheckUtil.mRemoteVersion;
    }

    /**
     * Decides whether the threshold needs recomputing and from which XML. A version is saved in
     * preferences under a key built from device tag and OTA version, so an OTA version change
     * starts from a saved version of 0.
     */
    public final class UpdateDataThresholdRunnable implements Runnable {
        @Override
        public final void run()

        {
            // readProviderConfig must run before getRemoteVersion is read, because it is what sets
            // mRemoteVersion.
            final String providerXml = readProviderConfig(StorageCheckUtil.this);
            final int localVersion = readLocalVersion(StorageCheckUtil.this);
            final SharedPrefsStore prefManager = new PrefManager(getContext(StorageCheckUtil.this), 0);
            final String keyVersion = DeviceInfo.getDeviceTag() + "_" + DeviceInfo.getOtaVersion() + "_romupdate_xml_version_sys_flash_threshold_config.xml";
            final int spVersionModify = prefManager.getIntOrDefault(0, keyVersion);
            final StringBuilder append = new StringBuilder().append("UpdateDataThresholdRunnable: mRemoteVersion: ").append(getRemoteVersion(StorageCheckUtil.this)).append(", spVersion: ").append(spVersionModify).append(", localVersion = ").append(localVersion);
            Logger.debug("StorageCheckUtil", append.toString());
            String assetXml;
            // Remote XML wins only when it is non-empty and newer than the asset; e.g. remote 5,
            // asset 3, saved 4 takes this branch and parses; with saved 5 it returns without
            // change.
            if (providerXml != null && !providerXml.isEmpty() && getRemoteVersion(StorageCheckUtil.this) > localVersion) {
                {
                    if(getRemoteVersion(StorageCheckUtil.this) <= spVersionModify) {
                        {
                            return;
                        }
                    }
                    // The version is saved before parsing, so a failed parse is not retried for
                    // the same version.
                    prefManager.putInt2(getRemoteVersion(StorageCheckUtil.this), keyVersion);
                    Logger.debug("StorageCheckUtil", "UpdateDataThresholdRunnable use remote xml");
                    parseConfigXml(StorageCheckUtil.this, providerXml);
                    checkDataLowThreshold(StorageCheckUtil.this);
                    return;
                }
            } else {
                // Local XML is skipped only when its version is not newer than the saved one and a
                // positive threshold is already known. A zero threshold forces a re-parse even at
                // the same version.
                if(localVersion <= spVersionModify && getDataThreshold(StorageCheckUtil.this) > 0x0L) {
                    {
                        return;
                    }
                }
                assetXml = readAssetConfig(StorageCheckUtil.this);
                prefManager.putInt2(localVersion, keyVersion);
                Logger.debug("StorageCheckUtil", "UpdateDataThresholdRunnable use local xml");
                parseConfigXml(StorageCheckUtil.this, assetXml);
                checkDataLowThreshold(StorageCheckUtil.this);
            }

        }
    }

    /**
     * Finishes an update: falls back to the default entry's threshold when no chip-specific one is
     * positive, and persists the result only when it is positive. A zero or negative threshold is
     * never written to preferences.
     */
    static void checkDataLowThreshold(StorageCheckUtil storageCheckUtil) {
        StringBuilder append = new StringBuilder();
        append.append("checkDataLowThreshold: mDataLowThreshold: ");
        append.append(OtaCommonUtil.formatFileSize(storageCheckUtil.mDataLowThreshold));
        append.append(", mDefaultLowThreshold: ");
        append.append(OtaCommonUtil.formatFileSize(storageCheckUtil.mDefaultLowThreshold));
        Logger.debug(TAG, append.toString());

        if (storageCheckUtil.mDataLowThreshold <= 0L) {
            if (storageCheckUtil.mDefaultLowThreshold > 0L) {
                storageCheckUtil.mDataLowThreshold = storageCheckUtil.mDefaultLowThreshold;
            }
        }

        if (storageCheckUtil.mDataLowThreshold > 0L) {
            new PrefManager(storageCheckUtil.mContext, 0).putLong2(
                    "sys_flash_low_threshold", storageCheckUtil.mDataLowThreshold);
        }
    }

    /**
     * Reads the bundled config asset as a UTF-8 string, sizing the buffer from available(). It
     * loops because read may return fewer bytes than requested. Returns null if opening or reading
     * throws.
     */
    static String readAssetConfig(StorageCheckUtil storageCheckUtil) {
        String assetXml = null;
        InputStream inStream = null;
        try {
            inStream = storageCheckUtil.mContext.getResources().getAssets().open("sys_flash_threshold_config.xml");
            int len = inStream.available();
            byte[] buffer = new byte[len];
            int position = 0;
            while (position < len) {
                int readNum = inStream.read(buffer, position, len - position);
                if (readNum == -1) {
                    break;
                }
                position += readNum;
            }
            assetXml = new String(buffer, Charset.forName("UTF-8"));
        } catch (Exception e) {
            Logger.error(TAG, "getDataFromAssest fail:", e);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e2) {
                Logger.error(TAG, "getDataFromAssest: close fail ", e2);
            }
        }
        return assetXml;
    }

    /**
     * Queries the provider for the row whose filtername is the threshold config. It reads only the
     * first row's xml and version, storing the version in mRemoteVersion. Returns null, leaving
     * mRemoteVersion unchanged, when the cursor is null, empty, or the query throws.
     */
    static String readProviderConfig(StorageCheckUtil storageCheckUtil) {
        String providerXml = null;
        Cursor cursor = null;
        String[] columns = new String[]{"version", "xml"};
        String condition = "filtername=\"" + "sys_flash_threshold_config" + '\"';
        try {
            cursor = storageCheckUtil.mContext.getContentResolver()
                    .query(UPDATE_LIST_URI, columns, condition, null,
                            null);
            if (cursor != null && cursor.getCount() > 0) {
                int versionIndex = cursor.getColumnIndex("version");
                int xmlIndex = cursor.getColumnIndex("xml");
                cursor.moveToNext();
                String xml = cursor.getString(xmlIndex);
                storageCheckUtil.mRemoteVersion = cursor.getInt(versionIndex);
                providerXml = xml;
            } else {
                String reason = "app cursor is null !!!";
                Logger.warn(TAG,
                        "getDataFromProvider " + reason);
            }
        } catch (Exception e) {
            Logger.warn(TAG,
                    "getDataFromProvider fail, because of " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return providerXml;
    }

    /**
     * Returns the integer text of the first version element in the bundled asset. It returns 0
     * when the asset cannot be opened, has no such element, or the text does not parse as an int.
     */
    static int readLocalVersion(StorageCheckUtil storageCheckUtil) {
        int version = 0;
        InputStream inStream = null;
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            inStream = storageCheckUtil.mContext.getResources().getAssets().open("sys_flash_threshold_config.xml");
            pullParser.setInput(inStream, null);
            pullParser.nextTag();
            int evtType = pullParser.getEventType();
            // Event type 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG.
            while (evtType != 1) {
                String versionStr;
                if (2 != evtType || !"version".equals(pullParser.getName())) {
                    evtType = pullParser.next();
                } else {
                    versionStr = pullParser.nextText();
                    if (versionStr != null) {
                        version = Integer.parseInt(versionStr);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getLocalVersion failed!", e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    Logger.error(TAG, "getLocalVersion close fail", e2);
                }
            }
        }
        return version;
    }

    /**
     * Walks flash elements and their param children, keeping params whose size equals
     * mTotalDataSize and whose flash name is either this chip's or "default". A value attribute in
     * MB is converted to bytes, e.g. 500 becomes 524288000. Parsing stops at the first
     * chip-specific match. A default match is recorded but parsing continues, so a later
     * chip-specific entry can still be found. Parse or number errors are logged and leave the
     * fields as they were set so far.
     */
    static void parseConfigXml(StorageCheckUtil storageCheckUtil, String xmlValue) {
        String localFlashName = storageCheckUtil.mFlashName;
        if (TextUtils.isEmpty(xmlValue)) {
            Logger.info(TAG, "parserConfigXmlValue: xmlValue is null");
            return;
        }
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(xmlValue));
            pullParser.nextTag();
            String currentFlashName = "";
            int evtType = 0;
            boolean found = false;
            while (true) {
                evtType=pullParser.next();
                switch(evtType){
                    case XmlPullParser.START_TAG:
                        String curName = pullParser.getName().trim();
                        if ("flash".equals(curName)) {
                            // A param is attributed to the flash element that most recently
                            // opened, so params must be nested inside their flash element.
                            currentFlashName = pullParser.getAttributeValue(null, "name");
                        } else if (!"param".equals(curName)) {
                        } else {
                            if ((!TextUtils.isEmpty(localFlashName)
                                    && localFlashName.equalsIgnoreCase(currentFlashName))
                                    || "default".equalsIgnoreCase(currentFlashName)) {
                                String sizeStr = pullParser.getAttributeValue(null, "size");
                                if (sizeStr != null) {
                                    long size = Long.parseLong(sizeStr);
                                    if (storageCheckUtil.mTotalDataSize == size) {
                                        String value = pullParser.getAttributeValue(null, "value");
                                        if (value != null) {
                                            long mgbValue = Long.parseLong(value);
                                            if ("default".equalsIgnoreCase(currentFlashName)) {
                                                storageCheckUtil.mDefaultLowThreshold = mgbValue * 1048576L;
                                                Logger.debug(TAG,
                                                        "parserConfigXmlValue: find default low threshold:  "
                                                                + mgbValue + " MB");
                                            } else {
                                                found = true;
                                                storageCheckUtil.mDataLowThreshold = mgbValue * 1048576L;
                                                Logger.debug(TAG,
                                                        "parserConfigXmlValue: find right low threshold:  "
                                                                + mgbValue + " MB");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("flash".equals(pullParser.getName())) {
                            // Cleared at the end of each flash element so params outside any flash
                            // element do not inherit the previous name.
                            currentFlashName = null;
                        }
                        break;
                }

                // The loop also ends when the document ends without a chip-specific match, leaving
                // only the default threshold set, if any.
                if (evtType == 1 || found) {
                    return;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "failed parsing ", e);
        }
    }

    /**
     * Returns available bytes on /data, re-stat'ing the cached StatFs on each call so the figure
     * is current.
     */
    public final long getDataFreeSpace() {
        long freeDataBytes = -1;
        if (mStatFs == null) {
            mStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        }
        try {
            mStatFs.restat(Environment.getDataDirectory().getAbsolutePath());
            freeDataBytes = mStatFs.getAvailableBlocksLong() * mStatFs.getBlockSizeLong();
        } catch (Exception e) {
            Logger.error(TAG, "getDataFreeSpace: fail", e);
        }
        // When the query fails or reports zero, it returns the threshold plus 600 MB. For a 1 GB
        // threshold that is 1624 MB, so a comparison against the threshold sees enough space.
        if (freeDataBytes <= 0L) {
            Logger.debug(TAG, "getDataFreeSpace: fileStatsData is null!!!");
            freeDataBytes = mDataLowThreshold + (600 * 1024 * 1024);
        }
        Logger.debug(TAG, "getDataFreeSpace: freeDataSpace: " + OtaCommonUtil.formatFileSize(freeDataBytes));
        return freeDataBytes;
    }

    /**
     * Returns the threshold in bytes. Before any update has run this is the value saved in
     * preferences, or 0 if none was saved.
     */
    public final long getDataLowThreshold() {
        Logger.debug(TAG, "getDataLowThreshold: mDataLowThreshold: " + OtaCommonUtil.formatFileSize(mDataLowThreshold));
        return mDataLowThreshold;
    }
}
