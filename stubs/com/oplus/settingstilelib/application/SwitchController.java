// Stand-in for the settings tile library's SwitchController (vendor SDK, not served by a registry):
// a switch shown in the system settings whose state the app reads and writes.
package com.oplus.settingstilelib.application;

public abstract class SwitchController {

    public static class MetaData {
    }

    protected abstract MetaData getMetaData();

    public abstract void release();

    protected abstract boolean isChecked();

    protected abstract void onCheckedChanged(boolean checked);

    /** Called by the settings host when the user flips the switch. */
    public final void setChecked(boolean checked) {
        if (checked != isChecked()) {
            onCheckedChanged(checked);
        }
    }

    /** Read by the settings host to draw the switch. */
    public final boolean getChecked() {
        return isChecked();
    }
}
