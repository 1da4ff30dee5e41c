/*
 * Holds OTA timing and strategy settings in a process-wide singleton that starts with fixed
 * defaults. It registers ConfigReceiver, which runs DelayTimeTask or NotifyTask on a worker
 * thread. Each task asks the rom-update content provider for the XML of one filter name, and gets
 * it only when that filter's version is newer than the one recorded. parseConfigXml walks the XML
 * start tags. Some tags update instance fields, while others write straight to preference stores.
 * After a parse, DelayTimeTask calls saveToPrefs, which copies the fields into a separate
 * preference store.
 */
package app.ota.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.IOException;
import java.io.StringReader;

import app.prefs.PersistentPrefStore;
import app.prefs.PrefManager;
import app.prefs.SharedPrefsStore;
import com.oplus.common.OtaCommonUtil;
import ota.util.DeviceInfo;
import ota.util.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import strategy.DownloadTaskListener;

public final class ConfigUpdater {
    private static final String AUTO_DOWNLOAD_INTERVAL_TAG = "ota_auto_download_interval_tag";
    private static final String AUTO_INSTALL_TIME_TAG = "ota_auto_install_time_tag";
    private static final String DISABLE_COMPABILITY_DIALOG_TAG = "disable_compability_dialog_tag";
    private static final String DISABLE_LOW_STORAGE_STRATEGY_TAG = "disable_low_storage_strategy_tag";
    private static final String DISABLE_OTA_INSTALL_CHECK_TAG = "disable_ota_install_check_tag";
    private static final String INSTALL_DELAY_SINGLE_ALARM = "InstallDelaySingleAlarm";
    private static final String JOBSCHEDULER_DEEPSLEEP_DELAY_TIME = "JobSchedulerDeepsleepDelayTime";
    private static final String KEY_ACTIVE_DURATION_LIMIT = "key_questionnaire_active_duration_limit";
    private static final String KEY_DOWNLOAD_THREADS_NUMBER = "key_download_threads_number";
    private static final String KEY_DISABLE_COMPABILITY_DIALOG = "key_disable_compability_dialog";
    private static final String KEY_DISABLE_FEEDBACK = "key_disable_feedback";
    private static final String KEY_DISABLE_LOW_STORAGE_STRATEGY = "key_disable_low_storage_strategy";
    private static final String KEY_DISABLE_OTA_INSTALL_CHECK = "key_disable_ota_install_check";
    private static final String KEY_FEEDBACK_OPEN = "feedback_open";
    private static final String KEY_FEATURE_ENABLED = "key_questionnaire_feature_enabled";
    private static final String KEY_LINK = "key_questionnaire_link";
    private static final String KEY_MARKET_DATE = "key_questionnaire_market_date";
    private static final String KEY_MARKET_DURATION_LIMIT = "key_questionnaire_market_duration_limit";
    private static final String KEY_QUESTIONNAIRE_ACTIVE_TIME = "key_questionnaire_active_time";
    private static final String KEY_SHELF_FILTER_TIME = "key_ota_shelf_filter_time_out";
    private static final String LOCAL_REGION_TITLE_TAG = "-title";
    private static final String LOCAL_REGION_CONTENT_TAG = "-content";
    private static final String NEW_USER_QUESTIONNAIRE_TAG = "new_user_questionnaire_tag";
    private static final String NOTIFY_CONTENT_TAG = "upgrade_testing_notify_content";
    private static final String NOTIFY_DATE_BEGIN_TAG = "upgrade_testing_notify_version_date_begin";
    private static final String NOTIFY_DATE_END_TAG = "upgrade_testing_notify_version_date_end";
    private static final String OTA_INSTALL_DELAY_TIME_TAG = "ota_state_track_begin_delay_time";
    private static final String OTA_ALL_DOWNLOAD_SPACE_TAG = "ota_all_download_space_tag";
    private static final String OTA_SHELF_FILTER_TIME_OUT_TAG = "ota_shelf_filter_time_out";
    private static final String OTA_TRIGGER_REPORT_INTERVAL_TAG = "ota_trigger_report_data_tag";
    private static final String OTA_DOWNLOAD_THREADS_NUMBER_TAG = "ota_download_thread_number";
    private static final String MESSAGE_TITLE_TAG = "upgrade_testing_notify_title";
    private static final String ENGLISH_TITLE_TAG = "en-title";
    private static final String ENGLISH_CONTENT_TAG = "en-content";
    private static final String NOTIFY_VERSIONT_TAG = "notify-version";
    private static final String TAG = "ConfigUpdateUtil";
    private static final String TAG_ENABLED = "questionnaire_feature_enabled";
    private static final String TAG_LINK = "questionnaire_link";
    private static final String TAG_MARKET_DATE = "questionnaire_market_date";
    private static final String TAG_MARKET_DURATION_LIMIT = "questionnaire_market_duration_limit";
    private static final String TAG_ACTIVE_DURATION_LIMIT = "questionnaire_active_duration_limit";

    /**
     * volatile, so the double-checked test in getInstance sees a fully built instance.
     */
    private static volatile ConfigUpdater instance;
    /**
     * Each row is selected by its filtername and gives a version number and an xml text column.
     */
    private static final Uri providerUri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");
    /**
     * In the units given by the config. -1 means unset or invalid, because setAllDownloadSpace
     * accepts only positive values.
     */
    private long allDownloadSpace;
    /**
     * autoInstallEnd and autoInstallStart are the two halves of a "start#end" config value. Their
     * defaults are 120 and 300.
     */
    private int autoInstallEnd;
    /**
     * Milliseconds, converted from a count of hours in the config.
     */
    private long autoDownloadInterval;
    /**
     * Created once on the first registerReceiver call and reused after that.
     */
    private BroadcastReceiver receiver;
    private int autoInstallStart;
    /**
     * Milliseconds, converted from a count of days in the config.
     */
    private long triggerReportInterval;
    private Context context;

    private int otaStateTrackTime;
    private int installDelay;

    /**
     * Static accessor used by queryConfig and DelayTimeTask to reach the context saved by
     * getInstance.
     */
    static Context getContext(ConfigUpdater updater) {
        return updater.context;
    }

    /**
     * An empty string does nothing. Otherwise the pull-parser event codes used here are 2
     * (START_TAG), 3 (END_TAG) and 1 (END_DOCUMENT). Each recognised start tag reads its text with
     * nextText. That call moves the parser onto the matching end tag, so the loop then continues
     * past it.
     */
    private void parseConfigXml(String str) {
        if (str.isEmpty()) {
            return;
        }
        try {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = pullParserFactory.newPullParser();
            pullParser.setInput(new StringReader(str));
            // Moves onto the root start tag. The next() at the top of the loop then steps past it,
            // so the root name is never matched against the tags.
            pullParser.nextTag();

            while (true) {
                int event = pullParser.next();
                if (event == 2) {
                    String tag = pullParser.getName();
                    if (INSTALL_DELAY_SINGLE_ALARM.equals(tag)) {
                        String value = pullParser.nextText();
                        // A non-numeric value throws here. The catch at the end then stops the
                        // whole parse, leaving installDelay unchanged.
                        setInstallDelay((value != null) ? Integer.parseInt(value) : 1);
                    } else if ("otaStateTrackTime".equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            setOtaStateTrackTime(value);
                        }
                    } else if (AUTO_DOWNLOAD_INTERVAL_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            setAutoDownloadInterval(value);
                        }
                    } else if (AUTO_INSTALL_TIME_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            setAutoInstallTime(value);
                        }
                    } else if (OTA_ALL_DOWNLOAD_SPACE_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            setAllDownloadSpace(value);
                        }
                    } else if (OTA_TRIGGER_REPORT_INTERVAL_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            setTriggerReportInterval(Integer.valueOf(value));
                        }
                    } else if (JOBSCHEDULER_DEEPSLEEP_DELAY_TIME.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            // Stored directly in the mode-0 PrefManager, not kept in a field, so
                            // saveToPrefs does not write it.
                            new PrefManager(context, 0).putLong("jobscheduler_deepsleep_delay_time", Long.parseLong(value));
                        }
                    } else if (NOTIFY_VERSIONT_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            SharedPrefsStore prefsHelper = new PrefManager(context, 0);
                            String notifyVersion = prefsHelper.getStringOrDefault("upgrade_testing_notify_version", "0");
                            // Example: the stored version is "3" and the flag is on. The value "4"
                            // records 4, raises the notify flag and marks the download status as
                            // 1. The value "3" or lower, or a disabled flag, reaches the break,
                            // which leaves the outer while loop, so every tag after notify-version
                            // is skipped.
                            if (!ServerConfig.testingNotifyEnabled || Integer.parseInt(value) <= Integer.parseInt(notifyVersion)) {
                                Logger.d(TAG, "notify nothing");
                                break;
                            } else {
                                prefsHelper.putString("upgrade_testing_notify_version", value);
                                prefsHelper.putBoolean("upgrade_testing_notify_flag", true);
                                OtaCommonUtil.setOtaDownloadedStatus(1, context);
                            }
                        }
                    } else if ("date-begin".equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            new PrefManager(context, 0).putString(NOTIFY_DATE_BEGIN_TAG, value);
                        }
                    } else if ("date-end".equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            new PrefManager(context, 0).putString(NOTIFY_DATE_END_TAG, value);
                        }
                    } else if ((OtaCommonUtil.getLanguageTag(context) + LOCAL_REGION_TITLE_TAG).equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            new PrefManager(context, 0).putString(MESSAGE_TITLE_TAG, value);
                        }
                    } else if ((OtaCommonUtil.getLanguageTag(context) + LOCAL_REGION_CONTENT_TAG).equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            new PrefManager(context, 0).putString("upgrade_testing_notify_content", value);
                        }
                    } else if (ENGLISH_TITLE_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            SharedPrefsStore prefsHelper = new PrefManager(context, 0);
                            if (TextUtils.isEmpty(prefsHelper.readString(MESSAGE_TITLE_TAG))) {
                                prefsHelper.putString(MESSAGE_TITLE_TAG, value);
                            }
                        }
                    } else if (ENGLISH_CONTENT_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        if (value != null) {
                            SharedPrefsStore prefsHelper = new PrefManager(context, 0);
                            if (TextUtils.isEmpty(prefsHelper.readString(NOTIFY_CONTENT_TAG))) {
                                prefsHelper.putString(NOTIFY_CONTENT_TAG, value);
                            }
                        }
                    } else if (DISABLE_LOW_STORAGE_STRATEGY_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        Logger.d(TAG, "disable_low_storage_strategy_tag -- value = " + value);
                        if (value != null) {
                            // PrefManager.putInt takes the value first and the key second.
                            new PrefManager(context, 0).putInt(Integer.parseInt(value), KEY_DISABLE_LOW_STORAGE_STRATEGY);
                        }
                    } else if (DISABLE_COMPABILITY_DIALOG_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        Logger.d(TAG, "disable_compability_dialog_tag -- value = " + value);
                        if (value != null) {
                            new PrefManager(context, 0).putInt(Integer.parseInt(value), KEY_DISABLE_COMPABILITY_DIALOG);
                        }
                    } else if (OTA_DOWNLOAD_THREADS_NUMBER_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        Logger.d(TAG, "ota_download_threads_number -- value = " + value);
                        if (value != null) {
                            int threadsNumber = Integer.parseInt(value);
                            // Clamped to 1..8: 0 becomes 1, 12 becomes 8, and 4 stays 4.
                            threadsNumber = Math.min(Math.max(threadsNumber, 1), 8);
                            new PrefManager(context, 0).putInt(threadsNumber, KEY_DOWNLOAD_THREADS_NUMBER);
                        }
                    } else if (DISABLE_OTA_INSTALL_CHECK_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        Logger.d(TAG, "disable_ota_install_check_tag -- value = " + value);
                        if (value != null) {
                            new PrefManager(context, 0).putInt(Integer.parseInt(value), KEY_DISABLE_OTA_INSTALL_CHECK);
                        }
                    } else if (OTA_SHELF_FILTER_TIME_OUT_TAG.equals(tag)) {
                        String value = pullParser.nextText();
                        Logger.d(TAG, "ota_shelf_filter_time_out_tag -- value = " + value);
                        if (value != null) {
                            // Written to PersistentPrefStore, not to the PrefManager used by the
                            // tags above.
                            PersistentPrefStore.getInstance().putLong(KEY_SHELF_FILTER_TIME, Long.parseLong(value));
                        }
                    } else if (NEW_USER_QUESTIONNAIRE_TAG.equals(tag)) {
                        // This block has its own loop. It starts on the questionnaire start tag
                        // and advances until the matching end tag, collecting the text of known
                        // child tags. Children that are missing keep the defaults set here, which
                        // updateQuestionnaireConfig then maps to its own defaults.
                        Logger.d(TAG, "new_user_questionnaire_tag -- start ");
                        String questionnaireFeatureEnabled = "false";
                        String questionnaireLink = "";
                        String questionnaireMarketDate = "";
                        String questionnaireMarketDurationLimit = "";
                        String questionnaireActiveDurationLimit = "";
                        int questionnaireEventType = pullParser.getEventType();
                        while (!((questionnaireEventType == 3) && (pullParser.getName().equals(NEW_USER_QUESTIONNAIRE_TAG)))) {
                            if (questionnaireEventType == 2) {
                                String questionnaireTagName = pullParser.getName();
                                switch(questionnaireTagName) {
                                    case TAG_ENABLED:
                                        questionnaireFeatureEnabled = pullParser.nextText();
                                        break;
                                    case TAG_LINK:
                                        questionnaireLink = pullParser.nextText();
                                        break;
                                    case TAG_MARKET_DATE:
                                        questionnaireMarketDate = pullParser.nextText();
                                        break;
                                    case TAG_MARKET_DURATION_LIMIT:
                                        questionnaireMarketDurationLimit = pullParser.nextText();
                                        break;
                                    case TAG_ACTIVE_DURATION_LIMIT:
                                        questionnaireActiveDurationLimit = pullParser.nextText();
                                        break;
                                    default:
                                        Logger.d(TAG, "invalid tagName: " + questionnaireTagName);
                                        break;
                                }
                            }
                            questionnaireEventType = pullParser.next();
                        }
                        updateQuestionnaireConfig(questionnaireFeatureEnabled, questionnaireLink, questionnaireMarketDate,
                                questionnaireMarketDurationLimit, questionnaireActiveDurationLimit);
                        // Runs only after the questionnaire values are saved. The listener it ends
                        // with therefore sees the new config.
                        recordQuestionnaireActiveTime(context);
                    } else if (KEY_FEEDBACK_OPEN.equals(tag)) {
                        Logger.d(TAG, "feedback_open -- start ");
                        String feedbackOpenEnabled = pullParser.nextText();
                        Logger.d(TAG, "feedback_open -- value = " + feedbackOpenEnabled);
                        if (feedbackOpenEnabled != null) {
                            // The disable-feedback key holds the opposite of feedback_open, so
                            // "true" is written as false.
                            PersistentPrefStore.getInstance().putBoolean(KEY_DISABLE_FEEDBACK, !Boolean.parseBoolean(feedbackOpenEnabled));
                            // Only a value that parses to false, for example "false" or "no",
                            // closes feedback and clears the alpha version.
                            if (!Boolean.parseBoolean(feedbackOpenEnabled)) {
                                DeviceInfo.onFeedbackClosed();
                                OtaCommonUtil.clearAlphaVersion();
                            }
                        }
                    }
                }
                // The END_DOCUMENT test comes after tag handling, so the loop ends as soon as
                // next() reaches the end of the input.
                if (event == 1) {
                    break;
                }
            }
        } catch (NullPointerException | NumberFormatException | XmlPullParserException | IOException | IndexOutOfBoundsException exception) {
            Logger.e(TAG, "failed parsing ", exception);
        }
    }

    /**
     * The value arrives as an int already parsed by the caller. A non-numeric value therefore
     * fails in parseConfigXml and never reaches this method.
     */
    private void setInstallDelay(int installDelayTime) {
        try {
            installDelay = installDelayTime;
        } catch (NumberFormatException exception) {
            this.installDelay = 1;
            Logger.i(TAG, "failed parsing value " + exception);
        }
    }

    /**
     * Unlike installDelay, a bad value here falls back to 3 and the parse goes on.
     */
    private void setOtaStateTrackTime(String otaStateTrackTimeValue) {
        try {
            otaStateTrackTime = Integer.parseInt(otaStateTrackTimeValue);
        } catch (NumberFormatException exception) {
            this.otaStateTrackTime = 3;
            Logger.i(TAG, "failed parsing value " + exception);
        }
    }

    /**
     * Hours become milliseconds: "6" gives 21,600,000. A non-numeric value gives the default of 8
     * hours.
     */
    private void setAutoDownloadInterval(String autoDownloadIntervalTime) {
        try {
            this.autoDownloadInterval = 3600000L * Integer.parseInt(autoDownloadIntervalTime);
        } catch (NumberFormatException exception) {
            this.autoDownloadInterval = 28800000L; // 8 hours
            Logger.d(TAG, "failed parsing value " + exception);
        }
    }

    /**
     * "120#300" sets start to 120 and end to 300. A value with no "#", a negative part, a
     * non-number, or "5#" falls back to the defaults 120 and 300. split drops the trailing empty
     * part of "5#", so split[1] is out of range.
     */
    private void setAutoInstallTime(String autoInstallTime) {
        try {
            if (autoInstallTime.contains("#")) {
                String[] split = autoInstallTime.split("#");
                autoInstallStart = Integer.parseInt(split[0]);
                autoInstallEnd = Integer.parseInt(split[1]);
                if (autoInstallStart < 0 || autoInstallEnd < 0) {
                    throw new Exception("negative error!");
                }
            } else {
                throw new Exception("format error");
            }
        } catch (Exception exception) {
            Logger.d(TAG, "failed parsing value " + exception);
            this.autoInstallStart = 120;
            autoInstallEnd = 300;
        }
    }

    /**
     * "0", "-5" or "abc" all end up as -1. Only a positive number is kept.
     */
    private void setAllDownloadSpace(String allDownloadSpaceValue) {
        try {
            allDownloadSpace = Long.parseLong(allDownloadSpaceValue);
            if (allDownloadSpace <= 0) {
                throw new Exception("error all number!");
            }
        } catch (Exception exception) {
            Logger.d(TAG, "failed parsing value " + exception);
            this.allDownloadSpace = -1;
        }
    }

    /**
     * Days become milliseconds: 7 gives 604,800,000. The multiplication is done in long, so large
     * day counts do not wrap around at int range.
     */
    private void setTriggerReportInterval(int triggerReportIntervalTime) {
        long interval = triggerReportIntervalTime * 86400000L;
        try {
            this.triggerReportInterval = interval;
        } catch (NumberFormatException exception) {
            this.triggerReportInterval = 604800000L; // 1 week
            Logger.i(TAG, "failed parsing value " + exception);
        }
    }

    /**
     * On a background thread, records the first active time only once. A stored non-zero value is
     * never replaced. When the stored value is 0 and the network time also comes back 0, nothing
     * is saved, and the next questionnaire config tries again. The listener is notified in every
     * case.
     */
    private static void recordQuestionnaireActiveTime(Context context) {
        new Thread() {
            @Override
            public final void run() {
                long questionnaireActiveTime =
                        Settings.System.getLong(context.getContentResolver(), KEY_QUESTIONNAIRE_ACTIVE_TIME, 0);
                if (0 == questionnaireActiveTime) {
                    questionnaireActiveTime = OtaCommonUtil.getNetTime(ServerConfig.baseUrl);
                    if (0 != questionnaireActiveTime) {
                        Logger.d(TAG, "save questionnaire active time:" + questionnaireActiveTime);
                        Settings.System.putLong(context.getContentResolver(), KEY_QUESTIONNAIRE_ACTIVE_TIME,
                                questionnaireActiveTime);
                    }
                }
                DownloadTaskListener.onQuestionnaireConfigUpdated(context);
            }
        }
        .start();
    }

    private static void updateQuestionnaireConfig(String questionnaireFeatureEnabled, String questionnaireLink,
                                                  String questionnaireMarketDate, String questionnaireMarketDurationLimit, String questionnaireActiveDurationLimit) {
        boolean questionnaireFeatureEnabledBoolean =
                (!TextUtils.isEmpty(questionnaireFeatureEnabled)) && questionnaireFeatureEnabled.equals("true");

        questionnaireLink = (questionnaireLink.startsWith("http://") || questionnaireLink.startsWith("https://")) ?
                questionnaireLink : "";

        questionnaireMarketDate = questionnaireMarketDate.matches("\\d{8}") ? questionnaireMarketDate + "000000" : "";
        int questionnaireMarketDurationLimitInt = 14;
        int questionnaireActiveDurationLimitInt = 7;
        // Both limits are parsed in one try. If the first fails, the second keeps 7 even when it
        // is valid: ("abc", "3") gives 14 and 7. If only the second fails, ("20", "x") gives 20
        // and 7.
        try {
            questionnaireMarketDurationLimitInt = Integer.parseInt(questionnaireMarketDurationLimit);
            questionnaireActiveDurationLimitInt = Integer.parseInt(questionnaireActiveDurationLimit);
        } catch (Exception exception) {
            Logger.d(TAG, "failed parsing value " + exception.getMessage());
        }
        Logger.d(TAG, "update questionnaire config value, questionnaireFeatureEnabled:" +
                questionnaireFeatureEnabledBoolean + ", questionnaireLink:" + questionnaireLink + ", questionnaireMarketDate:" +
                questionnaireMarketDate + ", questionnaireMarketDurationLimit:" + questionnaireMarketDurationLimitInt +
                ", questionnaireActiveDurationLimit:" + questionnaireActiveDurationLimitInt);
        PersistentPrefStore.getInstance().putBoolean(KEY_FEATURE_ENABLED, questionnaireFeatureEnabledBoolean);
        PersistentPrefStore.getInstance().saveString(KEY_LINK, questionnaireLink);
        PersistentPrefStore.getInstance().saveString(KEY_MARKET_DATE, questionnaireMarketDate);
        PersistentPrefStore.getInstance().putInt(questionnaireMarketDurationLimitInt, KEY_MARKET_DURATION_LIMIT);
        PersistentPrefStore.getInstance().putInt(questionnaireActiveDurationLimitInt, KEY_ACTIVE_DURATION_LIMIT);
    }

    // Returns the config xml only when its version is newer than the one stored before.
    private static String queryConfig(ConfigUpdater manger, String filterName) {
        // Only the first row is read. Its version is compared with a value stored under a key
        // built from the device name, ROM version and filter name, so a new ROM version starts
        // again from 0. The newer version is recorded before the caller parses it. The method
        // returns null when there are no rows, the version is not newer, or any exception occurs.
        String xml = null;
        String[] projects = new String[]{"version", "xml"};
        final Context context = getContext(manger);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(providerUri, projects, "filtername=\"" + filterName + "\"", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int versionIndex = cursor.getColumnIndex("version");
                int xmlIndex = cursor.getColumnIndex("xml");
                cursor.moveToNext();
                String value = cursor.getString(xmlIndex);
                int version = cursor.getInt(versionIndex);
                SharedPrefsStore prefs = new PrefManager(context, 0);
                String key = DeviceInfo.getDeviceName() + "_" + OtaCommonUtil.getRomVersion() + "_romupdate_xml_version_" + filterName;
                int oldVersion = prefs.getInt(0, key);
                if (version > oldVersion) {
                    prefs.putInt(version, key);
                    xml = value;
                }
            } else {
                Logger.w(TAG, "The Filtrate app cursor is null !!!");
            }
        } catch (Exception exception) {
            Logger.w(TAG, "We can not get Filtrate app data from provider,because of " + exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return xml;
    }

    /**
     * The first caller's context is kept for the life of the singleton, and later contexts are
     * ignored. These defaults match the fallbacks that the setters use for bad values.
     */
    public static synchronized ConfigUpdater getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigUpdater.class) {
                if (instance == null) {
                    ConfigUpdater updater = new ConfigUpdater();
                    updater.installDelay = 1;
                    updater.otaStateTrackTime = 3;
                    updater.autoDownloadInterval = 28800000L; // 8 hours
                    updater.autoInstallStart = 120;
                    updater.autoInstallEnd = 300;
                    updater.allDownloadSpace = -1L;
                    updater.triggerReportInterval = DateUtils.WEEK_IN_MILLIS;
                    updater.receiver = null;
                    updater.context = context;
                    instance = updater;
                }
            }
        }
        return instance;
    }

    /**
     * Only senders holding the given permission can reach the receiver. A null scheduler delivers
     * to the main thread. Flag 2 is Context.RECEIVER_EXPORTED.
     */
    public final void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS");
        if (receiver == null) {
            receiver = new ConfigReceiver(this);
        }
        context.registerReceiver(receiver, intentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE",
                null, 2);
    }

    /**
     * Does not call saveToPrefs, because the testing-notify tags write their preferences directly
     * while parsing.
     */
    public final class NotifyTask implements Runnable {
        @Override
        public final void run() {
            Logger.d(TAG, "update upgrade testing notify!");
            String config = queryConfig(ConfigUpdater.this, "sys_ota_upgrade_testing_notify");
            if (config != null) {
                parseConfigXml(config);
            }
        }
    }

    /**
     * Writes to the mode-1 PrefManager, while parsing uses mode 0. The fields persist in the
     * singleton, so a config that lacks a tag saves the earlier or default value again. The
     * install window is rejoined as "start#end", the same format setAutoInstallTime reads.
     */
    public final void saveToPrefs(Context context) {
        Logger.d(TAG, "1.write delay time list");
        Logger.d(TAG, "mOtaStateTrackerTime-->" + otaStateTrackTime);
        Logger.d(TAG, "2.update data strategy control time list");
        Logger.d(TAG, "mAutoDownloadInterval-->" + autoDownloadInterval);
        Logger.d(TAG, "mAutoInstallStart-->" + autoInstallStart);
        Logger.d(TAG, "mAutoInstallend-->" + autoInstallEnd);
        Logger.d(TAG, "mOtaAllDownloadSpace-->" + allDownloadSpace);
        Logger.d(TAG, "4. update ota scan repair list");
        Logger.d(TAG, "mOtaTriggerReport-->" + triggerReportInterval);
        SharedPrefsStore prefsHelper = new PrefManager(context, 1);
        prefsHelper.putInt(installDelay, "com.oplus.ota.install_delay_single_time");
        prefsHelper.putInt(otaStateTrackTime, OTA_INSTALL_DELAY_TIME_TAG);
        prefsHelper.putLong(AUTO_DOWNLOAD_INTERVAL_TAG, autoDownloadInterval);
        prefsHelper.saveString(AUTO_INSTALL_TIME_TAG, autoInstallStart + "#" + autoInstallEnd);
        prefsHelper.putLong(OTA_ALL_DOWNLOAD_SPACE_TAG, allDownloadSpace);
        prefsHelper.putLong(OTA_TRIGGER_REPORT_INTERVAL_TAG, triggerReportInterval);
    }

    /**
     * Saves only when queryConfig returned a newer config. The fields are written after parsing,
     * even when the parse stopped early.
     */
    public final class DelayTimeTask implements Runnable {
        @Override
        public final void run() {
            Logger.d(TAG, "update delay time list");
            String config = queryConfig(ConfigUpdater.this, "sys_ota_alarmtime_list");
            if (config != null) {
                parseConfigXml(config);
                saveToPrefs(getContext(ConfigUpdater.this));
            }
        }
    }
}
