/*
 * Tests the compatibility search. ThirdkitProvider is registered at the thirdkit authority and
 * plays the device's incompatibility service. Two packages are installed, and CompatibilityService
 * is started with the search action. The test then polls the stored result code while idling the
 * main looper, and checks that only the listed package comes back, encoded with its reason and
 * version code.
 */
package com.oplus.ota.compatibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import app.prefs.DefaultPrefStore;

import com.oplus.thirdkit.listener.IQueryListener;

import compatibility.CompatibilityUtil;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compatibility search: the service asks the device's thirdkit service which installed apps are incompatible. */
@RunWith(RobolectricTestRunner.class)
public class CompatibilityServiceTest {

    /** Stands in for the device's thirdkit service: checks installed apps against its list. */
    public static class ThirdkitProvider extends ContentProvider {
        /**
         * The one package treated as incompatible, mapped to the reason reported for it.
         */
        static final Map<String, String> INCOMPATIBLE = Collections.singletonMap("com.example.legacy", "unsupported");

        /**
         * Only getCompabilityData does any work. It answers asynchronously by calling onDataReady
         * on the IQueryListener binder passed under "callback", not through the returned bundle.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("getCompabilityData".equals(method)) {
                try {
                    JSONArray found = new JSONArray();
                    for (PackageInfo info : getContext().getPackageManager().getInstalledPackages(0)) {
                        String reason = INCOMPATIBLE.get(info.packageName);
                        if (reason != null) {
                            // Each match becomes an object of reason, package name and version
                            // code as a string; e.g. com.example.legacy at version 3 gives "3".
                            found.put(new JSONObject().put("compabilityReason", reason)
                                    .put("packageName", info.packageName).put("versionCode", String.valueOf(info.getLongVersionCode())));
                        }
                    }
                    ((IQueryListener) extras.getBinder("callback"))
                            .onDataReady(new JSONObject().put("compabilityPackageList", found).toString());
                } catch (Exception e) {
                    // JSON errors are rethrown unchecked, because call cannot declare checked
                    // exceptions.
                    throw new IllegalStateException(e);
                }
            }
            // Every method, known or not, returns an empty bundle.
            return new Bundle();
        }

        /**
         * The remaining abstract members are stubs that return null or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers the package with the shadow PackageManager, so getInstalledPackages in the
     * provider lists it.
     */
    private static void install(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.setLongVersionCode(versionCode);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
    }

    @Test
    public void searchListsTheIncompatibleInstalledApps() throws Exception {
        // Clears the result, so the default of -1 marks a search that has not finished yet.
        DefaultPrefStore.getInstance().remove("compability_search_result");
        // Creates the provider and registers it at com.oplus.thirdkit, the authority the service
        // calls.
        Robolectric.buildContentProvider(ThirdkitProvider.class).create("com.oplus.thirdkit");
        install("com.example.legacy", 3);
        install("com.example.fine", 5);
        // Starts the service with flags 0 and startId 1.
        Robolectric.buildService(CompatibilityService.class, new Intent(new String("oplus.intent.action.OTA_COMPABILITY_SEARCH")))
                .create().startCommand(0, 1);
        // Polls for up to 20 seconds, idling the main looper so that work posted to it by the
        // search can run.
        long end = System.currentTimeMillis() + 20000;
        while (DefaultPrefStore.getInstance().getIntOrDefault(-1, "compability_search_result") == -1
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(0, DefaultPrefStore.getInstance().getIntOrDefault(-1, "compability_search_result"));
        // Each entry is the reason, package name and version code, each followed by the separator
        // token; com.example.fine is not in the map and so is absent.
        assertEquals(Collections.singletonList("unsupported%compabilitySharedprefSeparator%com.example.legacy"
                + "%compabilitySharedprefSeparator%3%compabilitySharedprefSeparator%"), CompatibilityUtil.getIncompatibleApps());
    }
}
