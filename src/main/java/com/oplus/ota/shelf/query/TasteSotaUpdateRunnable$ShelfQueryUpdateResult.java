/*
 * Two query outcomes: a new update exists, or none does.
 */
package com.oplus.ota.shelf.query;

enum TasteSotaUpdateRunnable$ShelfQueryUpdateResult {
    HAS_NEW_UPDATE,
    NO_UPDATE
}
