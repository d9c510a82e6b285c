/*
 * Shows a subscription screen that starts a purchase through BillingHelper. On success it stores
 * an encoded purchase record and premium flags, then restarts the app. The buy button works only
 * after onInitialized has set ready and the billing checks pass, and the manage link opens the
 * store's subscription page for the configured product id. The billing helper is created in
 * onCreate and released on pause or destroy. onPurchased and onError are the helper's callbacks; a
 * valid purchase leads to showRestartDialog, which schedules the splash screen and ends the
 * process.
 */
package jewish.bible.in.english.offline.splash;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.PurchaseInfo;

import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.premium.PremiumManager;

import billing.BillingHelper;

public class SubscriptionActivity extends BaseActivity implements BillingHelper.Callback {
    /**
     * Static, so the product id read in onCreate is shared by every instance and by the listeners
     * that build the purchase and manage-link calls.
     */
    private static String sku;
    private BillingHelper billingProcessor;
    private AppCompatActivity hostActivity;
    /**
     * Set by onInitialized; the buy listener refuses to subscribe until then.
     */
    private boolean ready;
    /**
     * Device description fetched once in onCreate and placed first in the saved purchase record.
     */
    private String deviceInfo;
    private int fontSize;

    /**
     * Builds an untitled, non-cancelable dialog whose only way out is the restart button.
     */
    private void showRestartDialog() {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(activityContext)
                .inflate(R.layout.ijdug_forward, null);

        Button btnRestart = dialogView.findViewById(R.id.brachelSmq);
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                dialog.dismiss();
                Intent restartIntent = new Intent(SubscriptionActivity.this, SplashActivity.class);
                // From API level S a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
                // added there; FLAG_CANCEL_CURRENT drops any earlier pending intent with the same
                // request code.
                int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        ? (PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.FLAG_CANCEL_CURRENT;
                PendingIntent pending = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, restartIntent, flags);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The alarm fires 100 ms after now on the wall clock; System.exit then ends the
                // process, so the alarm is what brings the splash screen back.
                if (alarmManager != null)
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
                System.exit(0);
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        // Showing a dialog over a finishing activity can fail, so the dialog is skipped then.
        if (hostActivity != null && !hostActivity.isFinishing())
            dialog.show();
    }

    @Override
    public void onHistoryRestored() {}

    @Override
    public void onInitialized() { ready = true; }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colour_bethue);
        // Resets the application-wide back-press counter each time this screen opens.
        BreadOxp.backPressCount = 0;

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        hostActivity = this;

        settings.applyWindowStyle(activityContext, getWindow());

        if (eventLogger != null) { eventLogger.logScreen(this, "Subscription"); }

        sku = activityContext.getResources().getString(R.string.pwvsecWcr);
        String licenseKey = activityContext.getResources().getString(R.string.ysmalleEfyn);

        // The button stays enabled only when no purchase is recorded and canbuy holds a nonzero
        // int; a missing canbuy counts as 0.
        boolean alreadyPurchased = prefs.getBoolean("isPurchased", false);
        boolean iabFlag = prefs.getInt("canbuy", 0) != 0;

        deviceInfo = settings.getDeviceInfo(activityContext);

        // Same fontSize preference and default as the intro slides; R.string.fharpsVessel must
        // hold a decimal integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));

        // The application context is passed so the helper does not hold this activity; initialize
        // is called right away, and ready stays false until onInitialized runs.
        billingProcessor = new BillingHelper(activityContext.getApplicationContext(), "YOUR_PLAY_LICENSE_KEY", licenseKey, this);
        billingProcessor.initialize();

        Button buyButton = findViewById(R.id.buy);

        if (alreadyPurchased || !iabFlag)
            buyButton.setEnabled(false);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six conditions must hold; if any fails, the tap does nothing and no message
                // is shown.
                if (billingProcessor != null
                        && settings.isOnline(activityContext)
                        && ready
                        && BillingHelper.isServiceAvailable(activityContext.getApplicationContext())
                        && billingProcessor.isInitialized()
                        && billingProcessor.isSubscriptionSupported()) {
                    billingProcessor.subscribe(hostActivity, sku);
                }
            }
        });

        TextView manageLink = findViewById(R.id.iaskedMoment);
        manageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isOnline(activityContext)) {
                    // Builds the store's subscription management address with the product id and
                    // this package name as query parameters; offline taps are ignored.
                    String url = "https://play.google.com/store/account/subscriptions?sku="
                            + sku
                            + "&package="
                            + activityContext.getPackageName();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check makes this a no-op when onPause already released the helper.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // fontSize 3 becomes "1.3f", parsed as 1.3; Float.parseFloat accepts the trailing f.
        String fontScale = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));
        // Clears the ExtraData preference to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() { super.onStop(); }

    @Override
    public void onPurchased(String productID, PurchaseInfo details) {
        // A null details object, or one the helper rejects, goes to the error branch.
        if (details != null && billingProcessor.isValidPurchase(details)) {
            long timeStampMillis = details.p.p.getTime();
            // Seven purchase fields joined by |, with the date both as text and as epoch
            // milliseconds and the last flag written as 1 or 0.
            String serializedData = details.p.s
                    + "|" + String.valueOf(details.p.p)
                    + "|" + String.valueOf(timeStampMillis)
                    + "|" + details.n
                    + "|" + details.p.m
                    + "|" + String.valueOf(details.p.q)
                    + "|" + ((details.p.t) ? 1 : 0);

            // deviceInfo and productID are prepended, giving nine |-separated fields in all.
            StringBuilder sb = new StringBuilder();
            sb.append(deviceInfo)
                    .append("|")
                    .append(productID)
                    .append("|")
                    .append(serializedData);

            // The record is stored only in encoded form, together with isPurchased and removeAds,
            // in one apply before the premium state is applied.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("purchaseInfo", settings.encode(sb.toString()));
            editor.putBoolean("isPurchased", true);
            editor.putInt("removeAds", 1);
            editor.apply();
            PremiumManager.getInstance().applyPurchase(activityContext);

            if (eventLogger != null) { eventLogger.logEvent(activityContext, "Subscription", "Result", "Success"); }
            // The restart dialog follows the successful save, so the relaunched app starts with
            // the new flags.
            showRestartDialog();
        } else {
            if (eventLogger != null) { eventLogger.logEvent(activityContext, "Subscription", "Result", "Error: Invalid market"); }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.dentreaWebur), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(int errorCode, Throwable error) {
        // The error text is built from the Throwable's string form, which reads "null" when no
        // throwable is given; the user sees the same toast as for an invalid purchase.
        if (eventLogger != null) { eventLogger.logEvent(activityContext, "Subscription", "Result", "Error: " + error); }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.dentreaWebur), Toast.LENGTH_LONG).show();
    }
}
