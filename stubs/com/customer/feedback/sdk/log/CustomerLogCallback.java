// Stand-in for the feedback SDK's log callback interface (com.customer.feedback.sdk.log, served by
// no registry): implemented by whoever uploads the customer log when the feedback page asks.
package com.customer.feedback.sdk.log;

public interface CustomerLogCallback {
    void startUploadCustomerLog();
}
