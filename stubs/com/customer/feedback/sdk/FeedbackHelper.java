// Stand-in for the feedback SDK's FeedbackHelper (com.customer.feedback.sdk, served by no
// registry): it keeps the settings the app gives the feedback page (data country, consents,
// device id, orientation) and the callback that uploads the customer log when asked.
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
    private final Context context;
    private int commonOrientationType;

    private FeedbackHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper(context);
                }
            }
        }
        return instance;
    }

    public static void setDataSavedCountry(int country) {
        dataSavedCountry = country;
    }

    public static int getDataSavedCountry() {
        return dataSavedCountry;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static boolean isNetworkUserAgree() {
        return networkUserAgree;
    }

    public static void setUserPrivacyBehaviorAgree(boolean privacyAgree, boolean behaviorAgree) {
        userPrivacyAgree = privacyAgree;
        userBehaviorAgree = behaviorAgree;
    }

    public static void setId(String deviceId) {
        id = deviceId == null ? "" : deviceId;
    }

    public static String getId() {
        return id;
    }

    public void setCommonOrientationType(int type) {
        commonOrientationType = type;
    }

    public int getCommonOrientationType() {
        return commonOrientationType;
    }

    /** Asks the registered callback to upload the customer log; false when none is registered. */
    public static boolean requestCustomerLog() {
        CustomerLogCallback callback = customerLogCallback;
        if (callback == null) {
            return false;
        }
        callback.startUploadCustomerLog();
        return true;
    }

    /** Told when the feedback page wants the customer log uploaded. */
    public interface CustomerLogCallback {
        void startUploadCustomerLog();
    }

    /** The SDK's static entry points under their compiled name. */
    public static final class Companion {
        /** Registers the customer-log callback. */
        public static void a(CustomerLogCallback callback) {
            customerLogCallback = callback;
        }
    }
}
