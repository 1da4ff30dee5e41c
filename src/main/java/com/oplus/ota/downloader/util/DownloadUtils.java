/*
 * Helpers for the downloader: format a transfer rate, read an installed package's version code,
 * resolve a connection's host to an IP string, map the active network to a small integer code, and
 * hash a file as MD5 or SHA-256. The methods are static and share no state. Both hash methods
 * stream the file through a MessageDigest and pass the digest to bytesToHex, which renders it as
 * lowercase hex. Failures are logged and turned into fallback values (0, an empty string, null or
 * 4) instead of being thrown.
 */
package com.oplus.ota.downloader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

import ota.util.Logger;

public final class DownloadUtils
{
    /**
     * getAppVersionCode returns this when the context is null or the package is not found.
     */
    public static final int DEFAULT_CODE = 0;

    public static String formatSpeed(long timeInterval, long receivedSize)
    {
        // A zero interval yields "0 KB/s" instead of dividing by zero.
        if (timeInterval != 0)
        {
            // Integer division truncates before formatting, so the "0" pattern just prints the
            // whole number: 2,048,000 received over an interval of 2 gives 2048000 / 2048 = 1000,
            // shown as "1000 KB/s".
            long speed = receivedSize / (timeInterval * 1024);
            DecimalFormat format = new DecimalFormat("0");
            return format.format(speed) + " KB/s";
        }
        return "0 KB/s";
    }

    public static int getAppVersionCode(Context context, String pkgPath)
    {
        if (context == null)
        {
            return DEFAULT_CODE;
        }
        int versionCode = DEFAULT_CODE;
        PackageManager pm = context.getPackageManager();

        try
        {
            // pkgPath is looked up as a package name with no extra flags; an unknown name throws
            // NameNotFoundException and the default 0 is kept.
            PackageInfo pi = pm.getPackageInfo(pkgPath, 0);
            versionCode = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.e("b", "getAppVersionCode exception: " + e.getMessage());
        }

        return versionCode;
    }

    public static String resolveHostAddress(HttpURLConnection connection)
    {
        // Stays empty if anything fails; the catch takes any Exception, so a null connection also
        // ends here.
        String hostAddress = "";
        try
        {
            String hostname = connection.getURL().getHost();
            // May block while the name is resolved over the network.
            InetAddress address = InetAddress.getByName(hostname);

            hostAddress = address.getHostAddress();
        }
        catch (Exception e)
        {
            Logger.e("b", e.getMessage());
        }

        return hostAddress;
    }

    public static int getNetworkType(Context context)
    {
        // 4 is the result when there is no active, available network or its type is none of those
        // listed below; the cases map the mobile variants to 2, Bluetooth to 3 and Wi-Fi to 1.
        int type = 4;
        ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable())
        {
            int netType = networkInfo.getType();
            switch (netType)
            {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                type = 2;
                break;

            case ConnectivityManager.TYPE_BLUETOOTH:
                type = 3;
                break;

            case ConnectivityManager.TYPE_WIFI:
                type = 1;
                break;

            default:
                break;
            }
        }

        return type;
    }

    @SuppressLint("Security")
    public static String getFileMd5(File file)
    {
        String result;
        try (InputStream fis = new FileInputStream(file))
        {
            byte[] buffer = new byte[4096];
            int length;
            MessageDigest md5 = MessageDigest.getInstance("md5");
            // Stops at end of stream, where read returns -1; any open or read error lands in the
            // catch and the method returns null.
            while ((length = fis.read(buffer)) > 0)
            {
                md5.update(buffer, 0, length);
            }
            result = bytesToHex(md5.digest());
        }
        catch (Exception e)
        {
            result = null;
            Logger.e("b", "md5 got Exception" + e);
        }
        return result;
    }

    private static String bytesToHex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();

        // Each byte becomes exactly two hex digits, so a 16-byte MD5 gives 32 characters and a
        // 32-byte SHA-256 gives 64.
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns the signed byte into 0..255: byte -1 becomes 255, giving
            // "ff", and byte 10 gives "a", which is padded below to "0a".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
            {
                sb.append("0" + hex);
            }
            else
            {
                sb.append(hex);
            }
        }
        return sb.toString().toLowerCase(Locale.getDefault());
    }

    public static String getFileSha256(File packageFile)
    {
        MessageDigest msgDg256;
        try
        {
            msgDg256 = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e)
        {
            // Returns an empty string, not null, when SHA-256 is not available, unlike getFileMd5.
            return "";
        }

        try (final InputStream inputStream = Files.newInputStream(packageFile.toPath()))
        {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1)
            {
                msgDg256.update(buffer, 0, len);
            }
        }
        catch (Exception e)
        {
            // Open or read errors are only logged. The digest below is then taken over whatever
            // bytes were fed before the error, which for a file that cannot be opened is the hash
            // of empty input.
            Logger.e("b", "sum sha256 error" + e);
        }
        return bytesToHex(msgDg256.digest());
    }
}
