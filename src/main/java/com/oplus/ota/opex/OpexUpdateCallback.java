/*
 * Callback type that OpexUpdateManager stores and casts to OpexUpdateActivity.
 */
package com.oplus.ota.opex;

public interface OpexUpdateCallback {
}
