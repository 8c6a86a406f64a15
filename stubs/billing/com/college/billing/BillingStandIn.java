/*
 * Stand-in for the store's billing service, which can't be had here.
 * It answers unpaid; only a test's own call to setPaidForTest(true) makes it answer paid.
 * Nothing in the app calls setPaidForTest.
 */
package com.college.billing;

import com.SmartUtils.LogUtils;

public class BillingStandIn {
    private static boolean sPaid = false;

    /** Asks for the subscription productId; true when it was paid. */
    public static boolean requestSubscription(String productId) {
        LogUtils.debug("BillingStandIn", "Subscription " + productId + (sPaid ? ": paid" : ": not paid"));
        return sPaid;
    }

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }
}
