/*
 * Package-private enum giving a query two outcomes: QUERY_SUCCESS or QUERY_ERROR.
 */
package com.oplus.ota.query;

enum QueryFlowControlDownloadRunnable$QueryFlowControlDownloadResult {
    QUERY_SUCCESS,
    QUERY_ERROR
}
