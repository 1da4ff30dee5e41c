/*
 * Reloads OTA feature values whenever the observed content changes, storing them in static
 * ServerConfig fields, then starts a background OperationTask and calls ServerConfig.init. Each
 * field is assigned from an a_2 call that is given the application's ContentResolver, a key string
 * and a literal of the field's type. These calls follow an a_2.a call made with
 * ServerConfig.featureCacheKey and CACHE_AND_DB mode. The whole reload is timed in wall-clock
 * milliseconds, and the cost is logged.
 */
package app.ota.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import com.oplus.coreapp.appfeature.AppFeatureCache;
import com.oplus.coreapp.appfeature.a_2;
import com.oplus.ota.OTAApplication;

import ota.util.Logger;
final class AppFeatureObserver extends ContentObserver
{
    /**
     * Application context kept for the observer's lifetime; every resolver used in onChange is
     * taken from it.
     */
    final Context context;

    AppFeatureObserver(OTAApplication application)
    {
        // With no Handler, ContentObserver calls onChange on the thread that dispatches the
        // notification rather than posting it to a looper, so the whole reload runs on that
        // thread.
        super(null);
        context = application;
    }

    @Override
    public void onChange(boolean selfChange)
    {
        Context context1 = context;
        Logger.d("AppFeature", "onChange reInit cota appFeature:" + selfChange);
        long beginTime = System.currentTimeMillis();
        Logger.i("AppFeature" ,"init currentTimeMillis : " + beginTime);
        ContentResolver contentResolver2 = context1.getContentResolver();
        a_2.a(contentResolver2,
            ServerConfig.featureCacheKey, AppFeatureCache.CACHE_MODE.CACHE_AND_DB);
        ContentResolver contentResolver3 = context1.getContentResolver();
        ServerConfig.allowAutoDownloadUnderWifi = a_2.b(contentResolver3,
            "com.oplus.ota.allow_auto_download_under_wifi", true);
        ContentResolver contentResolver4 = context1.getContentResolver();
        ServerConfig.customizedAutoDownloadType = a_2.d(contentResolver4,
            "com.oplus.ota.customized_auto_download_type", -1);
        ContentResolver contentResolver5 = context1.getContentResolver();
        ServerConfig.laterButtonExist = a_2.b(contentResolver5,
            "com.oplus.ota.later_button_exist", false);
        ContentResolver contentResolver6 = context1.getContentResolver();
        ServerConfig.showAppointmentEntry = a_2.b(contentResolver6,
            "com.oplus.ota.show_appointment_entry", true);
        ContentResolver contentResolver7 = context1.getContentResolver();
        ServerConfig.allowDownloadUnder2g = a_2.b(contentResolver7,
            "com.oplus.ota.allow_download_under_2g", true);
        ContentResolver contentResolver8 = context1.getContentResolver();
        ServerConfig.allowDownloadUnderRoaming = a_2.b(contentResolver8,
            "com.oplus.ota.allow_download_under_roaming", true);
        ContentResolver contentResolver9 = context1.getContentResolver();
        ServerConfig.cellularDownloadChoiceType = a_2.d(contentResolver9,
            "com.oplus.ota.cellular_download_choice_type", 1);
        ContentResolver contentResolver10 = context1.getContentResolver();
        ServerConfig.notifyLowMemory = a_2.b(contentResolver10,
            "com.oplus.ota.notify_low_memory", true);
        ContentResolver contentResolver11 = context1.getContentResolver();
        ServerConfig.cellularDownloadNoticeString = a_2.d(contentResolver11,
            "com.oplus.ota.cellular_download_notice_string", 0);
        // The difference from beginTime is the logged cost; for example, a begin of 1000 and an
        // end of 1045 logs 45 ms.
        long endTime =  System.currentTimeMillis();
        Logger.i("AppFeature", "init currentTimeMillis : " + endTime + " ,cost time(ms) :" + (endTime - beginTime));

        // The started thread is never joined, so OperationTask(2) may run before, during or after
        // ServerConfig.init below.
        new Thread(new com.coloros.operationmanual.sdk.OperationTask(2)).start();
        // Runs only after every ServerConfig field above has been reassigned, so init sees the
        // reloaded values.
        ServerConfig.init(context1);
    }
}
