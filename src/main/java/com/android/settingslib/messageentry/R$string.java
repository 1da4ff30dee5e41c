/*
 * Holds one string resource ID constant; the private constructor blocks instantiation.
 */
package com.android.settingslib.messageentry;

public final class R$string {

    public static final int app_name = 2131755047;

    private R$string() {
    }
}
