/*
 * MatrixCursor whose extras are a settable Bundle, letting a content provider return a Bundle as a
 * query answer. respond replaces the extras with the given Bundle, or an empty one for null, and
 * returns it.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.database.MatrixCursor
import android.os.Bundle

/**
 * Cursor that carries a provider answer in its extras Bundle.
 */
class BundleCursor(columnNames: Array<String>, initialCapacity: Int) : MatrixCursor(columnNames, initialCapacity) {
    private var bundle: Bundle = Bundle.EMPTY

    fun setBundle(bundle: Bundle) {
        this.bundle = bundle
    }

    override fun getExtras(): Bundle = bundle

    override fun respond(extras: Bundle?): Bundle {
        bundle = extras ?: Bundle.EMPTY
        return bundle
    }
}
