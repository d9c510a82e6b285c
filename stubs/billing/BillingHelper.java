package billing;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseInfo;

/**
 * Stand-in for the store's billing service (no store here). It initialises and answers unpaid: a
 * subscribe ends in onError. Only a test may hand it a purchase to report, through
 * {@link #setPurchaseForTest}.
 */
public class BillingHelper {
    /** Billing error code: the user cancelled or nothing was bought. */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static PurchaseInfo testPurchase;
    private Callback callback;
    private boolean initialized;

    /** Results of the billing calls. */
    public interface Callback {
        void onHistoryRestored();

        void onInitialized();

        void onPurchased(String productId, PurchaseInfo details);

        void onError(int errorCode, Throwable error);
    }

    public BillingHelper(Context context, String licenseKey, String merchantId, Callback callback) {
        this.callback = callback;
    }

    /** Sets the purchase the next subscribe reports; for tests only. */
    public static void setPurchaseForTest(PurchaseInfo purchase) {
        testPurchase = purchase;
    }

    public static boolean isServiceAvailable(Context context) {
        return true;
    }

    public void initialize() {
        initialized = true;
        callback.onInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    public void subscribe(Activity activity, String productId) {
        if (testPurchase != null) {
            callback.onPurchased(productId, testPurchase);
        } else {
            callback.onError(BILLING_RESPONSE_RESULT_USER_CANCELED, new IllegalStateException("Not purchased"));
        }
    }

    /** A purchase counts when it is in the purchased state and carries a token. */
    public boolean isValidPurchase(PurchaseInfo purchase) {
        return purchase.p != null && purchase.p.q == 0 && purchase.p.s != null && !purchase.p.s.isEmpty();
    }

    public void release() {
        initialized = false;
    }
}
