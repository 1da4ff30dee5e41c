/*
 * Answers network questions from ConnectivityManager and WifiManager: whether a network is
 * available, whether a connection exists, whether the host in a URL resolves, whether the current
 * Wi-Fi is metered, and which kind of link is up. getNetworkType turns link states into a small
 * integer code. getNetStatus and getAutoDownloadCondition return that same code unchanged. Each
 * method queries the system services on every call and keeps no state.
 */
package ota.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for checking network and connectivity-related conditions.
 */
public final class ConditionChecker {
  /**
   * The result depends only on whether an active network exists and is available; the switch over
   * mobile types does not change it, so a Wi-Fi network also gives true. "connectivity" is the
   * Context.CONNECTIVITY_SERVICE name.
   */
  public static boolean isMobileDataConnected(Context context) {
    boolean isMobileDataConnected = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isAvailable()) {
      int netType = networkInfo.getType();
      switch (netType) {
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI: {
          // The WAP checks do not affect the result
          String extraInfo = networkInfo.getExtraInfo();
          if (!"uniwap".equals(extraInfo)) {
            "3gwap".equals(extraInfo);
          }
          break;
        }
        default:
          break;
      }
      isMobileDataConnected = true;
    }
    return isMobileDataConnected;
  }

  /**
   * Returns true as soon as the host resolves through InetAddress.getByName; the isReachable
   * probe, which waits up to 3000 ms, is only logged. An empty URL, a URL without a host, or a
   * failed lookup (the exception is caught below) gives false. On the main thread Android throws
   * for network access, which also ends as false, so call this from a worker thread.
   */
  public static boolean isNetworkReachableByUri(String urlStr) {
    try {
      if (TextUtils.isEmpty(urlStr)) {
        return false;
      }
      Uri uri = Uri.parse(urlStr);
      if (TextUtils.isEmpty(uri.getHost())) {
        return false;
      }
      Logger.debugWithTag("CommonUtil", "isNetworkOKByURI reachable = " + InetAddress.getByName(uri.getHost()).isReachable(3000));
      return true;
    } catch (Exception e) {
      Logger.debugWithTag("CommonUtil", "Probably not a portal: exception " + e);
    }
    return false;
  }

  public static boolean isNetworkAvailable(Context context) {
    NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isAvailable();
  }

  @SuppressLint("MissingPermission")
  public static boolean isWifiMetered(Context context) {
    // Looks for the saved configuration whose networkId matches the current connection. When none
    // matches, or the list is null, isMetered receives a null configuration.
    WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    WifiConfiguration targetConfig = null;
    if (connectionInfo != null) {
      int connectedNetworkId = connectionInfo.getNetworkId();
      List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
      if (configuredNetworks != null) {
        Iterator<WifiConfiguration> iter = configuredNetworks.iterator();
        while (true) {
          if (!iter.hasNext()) {
            break;
          }
          WifiConfiguration config = iter.next();
          if (config.networkId == connectedNetworkId) {
            targetConfig = config;
            break;
          }
        }
      }
    }
    return WifiConfiguration.isMetered(targetConfig, connectionInfo);
  }

  /**
   * Returns 0 when there is no active, available network. Otherwise links are checked in the order
   * Wi-Fi, Bluetooth, mobile, Ethernet, and CONNECTING counts the same as CONNECTED.
   */
  public static int getNetworkType(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null || !networkInfo.isAvailable()) {
      return 0;
    }
    // Arguments 1, 0, 7 and 9 are ConnectivityManager's TYPE_WIFI, TYPE_MOBILE, TYPE_BLUETOOTH and
    // TYPE_ETHERNET. A missing NetworkInfo becomes UNKNOWN, which never matches the checks below.
    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
    NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.UNKNOWN : wifiInfo.getState();
    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
    NetworkInfo.State mobileState = mobileInfo == null ? NetworkInfo.State.UNKNOWN : mobileInfo.getState();
    NetworkInfo btInfo = connectivityManager.getNetworkInfo(7);
    NetworkInfo.State btState = btInfo == null ? NetworkInfo.State.UNKNOWN : btInfo.getState();
    NetworkInfo ethInfo = connectivityManager.getNetworkInfo(9);
    NetworkInfo.State ethState = ethInfo == null ? NetworkInfo.State.UNKNOWN : ethInfo.getState();
    // Example: Wi-Fi CONNECTING with mobile CONNECTED gives 2, because Wi-Fi is checked first.
    // Bluetooth is reported with the same code 2 as Wi-Fi.
    if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
      return 2;
    } else if (btState == NetworkInfo.State.CONNECTED || btState == NetworkInfo.State.CONNECTING) {
      Logger.debugWithTag("CommonUtil", "BT CONNECTED");
      return 2;
    } else if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
      return 1;
    } else {
      if (ethState == NetworkInfo.State.CONNECTED || ethState == NetworkInfo.State.CONNECTING) {
        return 3;
      }
      return 0;
    }
  }

  /**
   * The current network type, as getNetworkType returns it: 0 none, 1 mobile, 2 Wi-Fi or
   * Bluetooth, 3 Ethernet.
   */
  public static int getNetStatus(Context context) {
    return getNetworkType(context);
  }

  /**
   * Gives the same code as getNetworkType, with no extra condition applied.
   */
  public static int getAutoDownloadCondition(Context context) {
    return getNetworkType(context);
  }
}
