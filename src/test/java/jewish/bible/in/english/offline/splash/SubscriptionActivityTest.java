/*
 * Checks SubscriptionActivity's buy button and manage link against BillingHelper. With no purchase
 * set through setPurchaseForTest, a buy is answered as unpaid. The canbuy preference decides
 * whether buy is enabled. A stored purchase sets isPurchased, removeAds and a Base64 purchaseInfo
 * record, and ChapterActivity then hides wjesseNeariah. setUp loads TestData.
 */
package jewish.bible.in.english.offline.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import billing.BillingHelper;

import com.anjlab.android.iab.v3.PurchaseInfo;

import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;
import jewish.bible.in.english.offline.activities.ChapterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        TestData.load(app);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the purchase set through the static helper so it can't stay in place for later
        // tests in the same process.
        BillingHelper.setPurchaseForTest(null);
        TestData.reset();
    }

    private SubscriptionActivity open() {
        return Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
    }

    @Test
    public void buyIsAnsweredUnpaidAndStoresNothing() {
        // canbuy 1 enables buy; without it buy stays disabled, as buyIsOffWhileTheStoreDoesNotSell
        // checks.
        prefs.edit().putInt("canbuy", 1).commit();
        SubscriptionActivity activity = open();
        View buy = activity.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // With no test purchase, the buy is answered with the dentreaWebur toast and neither
        // preference is written.
        assertEquals(app.getString(R.string.dentreaWebur), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isPurchased", false));
        assertFalse(prefs.contains("purchaseInfo"));
    }

    @Test
    public void buyIsOffWhileTheStoreDoesNotSell() {
        assertFalse(open().findViewById(R.id.buy).isEnabled());
    }

    @Test
    public void aPurchaseIsStoredAndTheReaderShowsNoAd() throws Exception {
        prefs.edit().putInt("canbuy", 1).commit();
        // The token "token-1" passed here must reappear in the stored record checked below.
        BillingHelper.setPurchaseForTest(new PurchaseInfo("{}",
                new PurchaseInfo.Data("order-1", new Date(1700000000000L), 0, "token-1", true)));
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.buy).performClick();
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(1, prefs.getInt("removeAds", 0));
        // purchaseInfo is stored as Base64 text, and flag 0 is DEFAULT. The decoded record is
        // pipe-separated and must hold the product id and the token as neighbouring fields.
        String record = new String(android.util.Base64.decode(prefs.getString("purchaseInfo", ""), 0));
        assertTrue(record, record.contains("|bible_remove_ads|token-1|"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Opening the reader for book 19, chapter 1 shows that the stored purchase reaches other
        // screens: wjesseNeariah must be GONE.
        Intent reading = new Intent(app, ChapterActivity.class).putExtra("Book", 19).putExtra("Chap", 1)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Psalms");
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, reading).setup().get();
        assertEquals(View.GONE, reader.findViewById(R.id.wjesseNeariah).getVisibility());
    }

    @Test
    public void theManageLinkOpensTheStoreAccount() {
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.iaskedMoment).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The manage link must start an intent whose data names the bible_remove_ads subscription
        // and this package.
        assertTrue(store.getDataString().contains("subscriptions?sku=bible_remove_ads&package=jewish.bible.in.english.offline"));
    }
}
