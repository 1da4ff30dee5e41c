/*
 * Generic interface ConfigApi over T, declared here with no members.
 */
package com.oplus.nearx.cloudconfig.api

interface ConfigApi<T> {
}
