// Stand-in for the vendor telephony extension android.telephony.OplusOSTelephonyManager (part of
// the device's framework, served by no registry): per-slot call state and SIM lock state, read
// from the platform TelephonyManager.
package android.telephony;

import android.content.Context;

public class OplusOSTelephonyManager {
    private final Context context;

    private OplusOSTelephonyManager(Context context) {
        this.context = context;
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return new OplusOSTelephonyManager(context);
    }

    /** Call state of one SIM slot; the platform manager reports the device's call state. */
    public int getCallStateGemini(int slot) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
    }

    /** Whether the SIM in the slot is locked with a PIN (the SIM state asks for it). */
    public boolean oplusGetIccLockEnabled(int slot) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState(slot) == TelephonyManager.SIM_STATE_PIN_REQUIRED;
    }
}
