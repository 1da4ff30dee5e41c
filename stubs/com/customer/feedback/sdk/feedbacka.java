// Stand-in for the feedback SDK's network-consent holder (obfuscated name feedbacka; feedback SDK,
// not served by a registry): the callbacks told whether the user allowed the feedback page to use
// the network.
package com.customer.feedback.sdk;

public final class feedbacka {

    private feedbacka() {
    }

    /** Told the network-consent answer of the feedback page. */
    public interface feedbackd {
        void returnNetworkStatus(boolean allowed);
    }

    /** Told the privacy-consent answer. */
    public interface feedbackc {
        void feedbacka(boolean agreed);
    }
}
