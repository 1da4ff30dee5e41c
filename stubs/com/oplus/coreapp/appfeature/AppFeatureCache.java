// Stand-in for the vendor app-feature framework's AppFeatureCache (com.oplus.coreapp.appfeature),
// which no registry serves: only the cache modes that the feature reads name.
package com.oplus.coreapp.appfeature;

public final class AppFeatureCache {
    /** Where a feature read looks: the in-process cache only, or the cache backed by the database. */
    public enum CACHE_MODE {
        CACHE_ONLY,
        CACHE_AND_DB
    }
}
