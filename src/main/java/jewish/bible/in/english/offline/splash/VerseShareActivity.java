/*
 * Shows one Bible verse over a styled background, lets the user share it as an image or as text,
 * and fills an ad slot beside it. onCreate takes the verse from a saved bundle, from intent
 * extras, or from adController.getDailyVerse. It then posts a runnable that waits until the ad
 * container has a height and uses it to pick the verse text size and the native ad layouts. The ad
 * chain starts from settings.adSlot and moves between the com.facebook.ads native ad and the
 * Google Mobile Ads native ad and banner as each fails, raising adAttempts on load errors and on
 * some skipped sources; once past maxAdAttempts it loads a web banner. Share buttons and
 * permission callbacks both end in shareVerse, which aims an ACTION_SEND intent at a chosen
 * package and attaches an image from buildShareUri when an image receiver exists.
 */
package jewish.bible.in.english.offline.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.views.CustomTextView;

import permission.PermissionHelper;
import jewish.bible.in.english.offline.MainActivity;

/**
 * Activity that is also its own PermissionHelper.Callback, so onRequestPermissionsResult routes
 * results back here. Most fields hold either the verse being shown or the ad views and listeners
 * that onDestroy releases.
 */
public class VerseShareActivity extends BaseActivity implements PermissionHelper.Callback {

    /**
     * Root of the screen. It gets the background drawable for imageBackground, and it is the view
     * passed to shareVerse, so it is what settings.captureView turns into the share image.
     */
    private RelativeLayout rootLayout;
    /**
     * Web banner view, looked up only in loadWebBanner. It stays null until then, which onPause,
     * onResume and onDestroy check for.
     */
    private WebView webView;
    /**
     * Banner created inside loadAdmobBanner's posted runnable; it is paused, resumed and destroyed
     * with the activity lifecycle.
     */
    private AdView admobBannerView;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so onPageFinished hides the banner only
     * when the page that just loaded reported an error.
     */
    private boolean webError;
    /**
     * The native ad currently on screen. A replaced ad is destroyed before the new one is stored
     * here.
     */
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    /**
     * True below Lollipop, where the alternate layout is set and R.drawable.ic_low_image is used
     * for the share image button.
     */
    private boolean useLowImage;
    private androidx.appcompat.app.AppCompatActivity compatActivity;
    private LinearLayout nativeAdContent;
    private LinearLayout adContainer;
    /**
     * Holds the runnable posted last on adContainer: either the layout pass from onCreate or the
     * banner setup from loadAdmobBanner. onPause and onDestroy remove only that one.
     */
    private Runnable layoutRunnable;
    private NativeAd facebookNativeAd;
    private NativeAdView admobNativeView;
    /**
     * Found in the activity layout in onAdLoaded, not inside adContainer; the inflated ad content
     * is added to it.
     */
    private NativeAdLayout facebookAdLayout;
    /**
     * Both come from the inflated native content. The registerViewForInteraction call decides
     * which one acts as the media view and which as the icon.
     */
    private MediaView facebookMediaView, admobMediaView;
    private NativeAdListener facebookAdListener;
    // Each failed ad source falls back to another one; past the limit the web banner is shown.
    private int adAttempts = 1;
    /**
     * Checked as adAttempts <= maxAdAttempts at the start of each loader. Starting from 1, this
     * allows six counted attempts before the web banner.
     */
    private final int maxAdAttempts = 6;
    /**
     * Layouts for the native ad views: nativeAdLayoutId for the Google native ad and
     * nativeAdInnerLayoutId for the Facebook one. onCreate sets defaults, and the layout runnable
     * may replace both based on the container height.
     */
    private int nativeAdLayoutId, nativeAdInnerLayoutId;
    /**
     * True when the verse came from adController.getDailyVerse rather than from extras; only then
     * does the change-background button also load a new verse. It is not saved in
     * onSaveInstanceState.
     */
    private boolean randomVerse;

    /**
     * Rows from adController.getDailyVerse, read by position: 0 verse number, 1 book id, 2 chapter
     * number, 3 book name, 4 verse text. The numbers are strings parsed with Integer.parseInt.
     */
    private ArrayList<String> verseList;
    /**
     * shareTag names the saved share image. verseReference is the "book chapter:verse" line that
     * is shown and passed along with the image.
     */
    private String shareTag, verseText, bookName, source, verseReference;
    /**
     * fontSize feeds the font scale in onResume, imageBackground selects the background drawable,
     * and verseTextSize is the base size handed to settings.fitTextSize.
     */
    private int
            chapterQuantity,
            bookId,
            chapterNumber,
            verseNumber,
            fontSize,
            imageBackground,
            verseTextSize;

    private CustomTextView verseTextView;
    private TextView referenceView;


    // Request codes 12 to 15 stand for the share targets.
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Logs the grant, then shares with isStory false to the target the request code names. Any
        // other request code does nothing.
        eventLogger.logEvent(activityContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After logging, a denial takes the same path as a grant: shareVerse runs with the same
        // target, so sharing does not wait on the write permission.
        eventLogger.logEvent(activityContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareVerse(rootLayout, false, "all");
                break;
            case 13:
                shareVerse(rootLayout, false, "fb");
                break;
            case 14:
                shareVerse(rootLayout, false, "wp");
                break;
            case 15:
                shareVerse(rootLayout, false, "ig");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title feature is requested before any setContentView call, which window feature
        // requests must precede.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        compatActivity = this;
        // Lollipop and above use one layout. Older versions get another and set useLowImage, which
        // later selects the share image drawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.goodlie_reube);
        } else {
            useLowImage = true;
            setContentView(R.layout.malch_dctpw);
        }
        androidx.appcompat.app.ActionBar mActionBar = getSupportActionBar();
        // settings.applyWindowStyle styles the window; the action bar fetched above is hidden
        // further down.
        settings.applyWindowStyle(activityContext, getWindow());

        rootLayout = findViewById(R.id.pbkhiySeven);
        adContainer = findViewById(R.id.vfnyobZids);
        verseTextView = findViewById(R.id.djerusaPhfj);
        referenceView = findViewById(R.id.bdhupgBehold);
        // This view ends up showing the app's package name.
        TextView code = findViewById(R.id.ecourageThron);
        verseTextView.setText("");
        referenceView.setText("");
        code.setText("");
        code.setText(activityContext.getPackageName());
        // Default native ad layouts, used if an ad arrives before the layout runnable has measured
        // the container.
        nativeAdLayoutId = R.layout.ugdt_fifte;
        nativeAdInnerLayoutId = R.layout.saith_xputo;
        if (mActionBar != null) {
            mActionBar.hide();
        }
        if (eventLogger != null) {
            eventLogger.logScreen(this, "After");
        }
        // Both flags come from shared preferences and default to false, so ads load unless one of
        // them is set.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        // The default comes from a string resource parsed with Integer.parseInt, so that resource
        // must hold an integer.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        // BreadOxp.backPressCount is a shared static, reset to 0 each time this screen is created.
        BreadOxp.backPressCount = 0;
        // Ads need settings.isOnline to be true and neither "noBanner" nor "isPurchased" to be set.
        // settings.adSlot picks the first source in the chain, and any value outside 0 to 4 loads no
        // ad.
        if (settings.isOnline(activityContext) && !noBanner && !isPurchased) {
            switch (settings.adSlot(activityContext)) {
                // Case 0 clears the container first, then loads the same Facebook native ad as
                // case 1.
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }
        // Fetched before the extras are read, so both random-verse paths below can use it.
        verseList = adController.getDailyVerse();
        Bundle in = getIntent().getExtras();
        if (in != null) {
            source = in.getString("rwqsvDown");
            // Daily sets BreadOxp.openedFromNotification here, and onBackPressed checks the same
            // value before calling settings.leaveActivity.
            if (source != null && source.equals("Daily")) {
                BreadOxp.openedFromNotification = true;
            }
            if (source != null && source.equals("Random")) {
                randomVerse = true;
                // With an empty list, the verse fields keep their defaults: null text and book
                // name, and zero for the numbers.
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    // The chapter count is looked up from the parsed book id, so each list row
                    // must carry a valid id.
                    chapterQuantity = adController.getChapterCount(bookId);
                    imageBackground = settings.getShareImageStyle(activityContext);
                }
            } else {
                ImageView imageView = findViewById(R.id.zeleazaDeceit);
                TextView shareText = findViewById(R.id.kvxkeHzvgf);
                imageView.setImageResource(useLowImage ? R.drawable.ic_low_image : R.drawable.uttermo_comfort);
                shareText.setText(R.string.zekvgGkuro);
                verseText = in.getString("v_text");
                bookName = in.getString("b_name");
                verseNumber = in.getInt("v_number");
                chapterNumber = in.getInt("c_number");
                bookId = in.getInt("b_id");
                // Extras missing these keys give null for the strings and 0 for the ints, as
                // Bundle getters do for absent keys.
                chapterQuantity = in.getInt("ChapQuant");
                imageBackground = in.getInt("imgBg");
            }
        }
        // A screen recreated with a saved bundle shows the verse it had, over what the extras or
        // a new random verse gave.
        if (bundle != null) {
            // Every verse field is read back, so a recreated screen keeps a random verse it had
            // already drawn.
            verseText = bundle.getString("v_text");
            bookName = bundle.getString("b_name");
            verseNumber = bundle.getInt("v_number");
            chapterNumber = bundle.getInt("c_number");
            bookId = bundle.getInt("b_id");
            chapterQuantity = bundle.getInt("ChapQuant");
            imageBackground = bundle.getInt("imgBg");
            source = bundle.getString("rwqsvDown");
        } else if (in == null) {
            randomVerse = true;
            // An empty list is fetched once more; the reads below then need at least five entries.
            if (verseList.size() == 0) {
                verseList = adController.getDailyVerse();
            }
            verseText = verseList.get(4);
            bookName = verseList.get(3);
            verseNumber = Integer.parseInt(verseList.get(0));
            chapterNumber = Integer.parseInt(verseList.get(2));
            bookId = Integer.parseInt(verseList.get(1));
            imageBackground = settings.getShareImageStyle(activityContext);
            chapterQuantity = adController.getChapterCount(bookId);
        }
        // The numbers are joined with no separator: book 1, chapter 12, verse 3 gives the suffix
        // _1123.
        shareTag = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        // Background drawable for the chosen style, followed by the same entry animation used
        // later for the verse text.
        rootLayout.setBackground(settings.getBackgroundDrawable(activityContext, imageBackground));
        Animation anim = AnimationUtils.loadAnimation(activityContext, R.anim.iniqui_posse);
        rootLayout.startAnimation(anim);
        // Quotes wrap the verse for display and for the size fit. The shared text and the saved
        // image both get verseText without quotes.
        final String quotedVerse = "\"" + verseText + "\"";
        // For example, bookName X with chapter 3 and verse 16 gives "X 3:16".
        verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
        // Starting size, replaced by the layout runnable once the container is measured.
        verseTextSize = 15;
        // Pick the ad layouts and the verse text size from the height of the ad container.
        adContainer.post(layoutRunnable = new Runnable() {
            public void run() {
                // height of the ad container in dp
                int nameMD = settings.pxToDp(activityContext, adContainer.getHeight());
                // Each band raises the base size as the container gets taller. A 420 dp container
                // lands in the 401 to 450 band: size 19, with the transgr_qcgzo and ishma_afraid
                // layouts. Heights from 751 to 800 reach the final else and get 62, and anything
                // above 800 gets 70.
                if (nameMD <= 100) {
                    verseTextSize = 7;
                    nativeAdLayoutId = R.layout.reddish_sojour;
                    nativeAdInnerLayoutId = R.layout.childr_zorathi;
                } else if (nameMD <= 150) {
                    verseTextSize = 8;
                    nativeAdLayoutId = R.layout.ugdt_fifte;
                    nativeAdInnerLayoutId = R.layout.saith_xputo;
                } else if (nameMD <= 200) {
                    verseTextSize = 9;
                    nativeAdLayoutId = R.layout.ugdt_fifte;
                    nativeAdInnerLayoutId = R.layout.saith_xputo;
                } else if (nameMD <= 250) {
                    nativeAdLayoutId = R.layout.jerusal_selaha;
                    nativeAdInnerLayoutId = R.layout.nation_gnmou;
                    verseTextSize = 10;
                } else if (nameMD <= 300) {
                    nativeAdLayoutId = R.layout.morni_jcx;
                    nativeAdInnerLayoutId = R.layout.thithe_begotte;
                    verseTextSize = 11;
                } else if (nameMD <= 350) {
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                    verseTextSize = 13;
                } else if (nameMD <= 400) {
                    verseTextSize = 16;
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                } else if (nameMD <= 450) {
                    verseTextSize = 19;
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                } else if (nameMD <= 500) {
                    verseTextSize = 23;
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                } else if (nameMD <= 550) {
                    verseTextSize = 27;
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                } else if (nameMD <= 600) {
                    verseTextSize = 32;
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                } else if (nameMD <= 650) {
                    verseTextSize = 38;
                    nativeAdLayoutId = R.layout.transgr_qcgzo;
                    nativeAdInnerLayoutId = R.layout.ishma_afraid;
                } else if (nameMD <= 700) {
                    verseTextSize = 42;
                    nativeAdLayoutId = R.layout.princes_despis;
                    nativeAdInnerLayoutId = R.layout.uymf_requi;
                } else if (nameMD <= 750) {
                    verseTextSize = 50;
                    nativeAdLayoutId = R.layout.princes_despis;
                    nativeAdInnerLayoutId = R.layout.uymf_requi;
                } else if (nameMD > 800) {
                    verseTextSize = 70;
                    nativeAdLayoutId = R.layout.princes_despis;
                    nativeAdInnerLayoutId = R.layout.uymf_requi;
                } else {
                    verseTextSize = 62;
                    nativeAdLayoutId = R.layout.princes_despis;
                    nativeAdInnerLayoutId = R.layout.uymf_requi;
                }
                // settings.fitTextSize takes the base size and the quoted text and returns the
                // size applied in sp.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.fitTextSize(verseTextSize, quotedVerse));
                Animation anim = AnimationUtils.loadAnimation(activityContext, R.anim.iniqui_posse);
                verseTextView.startAnimation(anim);
                // The text is set only here, after sizing, so the verse stays blank until the
                // runnable runs.
                verseTextView.setText(quotedVerse);
                referenceView.setText(verseReference);
            }
        });
        // Tapping the verse or its reference opens its chapter through settings.openChapter,
        // passing the stored book, chapter, verse, chapter count and source.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.openChapter(compatActivity, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1, source);
            }
        });
        referenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.openChapter(compatActivity, bookName, chapterNumber, bookId, verseNumber, chapterQuantity, 1, source);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, so the Daily handling there applies to it too.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // For a screen opened with the Daily source, settings.leaveActivity runs after the normal
        // back handling.
        super.onBackPressed();
        if (source != null && source.equals("Daily")) {
            settings.leaveActivity(activityContext, "After");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad objects; each null check covers sources that never loaded.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBannerView != null) {
            admobBannerView.destroy();
        }
        if (!(webView == null)) {
            webView.destroy();
        }
        if (adContainer != null) {
            // Drops the last posted runnable so it cannot touch views after destruction.
            if (layoutRunnable != null) {
                adContainer.removeCallbacks(layoutRunnable);
            }
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (facebookNativeAd != null) {
            // The native ad is destroyed and unregistered, then the field is nulled; onAdLoaded
            // treats a null field as a failed load.
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (facebookMediaView != null) {
            facebookMediaView.destroy();
        }
        if (admobMediaView != null) {
            admobMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused and resumed only under the same settings.isOnline check that
        // loadWebBanner requires.
        if (settings.isOnline(activityContext) && !(webView == null)) {
            webView.onPause();
        }
        if (admobBannerView != null) {
            admobBannerView.pause();
        }
        if (adContainer != null) {
            if (layoutRunnable != null) {
                adContainer.removeCallbacks(layoutRunnable);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Builds the scale from text: fontSize 2 gives "1.2f", parsed as 1.2, and fontSize 15
        // gives 1.15, while 10 gives 1.1, the same as 1. Float.parseFloat accepts the trailing f.
        // A negative fontSize would produce "1.-3f" and throw NumberFormatException, so fontSize
        // must be zero or more.
        String fontFloat = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontFloat));
        if (admobBannerView != null) {
            admobBannerView.resume();
        }
        // Resumed under the same isOnline check used in onPause.
        if (settings.isOnline(activityContext) && !(webView == null)) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same keys that onCreate reads from a restored bundle; randomVerse and
        // verseList are not kept.
        outState.putInt("ChapQuant", chapterQuantity);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", imageBackground);
        outState.putString("rwqsvDown", source);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Click handler that dispatches by view id. Each action has two ids, and the share actions
     * here pass isStory true.
     */
    public void qchildsMaide(View view) {
        int id = view.getId();
        if (id == R.id.zeleazaDeceit || id == R.id.kvxkeHzvgf) {
            // Every tap draws a new background from settings.getShareImageStyle, whether or not
            // the verse is random; imageBackground keeps its old value.
            rootLayout.setBackground(settings.getBackgroundDrawable(activityContext, (settings.getShareImageStyle(activityContext))));
            Animation animNormal = AnimationUtils.loadAnimation(activityContext, R.anim.iniqui_posse);
            rootLayout.startAnimation(animNormal);
            // Only a random verse is replaced; a verse passed in through extras stays as it is.
            if (randomVerse) {
                verseList = adController.getDailyVerse();
                if (verseList.size() > 0) {
                    verseText = verseList.get(4);
                    bookName = verseList.get(3);
                    verseNumber = Integer.parseInt(verseList.get(0));
                    chapterNumber = Integer.parseInt(verseList.get(2));
                    bookId = Integer.parseInt(verseList.get(1));
                    chapterQuantity = adController.getChapterCount(bookId);

                    // The reference and the text are refreshed here; shareTag keeps its earlier
                    // value.
                    verseReference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceView.setText(verseReference);
                    // The new text is set without quotes and without a new size fit, so the size
                    // from the layout pass stays.
                    verseTextView.setText(verseText);
                }
            }
        } else if (id == R.id.vmixecOppress || id == R.id.trabshaBhndz) {
            shareVerse(rootLayout, true, "all");
        } else if (id == R.id.hunderEnemies || id == R.id.uthreesJup) {
            shareVerse(rootLayout, true, "wp");
        } else if (id == R.id.hdafxbProphe || id == R.id.xcjxoCovete) {
            shareVerse(rootLayout, true, "fb");
        } else if (id == R.id.ubabylMeasure || id == R.id.umulbeLivet) {
            shareVerse(rootLayout, true, "ig");
        } else if (id == R.id.qpcoqhAbrams || id == R.id.ktriumpEwes) {
            // Opens MainActivity on top without finishing this screen.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void shareVerse(View v, boolean isStory, String shareApp) {
        // settings.buildShareText builds the text sent with the image, or sent alone when no
        // receiver takes an image.
        String waterMarkText = settings.buildShareText(activityContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activityContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, waterMarkText);
        // The type is image/jpeg while receivers are queried, so the query counts only activities
        // that accept images.
        shareIntent.setType("image/jpeg");
        // The tag picks a package. ig and wp set one only when settings reports the app installed.
        // all, and any unmatched tag, leave the intent open to every app.
        switch (shareApp) {
            case "ig":
                try {
                    if (settings.isInstagramInstalled(activityContext)) {
                        if (eventLogger != null) {
                            eventLogger.logEvent(activityContext, "After", "Share image", "Instagram");
                        }
                        shareIntent.setPackage("com.instagram.android");

                    }
                } catch (android.content.ActivityNotFoundException ex) {
                }
                break;
            case "wp":
                try {
                    if (settings.isWhatsAppInstalled(activityContext)) {
                        if (eventLogger != null) {
                            eventLogger.logEvent(activityContext, "After", "Share image", "Whatsapp");
                        }
                        shareIntent.setPackage("com.whatsapp");
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                }

                break;
            case "fb":
                // This branch depends on settings.fbAdsEnabled, the same flag that allows Facebook
                // ads. When it is false, no package is set and no event is logged.
                if (settings.fbAdsEnabled(activityContext)) {
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "After", "Share image", "Facebook");
                    }
                    // Uses the first of these four packages for which settings.isPackageInstalled returns true, in
                    // this order.
                    if (settings.isPackageInstalled(activityContext, "com.facebook.katana")) {
                        shareIntent.setPackage("com.facebook.katana");
                    } else if (settings.isPackageInstalled(activityContext, "com.facebook.orca")) {
                        shareIntent.setPackage("com.facebook.orca");
                    } else if (settings.isPackageInstalled(activityContext, "com.facebook.android")) {
                        shareIntent.setPackage("com.facebook.android");
                    } else if (settings.isPackageInstalled(activityContext, "com.facebook.lite")) {
                        shareIntent.setPackage("com.facebook.lite");
                    }
                }
                break;
        }
        String shareStory = activityContext.getResources().getString(R.string.kstatuteOafup);
        // MATCH_DEFAULT_ONLY keeps only activities that can receive this implicit intent. When a
        // package is set, only that package is searched.
        List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A match gets the captured image as EXTRA_STREAM; a null Uri leaves the intent with text
        // only, still typed image/jpeg. No match switches the type to text/plain so text-only apps
        // can receive it.
        if (resInfoList.size() > 0) {
            Uri photoURI = buildShareUri(v, isStory);
            if (photoURI != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            }
        } else {
            shareIntent.setType("text/plain");
        }
        try {
            // The chooser is shown even when a package is set. If nothing can handle it, the
            // ActivityNotFoundException is caught and nothing happens.
            startActivity(Intent.createChooser(shareIntent, shareStory));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    private Uri buildShareUri(View v, boolean isScreenshot) {
        // Passes the view, the isStory flag, the reference, the text and shareTag to settings.saveShareImage,
        // which returns the Uri attached as EXTRA_STREAM.
        Bitmap shareBitmap = settings.captureView(v);
        return settings.saveShareImage(
                activityContext,
                shareBitmap,
                isScreenshot,
                verseReference,
                verseText,
                shareTag,
                "",
                true
        );
    }

    private void loadFacebookNativeAd() {
        // Past the attempt limit, the chain ends at the web banner.
        if (adAttempts <= maxAdAttempts) {
            // Needs the settings flag, BreadOxp.facebookAdsEnabled and a container. Otherwise the
            // attempt is counted and the Google native ad is tried.
            if (settings.fbAdsEnabled(activityContext) && BreadOxp.facebookAdsEnabled && adContainer != null) {
                facebookNativeAd = new NativeAd(activityContext, getString(R.string.yjeroboaStandar));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookNativeAd != null) {
                            // Any earlier registration is cleared before the new views are
                            // registered.
                            facebookNativeAd.unregisterView();
                            facebookAdLayout = findViewById(R.id.aumgrfNsad);
                            if (facebookAdLayout != null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
                                // Inflate the ad view.
                                nativeAdContent = (LinearLayout) inflater.inflate(nativeAdInnerLayoutId, facebookAdLayout, false);

                            }
                            // If either the layout or the content is missing, the ad loads but
                            // nothing is shown, and the chain stops here.
                            if (nativeAdContent != null && facebookAdLayout != null) {
                                // Add the ad view into the ad layout.
                                facebookAdLayout.addView(nativeAdContent);
                                facebookMediaView = nativeAdContent.findViewById(R.id.rjeroboZgvur);
                                // Set the Text.
                                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.cthreescLoaths);
                                TextView nativeAdBody = nativeAdContent.findViewById(R.id.zbrethreEleazar);
                                admobMediaView = nativeAdContent.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.gassyrUndon);
                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                                // Create the ad options view
                                LinearLayout adChoicesContainer = findViewById(R.id.rsalvaMdfop);
                                // The icon goes into its own container from the activity layout,
                                // which is cleared first so repeated loads keep a single icon.
                                AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this, facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(activityContext, R.color.zutterlLette));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Create a list of clickable views
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // By the library's parameter order (view, mediaView, adIconView,
                                // clickables), the view from R.id.native_ad_media serves as the
                                // main media and the rjeroboZgvur view as the icon.
                                facebookNativeAd.registerViewForInteraction(nativeAdContent, admobMediaView, facebookMediaView, clickableViews);

                            }
                        } else {
                            // A null field moves on to the Google native ad without counting an
                            // attempt.
                            eventLogger.logEvent(activityContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load
                        eventLogger.logEvent(activityContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        // A load error counts one attempt before the Google native ad is tried.
                        advanceAdAttempt();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                        eventLogger.logEvent(activityContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // Loading is asynchronous; the listener above receives the result.
                facebookNativeAd.loadAd(
                        facebookNativeAd.buildLoadAdConfig()
                                .withAdListener(facebookAdListener)
                                .build());
            } else {
                // With both networks switched off and slot 1, the count climbs from 1 to 7 over
                // six skips that alternate between Facebook and Google native. The seventh call
                // finds 7 past the limit and loads the web banner.
                advanceAdAttempt();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Every counted failure passes through here; each loader compares the total to maxAdAttempts.
     */
    private void advanceAdAttempt() {
        adAttempts++;
    }

    private void loadAdmobBanner() {
        if (adAttempts <= maxAdAttempts) {
            // When Google ads are off or there is no container, the Facebook native ad is tried
            // without counting an attempt.
            if (BreadOxp.admobAdsEnabled) {
                if (adContainer != null) {
                    // Posted so the container is measured before the banner size is derived; this
                    // replaces layoutRunnable.
                    adContainer.post(layoutRunnable = new Runnable() {
                        public void run() {
                            int orientation = getResources().getConfiguration().orientation;
                            AdSize adSize;
                            int containerHeight = settings.pxToDp(activityContext, adContainer.getHeight());
                            int adWidth = settings.pxToDp(activityContext, adContainer.getWidth());
                            // Sizes are in the same units as settings.pxToDp returns. With a 300 by 400
                            // container and 56 for minusHeight, portrait gives 234 high by 330
                            // wide. Landscape gives 230 high by 314 wide.
                            int minusHeight = settings.pxToDp(activityContext, settings.getActionBarHeight(activityContext));
                            int adHeight = containerHeight - minusHeight;
                            // Any other orientation value keeps containerHeight minus minusHeight
                            // and the full width.
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                adHeight = containerHeight - 70;
                                adWidth = adWidth - minusHeight - 30;
                            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                adHeight = adHeight - 10;
                                adWidth = adWidth - 70;
                            }
                            if (adWidth > 0 && adHeight > 0) {
                                adSize = new AdSize(adWidth, adHeight);
                            } else {
                                // -1 and -2 are the library's AdSize.FULL_WIDTH and AUTO_HEIGHT,
                                // used when the subtractions leave a zero or negative side.
                                adSize = new AdSize(-1, -2);
                            }
                            admobBannerView = new AdView(activityContext);
                            admobBannerView.setAdSize(adSize);
                            admobBannerView.setAdUnitId(activityContext.getString(R.string.ubilhahValour));
                            adContainer.setGravity(Gravity.CENTER);
                            AdRequest.Builder builder = new AdRequest.Builder();
                            // The banner is added to the container before loading, and its
                            // listener is set right after loadAd in the same run.
                            adContainer.addView(admobBannerView);
                            admobBannerView.loadAd(builder.build());
                            admobBannerView.setAdListener(new AdListener() {
                                @Override
                                public void onAdClicked() {
                                    eventLogger.logEvent(activityContext, "Admob", "Banner", "Click");
                                }

                                @Override
                                public void onAdClosed() {
                                    eventLogger.logEvent(activityContext, "Admob", "Banner", "Closed");
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError errorCode) {
                                    // A failed banner is removed and counted, and the chain
                                    // returns to the Facebook native ad.
                                    adContainer.removeView(admobBannerView);
                                    eventLogger.logEvent(activityContext, "Admob", "Banner", "Error: " + errorCode);
                                    advanceAdAttempt();
                                    loadFacebookNativeAd();
                                }

                                @Override
                                public void onAdImpression() {

                                }

                                @Override
                                public void onAdOpened() {
                                }
                            });
                        }
                    });
                } else {
                    loadFacebookNativeAd();
                }
            } else {
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adAttempts <= maxAdAttempts) {
            if (BreadOxp.admobAdsEnabled && adContainer != null) {
                // When settings.adProvider is not 1, the native load is skipped and the banner is tried
                // without counting an attempt.
                if (settings.adProvider(activityContext) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(activityContext, getString(R.string.xuyrcwUvjac));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // An ad that arrives while the activity is finishing, destroyed or
                            // being recreated is destroyed at once instead of shown.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // Only one native ad is kept; the previous one is destroyed before it
                            // is replaced.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;
                            // Inflated with a null parent, the case the InflateParams suppression
                            // covers, then filled by settings.populateNativeAd before it is added.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                            settings.populateNativeAd(nativeAd, admobNativeView, true);
                            // Clearing the container first leaves only this ad in it.
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });
                    // Video in the native ad starts muted.
                    VideoOptions adOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(adOptions).build());
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            eventLogger.logEvent(activityContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            eventLogger.logEvent(activityContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            // admobNativeView is null if no ad was ever shown. The failure counts,
                            // and the banner is tried next.
                            adContainer.removeView(admobNativeView);
                            eventLogger.logEvent(activityContext, "Admob", "Native", "Error: " + errorCode);
                            advanceAdAttempt();
                            loadAdmobBanner();
                        }
                    }).build();
                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                // With Google ads off or no container, the attempt is counted and Facebook is
                // tried.
                advanceAdAttempt();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        // Gated by the same settings.isOnline check as the ads in onCreate. If it is false, nothing is
        // shown once the chain gives up.
        if (settings.isOnline(activityContext)) {
            // The WebView is part of the activity layout; without it, nothing loads.
            webView = findViewById(R.id.lczamLikene);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are allowed for this WebView on Lollipop and above,
                    // where that API exists.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                // Multiple-window support lets pop-ups reach onCreateWindow; when popupsAllowed is
                // false, no WebChromeClient is set here.
                webSettings.setSupportMultipleWindows(true);
                // Pop-up windows are handled only when settings.popupsAllowed returns true.
                if (settings.popupsAllowed(activityContext)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            // The new WebView is never added to the layout. It only exists to
                            // receive the pop-up's navigation: each URL it is sent to is handed to
                            // settings.openUrl instead of loading there.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    // The request-based overload forwards to the String overload,
                                    // so both API levels follow one rule.
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // A null or empty URL returns false and is left to the hidden
                                    // WebView.
                                    if (url == null || url.isEmpty()) return false;
                                    settings.openUrl(activityContext, url);
                                    return true;
                                }
                            });
                            return true;
                        }
                    });
                }
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with an http, https or market scheme go to settings.openUrl and never
                        // load in the banner. The banner page itself, anything ending
                        // ".banner.html", and all other schemes load in place.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            settings.openUrl(activityContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        webError = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // INVISIBLE hides the banner but keeps its space in the layout.
                        if (webError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }
                });
                // The URL is a base from a string resource, then "a/", the package name and
                // ".banner.html". That suffix is what the override above lets load in place.
                webView.loadUrl(getResources().getString(R.string.nbecauDobrath) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callback target, so the result arrives at
        // onPermissionsGranted or onPermissionsDenied with the same request code.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, VerseShareActivity.this);
    }


}
