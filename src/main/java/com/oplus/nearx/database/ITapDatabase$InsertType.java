/*
 * Names the two conflict rules an insert can follow: ignore or replace.
 */
package com.oplus.nearx.database;

public enum ITapDatabase$InsertType {
    TYPE_INSERT_IGNORE_ON_CONFLICT,
    TYPE_INSERT_REPLACE_ON_CONFLICT;

    ITapDatabase$InsertType() {
    }
}
