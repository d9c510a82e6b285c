package com.anjlab.android.iab.v3;

import java.util.Date;

/**
 * Stand-in for the billing library's purchase record (no store here): the raw response and the
 * parsed purchase data.
 */
public class PurchaseInfo {
    /** The raw response data. */
    public final String n;
    /** The parsed purchase data. */
    public final Data p;

    public PurchaseInfo(String responseData, Data data) {
        this.n = responseData;
        this.p = data;
    }

    /** Parsed purchase data. */
    public static class Data {
        /** Order id. */
        public final String m;
        /** Purchase time. */
        public final Date p;
        /** Purchase state: 0 purchased. */
        public final int q;
        /** Purchase token. */
        public final String s;
        /** Auto renewing. */
        public final boolean t;

        public Data(String orderId, Date purchaseTime, int purchaseState, String purchaseToken, boolean autoRenewing) {
            this.m = orderId;
            this.p = purchaseTime;
            this.q = purchaseState;
            this.s = purchaseToken;
            this.t = autoRenewing;
        }
    }
}
