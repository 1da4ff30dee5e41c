/*
 * Watches the log_switch_type system setting and applies it to Logger.debugEnabled while the app
 * runs. On each change it copies the new value to p_2.debugLogEnabled and reports the switch
 * through StatisticsReporter. Logger.initLogSwitch registers it.
 */
package ota.util;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;
import android.util.Log;

import com.oplus.ota.OTAApplication;

import kotlin.reflect.p_2;

import reporter.StatisticsReporter;

/**
 * ContentObserver that monitors the "log_switch_type" system setting.
 * <p>Automatically enables/disables debug logging when the setting value changes.
 */
final class LogSwitchObserver extends ContentObserver {
  final Context context;

  LogSwitchObserver(OTAApplication application) {
    // With a null Handler, onChange runs on the binder thread that delivers the change.
    super(null);
    context = application;
  }

  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);
    // Only "1" turns logging on; any other value, or a missing setting, turns it off. Nothing
    // happens when the value already matches the switch.
    boolean isOpen = "1".equals(Settings.System.getString(context.getContentResolver(), "log_switch_type"));
    if (Logger.debugEnabled != isOpen) {
      Logger.debugEnabled = isOpen;
      Log.i(Logger.getTag(), "log switch changed, now is: " + Logger.debugEnabled);
      p_2.debugLogEnabled = Logger.debugEnabled;
      if (p_2.debugLogEnabled) {
        Logger.debugWithTag("DcsUtil", "report Debug open");
        StatisticsReporter.reportDebug(true);
      } else {
        Logger.debugWithTag("DcsUtil", "report Debug close");
        StatisticsReporter.reportDebug(false);
      }
    }
  }
}
