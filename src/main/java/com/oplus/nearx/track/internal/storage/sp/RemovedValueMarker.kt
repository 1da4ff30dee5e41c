package com.oplus.nearx.track.internal.storage.sp

/**
 * Value that marks a key as removed in an edit sent to MultiProcessSharedPreferencesProvider.
 */
object RemovedValueMarker
