/*
 * Public class ApiHelper, declared here with no members or state.
 */
package com.oplus.nearx.cloudconfig.api

public class ApiHelper {
}
