/*
 * Content provider for authority com.oplus.ota that exposes the pkgList table of ota.db through
 * query, insert, update and delete. It also answers named call() methods, either with JSON built
 * from DefaultPrefStore and PersistentPrefStore values or by starting a recovery install. onCreate
 * builds the OtaDatabaseHelper and initialises DefaultPrefStore before these methods use them.
 * Table operations resolve the Uri through uriMatcher, which knows only the pkgList path, and run
 * on the helper's database; insert and delete notify observers. The nested helper creates the
 * schema at version 4, upgrades older files by adding columns per version, and rebuilds the table
 * on downgrade.
 */
package com.oplus.ota.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import core.FeatureChecker;
import app.ota.core.ServerConfig;
import app.upgrade.UpgradeCodeUtil;

import ota.util.AppConstants;
import ota.util.Logger;
import app.prefs.DefaultPrefStore;
import app.prefs.PackageListContract;
import app.prefs.PersistentPrefStore;

import com.oplus.common.OtaCommonUtil;
import com.oplus.ota.OTAApplication;
import com.oplus.ota.OplusRecoverySystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ota.AbUpdateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OTAProvider extends ContentProvider {
    /**
     * Maps each of the 22 pkgList columns to itself; query() hands it to SQLiteQueryBuilder to
     * resolve the requested projection, so a column missing here cannot be requested by name even
     * if the table has it.
     */
    private static final HashMap<String, String> projectionMap;
    private static final UriMatcher uriMatcher;
    /**
     * Created in onCreate and shared by every table operation; SQLiteOpenHelper opens ota.db only
     * on the first getReadableDatabase or getWritableDatabase call.
     */
    private SQLiteOpenHelper dbHelper;

    static {
        // -1 is UriMatcher.NO_MATCH, the code match() returns for any Uri not registered below.
        UriMatcher uriMatcher2 = new UriMatcher(-1);
        uriMatcher = uriMatcher2;
        uriMatcher2.addURI("com.oplus.ota", "pkgList", 1);
        HashMap<String, String> hashMap = new HashMap<>();
        projectionMap = hashMap;
        hashMap.put("_id", "_id");
        projectionMap.put("package_name", "package_name");
        projectionMap.put("version_name", "version_name");
        projectionMap.put("type", "type");
        projectionMap.put("size", "size");
        projectionMap.put("md5", "md5");
        projectionMap.put("url", "url");
        projectionMap.put("active_url", "active_url");
        projectionMap.put("download_state", "download_state");
        projectionMap.put("downloaded_size", "downloaded_size");
        projectionMap.put("path", "path");
        projectionMap.put("id", "id");
        projectionMap.put("streaming_property_files", "streaming_property_files");
        projectionMap.put("streaming_extra_params", "streaming_extra_params");
        projectionMap.put("streaming_properties", "streaming_properties");
        projectionMap.put("apk_sota_name", "apk_sota_name");
        projectionMap.put("apk_sota_version", "apk_sota_version");
        projectionMap.put("apk_request_version", "apk_request_version");
        projectionMap.put("size_all", "size_all");
        projectionMap.put("md5_all", "md5_all");
        projectionMap.put("patch_result", "patch_result");
        projectionMap.put("patch_fail_reason", "patch_fail_reason");
    }

    @Override
    public final boolean onCreate() {
        // The helper must exist before any table method runs; DefaultPrefStore is initialised here
        // because the call() branches read it through getInstance().
        this.dbHelper = new OtaDatabaseHelper(getContext());
        DefaultPrefStore.init(getContext());
        return true;
    }

    /**
     * Dispatches on method. Branches that build a reply return a Bundle whose "data" entry holds a
     * JSON string. setOtaInfoFormAutoTestTool and unknown methods fall through to
     * ContentProvider.call, which returns null. arg is only logged.
     */
    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        String callingPackage = getCallingPackage();
        Logger.d("OTAProvider", "method=" + method + ", arg=" + arg + " from " + callingPackage);
        // The permission check runs before the emptiness checks, so it also sees requests that are
        // then answered with null.
        OtaCommonUtil.enforceComponentSafePermission(getContext(), callingPackage);
        // A caller with no package name, or a request with an empty method, gets null.
        if (TextUtils.isEmpty(callingPackage) || TextUtils.isEmpty(method)) {
            return null;
        }
        switch (method) {
            case "callRecoveryUpdate": {
                if (extras == null) {
                    Logger.d("OTAProvider", "extras is wrong!!");
                    return null;
                }
                if (AbUpdateUtils.isVirtualAbEnabled()) {
                    Logger.d("OTAProvider", "ab update policy, do not install");
                    return null;
                }
                Logger.d("OTAProvider", "recovery update");
                ArrayList<String> stringArrayList = extras.getStringArrayList("files");
                ArrayList arrayList = new ArrayList();
                // A missing files list, or empty entries in it, just leave fewer Files; e.g. three
                // entries with one empty string give two File objects.
                if (stringArrayList != null) {
                    for (String str : stringArrayList) {
                        if (!TextUtils.isEmpty(str)) {
                            arrayList.add(new File(str));
                        }
                    }
                }
                try {
                    OplusRecoverySystem.installOplusOtaPackage(OTAApplication.getAppContext(), arrayList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Whether the install call returns normally or its IOException is caught and
                // printed, this branch ends by throwing SecurityException, so it never returns a
                // Bundle to the caller.
                throw new SecurityException("call recovery update exception, some error happen");
            }
            case "callOtaInfoFormAutoTestTool": {
                // Only the package com.test.autoupdatetool may read these values; any other caller
                // gets null.
                if (!"com.test.autoupdatetool".equals(callingPackage)) {
                    Logger.d("OTAProvider", "no right to CALL_OTA_INFO_FORM_AUTO_TEST_TOOL");
                    return null;
                }
                Logger.d("OTAProvider", "callOtaInfoFormAutoTestTool");
                Bundle bundle = new Bundle();
                JSONObject jSONObject = new JSONObject();
                String string2 = DefaultPrefStore.getInstance().getString("new_otaVersion");
                // update_state reads as -1 when unset. All values are stored as JSON strings; e.g.
                // state 3 becomes "3" and progress 0.5f becomes "0.5".
                int intOrDefault = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                float f = DefaultPrefStore.getInstance().getFloat("ab_update_progress_float");
                float f2 = DefaultPrefStore.getInstance().getFloat("ab_finalizing_progress_float");
                String string3 = DefaultPrefStore.getInstance().getString("new_version_type");
                // A JSONException is only printed; the keys put before it stay in the reply.
                try {
                    jSONObject.put("new_otaVersion", string2);
                    jSONObject.put("update_state", String.valueOf(intOrDefault));
                    jSONObject.put("new_version_type", string3);
                    jSONObject.put("ab_update_progress_float", String.valueOf(f));
                    jSONObject.put("ab_finalizing_progress_float", String.valueOf(f2));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                Logger.d("OTAProvider", "query success :" + jSONObject);
                bundle.putString("data", jSONObject.toString());
                return bundle;
            }
            // Open to any caller that passed the checks at the top of call(). Recruit data comes
            // from PersistentPrefStore and the rest from DefaultPrefStore.
            case "callExternalGetOtaInfo": {
                Logger.d("OTAProvider", "callExternalGetOtaInfo");
                Bundle bundle = new Bundle();
                JSONObject jSONObject = new JSONObject();
                int intOrDefault = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                String romVersion = DefaultPrefStore.getInstance().getString("new_romVer");
                String colorOsVersion = DefaultPrefStore.getInstance().getString("new_colorosVersion");
                String androidVersion = DefaultPrefStore.getInstance().getString("new_androidVersion");
                String otaVersion = DefaultPrefStore.getInstance().getString("new_otaVersion");
                String recruitId = PersistentPrefStore.getInstance().getString("record_recruitId");
                Boolean isRecruit = DefaultPrefStore.getInstance().getBoolean("is_recruit", false);
                int updateStates = OtaCommonUtil.getUpdateStates();
                // have_update is true when the stored update_state is one of
                // AppConstants.allTypeCodes; an unset state is tested as -1.
                boolean haveUpdate = AppConstants.allTypeCodes.contains(intOrDefault);
                // Each put has its own try, so one failure still leaves the other keys in the
                // reply. A null value makes JSONObject.put drop that key rather than store null.
                try {
                    jSONObject.put("have_update", haveUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("new_romVer", romVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("new_colorOSVer", colorOsVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("new_androidVer", androidVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("new_otaVersion", otaVersion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("updateStates", updateStates);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("inRecruit", isRecruit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    jSONObject.put("recruitId", recruitId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.d("OTAProvider", "query success :" + jSONObject.toString());
                bundle.putString("data", jSONObject.toString());
                return bundle;
            }
            // Requires extras and the test-tool package. It copies last_install_failed into
            // PersistentPrefStore, as false when extras lacks it. It then breaks out to
            // super.call, so the caller receives null even after a successful write.
            case "setOtaInfoFormAutoTestTool": {
                if (extras == null) {
                    Logger.d("OTAProvider", "extras is wrong!!");
                    return null;
                }
                if (!"com.test.autoupdatetool".equals(callingPackage)) {
                    Logger.d("OTAProvider", "no right to SET_OTA_INFO_FORM_AUTO_TEST_TOOL");
                    return null;
                }
                Logger.d("OTAProvider", "setOtaInfoFormAutoTestTool");
                boolean z3 = extras.getBoolean("last_install_failed");
                PersistentPrefStore.getInstance().putBoolean("last_install_failed", z3);
                break;
            }
            // item_visible is 0 only when the feature check fails and updates are forbidden. E.g.
            // supported=false, restricted=true gives 0; supported=false, restricted=false gives 1;
            // supported=true always gives 1.
            case "getVisibilityAttr": {
                boolean supported = FeatureChecker.isSupported(getContext());
                boolean restricted = UpgradeCodeUtil.isUpdateForbidden(getContext());
                Bundle bundle = new Bundle();
                if (!supported && restricted) {
                    bundle.putInt("com.oplus.settings.item_visible", 0);
                } else {
                    bundle.putInt("com.oplus.settings.item_visible", 1);
                }
                return bundle;
            }
            case "getOTAInfoFromAssistant": {
                Logger.d("OTAProvider", "callOTAInfoFromAssistant");
                Bundle bundle2 = new Bundle();
                JSONObject jSONObject2 = new JSONObject();
                int updateState = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                // Unlike callExternalGetOtaInfo, state 1 is excluded, so have_update is false for
                // state 1 even when allTypeCodes contains it.
                boolean z2 = updateState != 1 && AppConstants.allTypeCodes.contains(updateState);
                try {
                    jSONObject2.put("have_update", z2);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                Logger.d("OTAProvider", "query success :" + jSONObject2.toString());
                bundle2.putString("data", jSONObject2.toString());
                return bundle2;
            }
            case "callSupportLocalUpdate": {
                Logger.d("OTAProvider", "callSupportLocalUpdate");
                Bundle bundle3 = new Bundle();
                JSONObject jSONObject3 = new JSONObject();
                try {
                    // supportLocalUpdate is always reported as false; isABUpdateDevice mirrors
                    // AbUpdateUtils.isVirtualAbEnabled().
                    jSONObject3.put("supportLocalUpdate", false);
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                try {
                    jSONObject3.put("isABUpdateDevice", AbUpdateUtils.isVirtualAbEnabled());
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                Logger.d("OTAProvider", "call success : " + jSONObject3.toString());
                bundle3.putString("data", jSONObject3.toString());
                return bundle3;
            }
            default:
                break;
        }
        // Reached by setOtaInfoFormAutoTestTool after its write and by unknown method names.
        return super.call(method, arg, extras);
    }

    /**
     * Accepts only the pkgList Uri. selection and selectionArgs go to SQLite as given, and the
     * requested columns are resolved through projectionMap. A null or empty sortOrder becomes "",
     * so no ORDER BY clause is added.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sQLiteQueryBuilder = new SQLiteQueryBuilder();
        int match = uriMatcher.match(uri);
        if (match == 1) {
            sQLiteQueryBuilder.setTables("pkgList");
            sQLiteQueryBuilder.setProjectionMap(projectionMap);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = "";
        }
        Cursor query = sQLiteQueryBuilder.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to uri, so a notifyChange on that Uri, such as the one delete() sends,
        // reaches the cursor's observers.
        if (query != null) {
            query.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return query;
    }

    /**
     * No MIME type is reported for any Uri.
     */
    @Override
    public final String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row and returns CONTENT_URI from PackageListContract with the new row id
     * appended; e.g. row 7 gives CONTENT_URI/7. A database that cannot be opened for writing
     * yields null. A failed insert, where SQLite returns -1, throws SQLException.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase sQLiteDatabase;
        if (uriMatcher.match(uri) == 1) {
            try {
                sQLiteDatabase = this.dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.d("OTAProvider", "SQLiteReadOnlyDatabaseException happened,");
                sQLiteDatabase = null;
            }
            if (sQLiteDatabase == null) {
                return null;
            }
            long insert = sQLiteDatabase.insert("pkgList", null, contentValues);
            if (insert > 0) {
                Uri withAppendedId = ContentUris.withAppendedId(PackageListContract.CONTENT_URI, insert);
                // The change is announced on PackageListContract.CONTENT_URI, not on the incoming
                // uri.
                getContext().getContentResolver().notifyChange(PackageListContract.CONTENT_URI, null);
                return withAppendedId;
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * selection and selectionArgs go to SQLite as given, and a null selection deletes every row.
     * Returns the deleted row count and notifies observers of the incoming uri even when no row
     * was removed.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        // -1 is returned only if the helper hands back no database.
        if (writableDatabase == null) {
            return -1;
        }
        int delete = writableDatabase.delete("pkgList", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return delete;
    }

    /**
     * Returns the number of rows SQLite changed; unlike insert and delete, this path issues no
     * notifyChange.
     */
    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        if (writableDatabase == null) {
            return -1;
        }
        return writableDatabase.update("pkgList", contentValues, selection, selectionArgs);
    }

    /**
     * Opens ota.db at schema version 4; SQLiteOpenHelper chooses onCreate, onUpgrade or
     * onDowngrade by comparing 4 with the version stored in the file.
     */
    static final class OtaDatabaseHelper extends SQLiteOpenHelper {
        private Context context;

        public OtaDatabaseHelper(Context context2) {
            super(context2, "ota.db", (SQLiteDatabase.CursorFactory) null, 4);
            this.context = context2;
        }

        // Gives the migration task access to the helper's context.
        static Context contextOf(OtaDatabaseHelper helper) {
            return helper.context;
        }

        /**
         * Fresh installs get the full version-4 schema in one statement, so none of the ALTER
         * steps apply to them. The same statement appears in onUpgrade and onDowngrade, so a
         * schema change has to be made in all three places and in projectionMap.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE pkgList (_id INTEGER PRIMARY KEY, package_name TEXT, version_name TEXT, type INTEGER, size BIGINT, md5 TEXT, url TEXT, active_url TEXT, download_state INTEGER, downloaded_size BIGINT DEFAULT 0, path TEXT, id TEXT, streaming_property_files TEXT, streaming_extra_params TEXT, streaming_properties TEXT, apk_sota_name TEXT DEFAULT \"\", apk_sota_version TEXT DEFAULT \"\", apk_request_version TEXT DEFAULT \"\",size_all BIGINT DEFAULT 0,md5_all TEXT DEFAULT \"\", patch_result INTEGER, patch_fail_reason TEXT DEFAULT \"\" );");
        }

        /**
         * Upgrades by old version: each if adds the columns introduced in the next version, so
         * version 1 runs all three blocks and version 3 only the last. E.g. going from 2 to 4 adds
         * apk_sota_name, apk_sota_version, apk_request_version, size_all and md5_all, then
         * patch_result and patch_fail_reason.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("OTAProvider", "SQLiteOpenHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
            // The patch table is dropped on every upgrade, whatever the old version.
            db.execSQL("DROP TABLE if EXISTS patch;");
            try {
                // When pkgList already exists, this CREATE throws and is only logged. When it does
                // not, the table gets every column, and the first ALTER below then fails on a
                // duplicate column, which the outer catch logs.
                db.execSQL("CREATE TABLE pkgList (_id INTEGER PRIMARY KEY, package_name TEXT, version_name TEXT, type INTEGER, size BIGINT, md5 TEXT, url TEXT, active_url TEXT, download_state INTEGER, downloaded_size BIGINT DEFAULT 0, path TEXT, id TEXT, streaming_property_files TEXT, streaming_extra_params TEXT, streaming_properties TEXT, apk_sota_name TEXT DEFAULT \"\", apk_sota_version TEXT DEFAULT \"\", apk_request_version TEXT DEFAULT \"\",size_all BIGINT DEFAULT 0,md5_all TEXT DEFAULT \"\", patch_result INTEGER, patch_fail_reason TEXT DEFAULT \"\" );");
            } catch (Exception e) {
                Logger.w("OTAProvider", "create pkgList exception: " + e.getMessage());
            }
            // All ALTERs share one try, so the first failing statement skips every later one in
            // this upgrade.
            try {
                if (oldVersion < 2) {
                    db.execSQL("alter table pkgList add column streaming_property_files TEXT");
                    db.execSQL("alter table pkgList add column streaming_extra_params TEXT");
                    db.execSQL("alter table pkgList add column streaming_properties TEXT");
                    // The migration task runs only on virtual A/B SAU devices whose stored
                    // update_state is neither 17 nor 13. It runs on its own thread, so clearing
                    // may still be in progress after onUpgrade returns.
                    if (AbUpdateUtils.isVirtualAbSau()) {
                        int intOrDefault = DefaultPrefStore.getInstance().getIntOrDefault(-1, "update_state");
                        if (!(intOrDefault == 17 || intOrDefault == 13)) {
                            new Thread(new DatabaseMigrationTask(this)).start();
                        }
                    }
                }
                if (oldVersion < 3) {
                    db.execSQL("alter table pkgList add column apk_sota_name TEXT DEFAULT \"\"");
                    db.execSQL("alter table pkgList add column apk_sota_version TEXT DEFAULT \"\"");
                    db.execSQL("alter table pkgList add column apk_request_version TEXT DEFAULT \"\"");
                    db.execSQL("alter table pkgList add column size_all BIGINT DEFAULT 0");
                    db.execSQL("alter table pkgList add column md5_all TEXT DEFAULT \"\"");
                }
                if (oldVersion < 4) {
                    db.execSQL("alter table pkgList add column patch_result INTEGER");
                    db.execSQL("alter table pkgList add column patch_fail_reason TEXT DEFAULT \"\"");
                }
            } catch (Exception e2) {
                Logger.w("OTAProvider", "upgradeDatabase exception: " + e2.getMessage());
            }
        }

        /**
         * A downgrade discards all rows: both tables are dropped and pkgList is recreated with the
         * full schema, with no try around these statements.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.i("OTAProvider", "SQLiteOpenHelper.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
            db.execSQL("DROP TABLE if EXISTS patch;");
            db.execSQL("DROP TABLE if EXISTS pkgList;");
            db.execSQL("CREATE TABLE pkgList (_id INTEGER PRIMARY KEY, package_name TEXT, version_name TEXT, type INTEGER, size BIGINT, md5 TEXT, url TEXT, active_url TEXT, download_state INTEGER, downloaded_size BIGINT DEFAULT 0, path TEXT, id TEXT, streaming_property_files TEXT, streaming_extra_params TEXT, streaming_properties TEXT, apk_sota_name TEXT DEFAULT \"\", apk_sota_version TEXT DEFAULT \"\", apk_request_version TEXT DEFAULT \"\",size_all BIGINT DEFAULT 0,md5_all TEXT DEFAULT \"\", patch_result INTEGER, patch_fail_reason TEXT DEFAULT \"\" );");
        }
    }
}
