// Stand-in for the feedback SDK's FeedbackHelper (com.customer.feedback.sdk, served by no
// registry): it keeps the settings the app gives the feedback page (data country, consents,
// device id, orientation) and the customer-log callback the app registers.
package com.customer.feedback.sdk;

import android.content.Context;

public final class FeedbackHelper {
    private static volatile FeedbackHelper instance;
    private static int dataSavedCountry = -1;
    private static boolean networkUserAgree;
    private static boolean userPrivacyAgree;
    private static boolean userBehaviorAgree;
    private static String id = "";
    private static CustomerLogCallback customerLogCallback;
    private int commonOrientationType;

    private FeedbackHelper() {
    }

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }
            }
        }
        return instance;
    }

    public static void setDataSavedCountry(int country) {
        dataSavedCountry = country;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static void setUserPrivacyBehaviorAgree(boolean privacyAgree, boolean behaviorAgree) {
        userPrivacyAgree = privacyAgree;
        userBehaviorAgree = behaviorAgree;
    }

    public static void setId(String deviceId) {
        id = deviceId == null ? "" : deviceId;
    }

    public void setCommonOrientationType(int type) {
        commonOrientationType = type;
    }

    /** The callback the app registers for customer-log uploads. */
    public interface CustomerLogCallback {
    }

    /** The SDK's static entry points under their compiled name. */
    public static final class Companion {
        /** Registers the customer-log callback. */
        public static void a(CustomerLogCallback callback) {
            customerLogCallback = callback;
        }
    }
}
