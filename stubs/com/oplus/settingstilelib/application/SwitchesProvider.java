// Stand-in for the settings tile library's SwitchesProvider (vendor SDK, not served by a registry):
// the content provider through which the system settings reads and flips the app's switches.
package com.oplus.settingstilelib.application;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class SwitchesProvider extends ContentProvider {
    public static final String METHOD_GET_CHECKED = "getChecked";
    public static final String METHOD_SET_CHECKED = "setChecked";
    public static final String EXTRA_CHECKED = "checked";

    private List<SwitchController> mControllers;

    /** Creates the switch controllers this provider serves. */
    protected abstract ArrayList b();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized List<SwitchController> getControllers() {
        if (mControllers == null) {
            mControllers = new ArrayList<>();
            for (Object controller : b()) {
                mControllers.add((SwitchController) controller);
            }
        }
        return mControllers;
    }

    /**
     * method is getChecked or setChecked; arg is the switch's index (default 0); for setChecked the
     * extras carry "checked". The answer holds the switch's state after the call.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        List<SwitchController> controllers = getControllers();
        int index = 0;
        if (arg != null) {
            try {
                index = Integer.parseInt(arg);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (index < 0 || index >= controllers.size()) {
            return null;
        }
        SwitchController controller = controllers.get(index);
        if (METHOD_SET_CHECKED.equals(method)) {
            controller.setChecked(extras != null && extras.getBoolean(EXTRA_CHECKED));
        } else if (!METHOD_GET_CHECKED.equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putBoolean(EXTRA_CHECKED, controller.getChecked());
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
