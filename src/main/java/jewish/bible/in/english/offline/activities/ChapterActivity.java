/*
 * Shows one chapter of verses in a list and lets the reader mark, favourite, annotate, copy, share
 * and listen to verses, and move between chapters and books. Verse rows come from a CursorLoader
 * with id 112, whose cursor is swapped into the VerseCursorAdapter that createAdapter builds.
 * Marking, favouriting and the display toggles restart that loader so the rows redraw from fresh
 * data. Speech runs through one TextToSpeech held in a static SoftReference: startSpeech builds it
 * and then calls speakChapter or speakVerse, and releaseSpeech tears it down. The ad loaders call
 * each other on failure, counting failures in adFailures until loadWebBanner takes over, and the
 * verse picked for the bottom sheet reaches onBottomMenuClick through shared preferences.
 */
package jewish.bible.in.english.offline.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.ohkfcjpbw.VerilBecause;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;

import adapters.VerseCursorAdapter;

import dialogs.ChapterPickerHelper;
import dialogs.FontSizeDialogHelper;
import dialogs.NoteDialogHelper;

import app.bible.notification.NotificationHelper;
import app.bible.storage.LinkMovementHelper;
import app.bible.storage.SwipeTouchListener;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;
import jewish.bible.in.english.offline.splash.VerseShareActivity;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

/**
 * Serves as the search listener for filtering verses inside the chapter and as the loader callback
 * that supplies the verse cursor. Toolbar icons, the options menu, the context menu and swipe
 * gestures all feed into the same few methods: toggleSetting, navigateChapter and the speech
 * methods.
 */
public class ChapterActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Static, so one engine reference is shared by every ChapterActivity instance, including the
     * new instance that chapter navigation starts. Because it is a SoftReference, the collector
     * may clear the engine under memory pressure, which is why callers check both ttsRef and
     * ttsRef.get() for null before using it.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * Installed on the list in onCreate. Both of its callbacks are empty, so scrolling triggers no
     * work here.
     */
    public AbsListView.OnScrollListener scrollListener;
    /**
     * adFailures starts at 1, and recordAdFailure adds 1 for each failed or skipped provider. Each
     * ad loader compares it with this limit of 6 before doing anything else. After the sixth
     * recorded failure adFailures is 7, so any loader called from then on goes straight to
     * loadWebBanner.
     */
    private final int maxAdFailures = 6;
    private int adFailures = 1;
    private TextView titleView;
    private VerseCursorAdapter.VerseViewHolder verseHolder;
    private ListView listView;
    private RelativeLayout loadingLayout;
    private boolean showComments;
    private boolean showNotes;
    private boolean showNumbers;
    private int bookTotal;
    private int themeMode;
    private int backgroundColor;
    private int highlightColor;
    private int accentColor;
    private int subtleColor;
    private int noteColor;
    private int chapterNumber;
    private int verseNumber;
    private int chapterCount;
    private int bookNumber;
    /**
     * Cursor position that speakChapter resumes from. At 0, playback starts at the first verse and
     * speaks the book and chapter header first. The utterance listener advances it and resets it.
     */
    private int speakIndex;
    /**
     * Row count of the cursor last read by speakChapter. The utterance listener ends playback and
     * resets speakIndex when speakIndex equals this value.
     */
    private int cursorCount;
    /**
     * Font step read from prefs in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Id looked up from bookNumber in onCreate. Subheading, comment and note lookups use bookId,
     * whereas navigation, search and the loader query use bookNumber.
     */
    private int bookId;
    /**
     * True while the search action view is expanded or a query is being typed. speakChapter and
     * speakVerse refuse to run while it is set.
     */
    private boolean searching;
    /**
     * Set only after a successful engine initialisation, and cleared by releaseSpeech, by an
     * engine error or by onResume when the shared reference is gone. Listen requests use it to
     * choose between speaking at once and building the engine first.
     */
    private boolean ttsReady;
    private boolean purchased;
    private TextView emptyView;
    private ImageView notesIcon;
    private ImageView soundIcon;
    private ImageView commentsIcon;
    private ImageView numbersIcon;
    /**
     * Set by an orientation change seen in onCreate, by onRestart, onNewIntent and
     * onConfigurationChanged. onResume shows no rating prompt while it is set.
     */
    private boolean configChanged;
    private LinearLayout adContainer;
    private WebView adWebView;
    private boolean bannerError;
    /**
     * Last cursor read by getView, by a row click or by the context menu. onDestroy closes it.
     */
    private Cursor currentCursor;
    private VerseCursorAdapter verseAdapter;
    private androidx.appcompat.app.AppCompatActivity activity;
    private UtteranceProgressListener utteranceListener;
    private ProgressDialog progressDialog;
    /**
     * chapterChanged, fontChanged and noteChanged record that a helper dialog was opened from this
     * screen, so onPause, onStop and onDestroy hide or reset that helper.
     */
    private boolean chapterChanged;
    private boolean fontChanged;
    private String audioLang;
    private String audioVoices;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    private Dialog exitDialog;
    private boolean noteChanged;
    private double speechRate;
    private double speechPitch;
    private String bookName;
    private ViewGroup rootView;
    /**
     * Daily extra from the intent. A value of 1 gives the target verse accent colours and stores
     * this chapter as the last one read, and any nonzero value makes chapter navigation finish
     * this screen before opening the next one.
     */
    private int daily;
    /**
     * String extra rwqsvDown naming where the screen was opened from. Daily and Remember flag a
     * notification start, Remember also reroutes the back action, and After, Daily and Remember
     * suppress the rating prompt.
     */
    private String openedFrom;
    private NativeBannerAd fbBannerAd;
    private LinearLayout fbAdContent;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView nativeAdView;
    private AdView admobBanner;
    private NativeAdLayout fbAdLayout;
    /**
     * Delayed message posted by onNewIntent. It is kept so that onPause and onDestroy can remove
     * it from the handler before it runs.
     */
    private Runnable pendingRunnable;
    private LinearLayout swipeOverlay;
    private Menu optionsMenu;
    /**
     * viewIds pairs with cursorColumns by index: the numero column binds to the first view and
     * texto to the second in every adapter that createAdapter builds.
     */
    private final int[] viewIds;
    private final String[] cursorColumns;
    /**
     * Created in the constructor. It carries only the delayed runnable from onNewIntent.
     */
    private final ChapterActivity.ChapterHandler handler;

    /**
     * Sets up fields only. No view exists until onCreate calls setContentView.
     */
    public ChapterActivity() {
        cursorColumns = new String[]{"numero", "texto"};
        viewIds = new int[]{R.id.sqtkunFifties, R.id.icongregLamenta};
        handler = new ChapterActivity.ChapterHandler(this);
        scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        };
    }

    /**
     * One step of the ad chain. While the failure budget lasts and AdMob is enabled, provider 1
     * requests a native ad and any other provider goes to loadAdmobBanner. If AdMob is disabled or
     * there is no container, a failure is recorded and Facebook is tried. Once the budget is
     * exhausted, the web banner loads instead.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        if (adFailures <= maxAdFailures) {
            if (BreadOxp.admobAdsEnabled && (adContainer != null)) {
                if (settings.adProvider(activityContext)==1) {
                    AdLoader.Builder builder = new AdLoader.Builder(activityContext, getString(R.string.pdqfpvPeub));
                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            // The ad can arrive after the screen began closing or rotating. In
                            // that case destroy() is called on it and it is never attached to the view
                            // tree.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            // Only one native ad is kept. destroy() is called on the previous one before
                            // the reference is replaced.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = unifiedNativeAd;
                            // Inflated with no parent because adContainer receives the view only
                            // after its old children have been removed on the next lines.
                            nativeAdView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.yfci_sunim, null);
                            // Copies the ad's assets into the inflated view. The false argument is
                            // passed through as it stands.
                            settings.populateNativeAd(unifiedNativeAd, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });
                    // Video assets in the native ad start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
                    AdRequest.Builder adRequest = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the native view is removed, the failure is counted and
                            // the chain moves on to the banner format. Because this path records a
                            // failure before calling loadAdmobBanner, repeated failures run the
                            // budget down.
                            adContainer.removeView(nativeAdView);
                            eventLogger
                                    .logEvent(activityContext, "Admob", "Native", "Error: " + loadAdError);
                            recordAdFailure();
                            loadAdmobBanner();
                        }
                        @Override
                        public void onAdClicked() {
                            eventLogger.logEvent(activityContext, "Admob", "Native", "Click");
                            /* Code to be executed when the user clicks on an ad. */
                        }

                        @Override
                        public void onAdClosed() {
                            eventLogger.logEvent(activityContext, "Admob", "Native", "Closed");
                            /* Code to be executed when the user is about to return to the app after tapping on an ad. */
                        }
                    }).build().loadAd(adRequest.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                recordAdFailure();
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }


    /**
     * Stops playback but keeps the engine alive, so ttsReady stays true and the next listen
     * request speaks without reinitialising. releaseSpeech is the variant that also shuts the
     * engine down.
     */
    private void stopSpeech(){
        if (ttsRef!=null) {
            if (ttsRef.get() != null) {
                ttsRef.get().stop();
            }
        }
    }

    /**
     * Last step of the ad chain: shows a WebView banner page when a connection is available. When
     * offline, or when the layout has no such WebView, nothing is loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (settings.isOnline(activityContext))    {
            adWebView = findViewById(R.id.lczamLikene);
            if (adWebView!= null) {
                adWebView.setVisibility(View.VISIBLE);        //  Set the WebView to hardware acceleration mode.
                adWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                /* Enable javascript and other properties that we need. */
                WebSettings webSettings = adWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, a WebView refuses third-party cookies by default, and the
                    // setting has to be made per WebView.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(adWebView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                /*  Enable support for popups and new windows (see WebChromeClient().onCreateWindow()). */
                if (settings.popupsAllowed(activityContext)) {
                    adWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                                      boolean isUserGesture, Message resultMsg) {
                            // The popup WebView is never added to the screen. It exists only so
                            // that the opened window has a target whose URL loads can be
                            // intercepted.
                            WebView smallWebView = new WebView(view.getContext());
                            // The transport hands the new WebView back to the page that asked for
                            // the window, and sendToTarget completes that request.
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(smallWebView);
                            resultMsg.sendToTarget();
                            smallWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    // The request-based overload delegates to the string overload,
                                    // so both API levels follow one rule.
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                /* Open redirect urls */
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url!= null)  {
                                        if (!url.isEmpty()) {
                                            // Every non-empty URL the popup tries to load is
                                            // handed to settings.openUrl.
                                            settings.openUrl(activityContext, url);
                                        }
                                    }
                                    /* Return true: the url is handed on, not loaded in the hidden WebView. */
                                    return true;
                                }
                            });
                            // Returning true tells the WebView that a window was created for the
                            // page.
                            return true;
                        }
                    });
                }
                adWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onLoadResource(WebView view, String url) {
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url!= null)  {
                            // Links that leave the banner go to settings.openUrl. The banner page itself
                            // ends in .banner.html and keeps loading in place, and so do schemes
                            // other than http, https and market.
                            if ( (url.startsWith("http://") || url.startsWith("https://")
                                    || url.startsWith("market://"))
                                    && !url.endsWith(".banner.html") ) {
                                /* Open the link outside the banner */
                                settings.openUrl(activityContext, url);
                                return true;
                            }
                        }
                        /* Return false to let the WebView continue loading the url. */
                        return false;
                    }
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // bannerError is cleared by onPageStarted and set by onReceivedError, so a
                        // page that hit an error during its load ends up INVISIBLE. INVISIBLE
                        // keeps its space in the layout, whereas GONE would not.
                        if (bannerError) {
                            adWebView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description,
                                                String failingUrl) {
                        bannerError = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        bannerError = false;
                    }
                });
                // The address is the resource base followed by "a/", the package name and
                // ".banner.html". For a package p.q the tail is a/p.q.banner.html, and that suffix
                // is what shouldOverrideUrlLoading above lets load in place.
                adWebView.loadUrl(getResources().getString(R.string.nbecauDobrath) + "a/" + getPackageName() + ".banner"  + ".html");
            }
        }
    }

    /**
     * Type 1 flips commentary, 2 flips notes and 3 flips verse numbers; other values only hide the
     * empty view. Each case flips its flag, recolours the toolbar icon, retitles the matching
     * options item, saves the flag and rebuilds the adapter. The rebuild is needed because
     * createAdapter fixes the flags into the adapter it returns.
     */
    private void toggleSetting(int type) {
        // Hides the search empty-state view so it does not remain over the rebuilt list.
        emptyView.setVisibility(View.GONE);
        MenuItem commentsItem  =null;
        MenuItem notesItem = null;
        MenuItem numbersItem = null;
        // The options menu may not have been created yet. In that case the three items stay null
        // and only the icons change.
        if (optionsMenu!=null) {
            commentsItem = optionsMenu.findItem(R.id.comen);
            notesItem = optionsMenu.findItem(R.id.note);
            numbersItem = optionsMenu.findItem(R.id.numbers);
        }
        switch (type) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.vhananRzdjm));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.pneighbDvtra));
                    }
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                // The new adapter starts without a cursor; loader 112 supplies one through onLoadFinished().
                verseAdapter = createAdapter(showComments, showNotes, showNumbers);
                listView.setAdapter(verseAdapter);
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                settings.resetScroll(listView,650);
                verseAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Notes can be switched only when at least one note exists. With none, a message
                // appears and showNotes keeps its value, but the list below is still rebuilt and
                // reloaded.
                if (adController.getAllNotes().getCount()==0) {
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.cblastinXnvj)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.dhungerKated));
                        }
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                        if (notesItem != null) {
                            notesItem.setTitle(getResources().getString(R.string.zshecaniProvoke));
                        }
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                verseAdapter = createAdapter(showComments, showNotes, showNumbers);
                listView.setAdapter(verseAdapter);
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                settings.resetScroll(listView,650);
                verseAdapter.notifyDataSetChanged();
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.manothCleav));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.yxndkeChief));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                verseAdapter = createAdapter(showComments, showNotes, showNumbers);
                listView. setAdapter(verseAdapter);
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                settings.resetScroll(listView,650);
                verseAdapter.notifyDataSetChanged();
                break;
        }
    }
    /**
     * Playback has to wait for the engine's init callback, so a spinner dialog is shown first. The
     * first onStart or onRangeStart dismisses it, and so do an error or an unknown speech code.
     */
    private void startSpeech(int speech, final String qVerse, final String qNumVerse) {              /* 2 is to speak specific verse, 1 is to speak entire chapter. */
        progressDialog = new ProgressDialog(activityContext);
        // An empty or null verse number means a whole chapter is to be read, which selects the
        // chapter title for the dialog.
        if ((qNumVerse==null) || qNumVerse.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.dhmfaSevente));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.ccorruptWindow));
        }
        progressDialog.setMessage(getResources().getString(R.string.qvaluatiDeparte));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null) {
            if (!activity.isFinishing()) {
                progressDialog.show();
            }
        }
        /* Retrieve audio language setting. */
        SharedPreferences myPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // Language and voice come from the default shared preferences. The voice string is used
        // only when it exists and contains ';'.
        audioLang = myPrefs.getString("pref_audio_lang", getString(R.string.muvmciThou));
        audioVoices = myPrefs.getString("pref_audio_voices", null);
        String speechRateString = myPrefs.getInt("pref_audio_speed", 0)+"";
        speechRate = Double.parseDouble(speechRateString);
        String speechPitchString = myPrefs.getInt("pref_audio_voice", 0)+"";
        speechPitch = Double.parseDouble(speechPitchString);
        // Stored speed and pitch are integers in tenths, and 0 means unset. Speed 0 gives rate 1.1
        // and speed 15 gives 1.5; pitch 0 gives 0.8 and pitch 12 gives 1.2. The string round trip
        // through parseDouble only turns the int into a double.
        speechRate = speechRate ==0? 1.1:(float) speechRate /10f;
        speechPitch = speechPitch ==0? 0.8:(float) speechPitch /10f;
        // The engine package is requested by name, and the listener runs once initialisation ends
        // with success or error.
        // An engine from an earlier start is shut down before a new one replaces it.
        releaseSpeech();
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), (TextToSpeech.OnInitListener) status -> {
            if (status == TextToSpeech.SUCCESS) {
                try {
                    if (ttsRef!=null) {
                        if (ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(audioLang));       /* Retrieve selected language. */
                            ttsRef.get().setPitch((float)speechPitch);
                            ttsRef.get().setSpeechRate((float)speechRate);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (audioVoices!= null) {
                            if (audioVoices.contains(";")) {
                                if (audioVoices.length()>1) {
                                    // The saved voice is one ';'-separated record read by
                                    // position: name, locale as language_COUNTRY, quality,
                                    // latency, requires-network flag, and a bracketed,
                                    // comma-separated feature list whose first and last characters
                                    // are stripped. For example, "[a,b]" yields the features a and
                                    // b, and "en_US" yields Locale("en", "US").
                                    String[] voiceStrings = audioVoices.split(";");
                                    if (voiceStrings.length>1) {
                                        String[] localeStrings = voiceStrings[1].split("_");
                                        String[] features = voiceStrings[5].substring(1, voiceStrings[5].length()-1).split(",");
                                        List<String> preferredFeatures = new ArrayList<>(Arrays.asList(features));
                                        // The voice name is searched for a gender word, and that
                                        // word is added to the feature set given to the Voice.
                                        if (voiceStrings[0].contains("male")) {
                                            preferredFeatures.add("male");
                                        } else if (voiceStrings[0].contains("female")) {
                                            preferredFeatures.add("female");
                                        }
                                        /* Instantiate user-defined voice */
                                        Voice userVoice=new Voice(voiceStrings[0], new Locale(localeStrings[0], localeStrings[1]),
                                                Integer.parseInt(voiceStrings[2]),Integer.parseInt(voiceStrings[3]),
                                                Boolean.parseBoolean(voiceStrings[4]),new HashSet<>(preferredFeatures));
                                        /* Set the default voice to the user-defined */
                                        if (ttsRef!=null) {
                                            if (ttsRef.get() != null) {
                                                ttsRef.get().setVoice(userVoice);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // ttsReady is set only here, after initialisation has succeeded. Later listen
                    // requests then skip startSpeech and speak straight away.
                    ttsReady = true;
                    /* Code for control of playback. */
                    if (speech == 1) {
                        speakChapter(verseAdapter.getCursor());
                    } else if (speech == 2) {
                        speakVerse(qVerse, qNumVerse);
                    } else {
                        progressDialog.dismiss();
                    }
                } catch (NullPointerException e) {
                }
            } else if (status == TextToSpeech.ERROR) {
                // An init error leaves ttsReady false, so the next listen request builds a new
                // engine.
                ttsReady = false;
                progressDialog.dismiss();
                Toast.makeText(activity, getResources().getStringArray(R.array.dsicknSafet)[0], Toast.LENGTH_LONG).show();
            }
        }, "com.google.android.tts"));
        // The progress listener is attached right after construction, not inside the init
        // callback, so it is in place before the callback queues anything.
        if (ttsRef.get() != null) {
            /* Setup TextToSpeech utterance progress listener. */
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                                progressDialog.dismiss();
                            }
                            @Override
                            public void onDone(String utteranceId) {
                                progressDialog.dismiss();
                                // The per-verse utterances in speakChapter carry the id Chapter,
                                // and speakVerse uses Verse. When a Verse utterance finishes, or
                                // speakIndex has reached cursorCount, playback ends: the icon gets
                                // its idle colour and speakIndex returns to 0. Any other finished
                                // utterance with an id, headers and silences included, advances
                                // speakIndex by one.
                                if ((speakIndex == cursorCount) || utteranceId.equals("Verse")) {
                                    // Progress callbacks arrive on a thread other than the main
                                    // one, so the icon change is posted to the list's view queue.
                                    listView.post(() -> {
                                        try {
                                            soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                                        } catch (Exception e) {
                                        }
                                    });
                                    speakIndex = 0;
                                } else {
                                    speakIndex++;
                                }
                            }
                            @Override
                            public void onError(String utteranceId) {
                                // An error resets both position and readiness, so the next listen
                                // request rebuilds the engine through startSpeech.
                                speakIndex = 0;
                                ttsReady = false;
                                progressDialog.dismiss();
                                Toast.makeText(activity, getResources().getStringArray(R.array.dsicknSafet)[0], Toast.LENGTH_LONG).show();
                            }
                            @Override
                            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                                progressDialog.dismiss();
                            }
                        }
            );
        }
    }
    /**
     * Queues the chapter from speakIndex onward with QUEUE_ADD, so every verse is handed over at
     * once and the engine plays them in order. Each verse is preceded by its subheading, if it has
     * one, plus 900 ms of silence, and followed by 800 ms of silence. It refuses while searching,
     * when the adapter cursor holds filter results.
     */
    private void speakChapter(Cursor queryCursor){
        if (eventLogger != null) {
            eventLogger.logEvent(activityContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        if (ttsReady){
            if (searching) {
                Toast.makeText(activity, getResources().getStringArray(R.array.dsicknSafet)[0], Toast.LENGTH_LONG).show();
                return;
            }

            try {
                if (ttsRef!=null) {
                    if (ttsRef.get() == null) {return;}
                } else {return;}
                HashMap<String, String> verseMap = utteranceParams("Chapter");
                HashMap<String, String> headerMap = utteranceParams("Header");
                HashMap<String, String> silenceMap = utteranceParams("Silence");
                if (settings.shouldShowHint(activityContext)) {
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.qcornersHanani)), "SHORT", 4);
                }
                soundIcon.setColorFilter(getResources().getColor(R.color.lmasonsLapse));
                // Only a start from the first verse speaks the book name and chapter number
                // followed by a one-second pause.
                if (speakIndex == 0) {
                    ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerMap);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceMap);
                }
                if (queryCursor != null) {
                    if (!queryCursor.isClosed()) {
                        // cursorCount is refreshed here so the utterance listener knows where the
                        // chapter ends.
                        cursorCount = queryCursor.getCount();
                        String verseNumberText, verseText, qVerse;
                        // moveToPosition fails when speakIndex is past the last row, and then no
                        // verse is queued.
                        if (queryCursor.moveToPosition(speakIndex)) {
                            do {
                                /* Current verse number */
                                verseNumberText = queryCursor.getString(queryCursor.getColumnIndexOrThrow("numero"));
                                // The verse number column holds text. It is parsed so the
                                // subheading for that verse can be looked up.
                                int currentVerse = Integer.parseInt(verseNumberText);
                                qVerse = adController.getSubheading(bookId, chapterNumber, currentVerse);
                                if (qVerse != null) {
                                    if (!qVerse.equals("")) {
                                        // Subheadings are queued with null params, so they carry
                                        // no utterance id.
                                        ttsRef.get().speak(qVerse, TextToSpeech.QUEUE_ADD, null);
                                        int chapterSubheadingSilence = 900;
                                        ttsRef.get().playSilence(chapterSubheadingSilence, TextToSpeech.QUEUE_ADD, silenceMap);
                                    }
                                }
                                /* Current verse text */
                                verseText = queryCursor.getString(queryCursor.getColumnIndexOrThrow("texto"));
                                if (verseText != null) {
                                    if (!verseText.equals("")) {
                                        ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, verseMap);
                                        int chapterVerseSilence = 800;
                                        ttsRef.get().playSilence(chapterVerseSilence, TextToSpeech.QUEUE_ADD, silenceMap);
                                    }
                                }
                            } while (queryCursor.moveToNext());
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.dsicknSafet)[0], Toast.LENGTH_LONG).show();
        }
    }
    /**
     * The only place the ad budget is spent. See maxAdFailures for how the count is compared.
     */
    private void recordAdFailure(){
        adFailures += 1;
    }

    /**
     * Wraps an id in the parameter map that the speak and playSilence overloads used here accept.
     * The id comes back in the progress callbacks, where Verse is told apart from Chapter, Header
     * and Silence.
     */
    private HashMap<String, String> utteranceParams(String utteranceId) {
        HashMap<String, String> utteranceMap = new HashMap<>();
        utteranceMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return utteranceMap;
    }
    /**
     * Stops and shuts down the engine, then drops the reference and clears ttsReady so the next
     * use builds a new one.
     * The icon colour is reset even when no engine exists.
     */
    private void releaseSpeech(){
        if (ttsRef!=null) {
            if (ttsRef.get() != null) {
                ttsRef.get().stop();
                ttsRef.get().shutdown();
                ttsRef = null;
                ttsReady = false;
            }
        }
        if (utteranceListener!=null) {
            utteranceListener = null;
        }
        if (soundIcon!=null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
        }
    }
    /**
     * Facebook step of the chain. The settings switch, the build flag and the container must all
     * allow it; otherwise a failure is recorded and AdMob native is tried next. Once the budget is
     * exhausted, the web banner loads instead.
     */
    private void loadFacebookBanner() {
        if (adFailures <= maxAdFailures) {
            if (settings.fbAdsEnabled(this) && BreadOxp.facebookAdsEnabled && adContainer != null) {
                fbBannerAd = new NativeBannerAd(activityContext, getString(R.string.yjeroboaStandar));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad nativeAd) { }   /* Native ad finished downloading all assets */

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (fbBannerAd != null) {
                            /* Unregister last ad. */
                            fbBannerAd.unregisterView();
                            /* Inflate Native Banner Ad into Container */
                            fbAdLayout = findViewById(R.id.aumgrfNsad);
                            if (fbAdLayout!= null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                                // Inflated against fbAdLayout to get its layout params, but
                                // attached only by the addView call below.
                                fbAdContent = (LinearLayout) inflater.inflate(R.layout.rwq_zji, fbAdLayout, false);
                            }
                            if ((fbAdContent != null) && (fbAdLayout != null)) {
                                fbAdLayout.addView(fbAdContent);
                                MediaView nativeAdMedia = fbAdContent.findViewById(R.id.rjeroboZgvur);   /*  Add the medias. */
                                TextView nativeAdSocialContext = fbAdContent.findViewById(R.id.cthreescLoaths);
                                TextView nativeAdBody = fbAdContent.findViewById(R.id.zbrethreEleazar);
                                Button nativeAdCallToAction = fbAdContent.findViewById(R.id.gassyrUndon);
                                nativeAdSocialContext.setText(fbBannerAd.getAdvertiserName());    /* Add the items */
                                nativeAdBody.setText(fbBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(fbBannerAd.getAdCallToAction());
                                /* Add the AdChoices icon */
                                LinearLayout adChoicesContainer = findViewById(R.id.rsalvaMdfop);
                                AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, fbBannerAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(activityContext, R.color.zutterlLette));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                // The options icon container is emptied before the icon is added
                                // at index 0, so repeated loads do not stack icons.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                List<View> clickableViews = new ArrayList<>();       /* Add the clickable views */
                                clickableViews.add(nativeAdMedia);
                                clickableViews.add(nativeAdSocialContext);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);
                                // Only the four views in the list respond to taps;
                                // registerViewForInteraction binds them to this ad.
                                fbBannerAd.registerViewForInteraction(fbAdContent, nativeAdMedia, clickableViews);
                            }
                        } else {
                            // A load callback with no ad object moves on to AdMob native without
                            // spending the budget.
                            eventLogger.logEvent(activityContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(fbAdContent);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A Facebook error removes the inflated content, counts a failure and
                        // hands over to AdMob native, which may in turn fall back to the banner or
                        // to Facebook again while the budget lasts.
                        eventLogger.logEvent(activityContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(fbAdContent);
                        recordAdFailure();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        eventLogger.logEvent(activityContext, "Facebook", "Native", "Click");
                        /* Ad clicked callback */
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                        /* Ad impression logged callback */
                    }
                };
                fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                recordAdFailure();
                loadAdmobNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * AdMob banner step. The view is added to the container before it loads, and on failure it is
     * removed, a failure is recorded and Facebook is tried next. With AdMob disabled it passes to
     * Facebook without recording a failure, and the Facebook step records one if it cannot run
     * either.
     */
    private void loadAdmobBanner() {
        if (adFailures <= maxAdFailures) {
            if (BreadOxp.admobAdsEnabled && adContainer != null) {
                admobBanner = new AdView(activityContext);
                // Banner size is chosen by settings from the context and the activity.
                admobBanner.setAdSize(settings.adSize(activityContext, activity));
                admobBanner.setAdUnitId(getString(R.string.ubilhahValour));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adContainer.addView(admobBanner);
                admobBanner.loadAd(adRequestBuilder.build());
                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        eventLogger.logEvent(activityContext, "Admob", "Banner", "Click");
                        /* Code to be executed when the user clicks on an ad. */
                    }

                    @Override
                    public void onAdClosed() {
                        eventLogger.logEvent(activityContext, "Admob", "Banner", "Closed");
                        /* Code to be executed when the user is about to return to the app after tapping on an ad.*/
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(admobBanner);
                        eventLogger.logEvent(activityContext, "Admob", "Banner", "Error: " + adError);
                        recordAdFailure();
                        loadFacebookBanner();
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Opens the neighbouring chapter as a new ChapterActivity, crossing into the neighbouring book
     * at either end. Before starting it, the target chapter is stored under "last" plus the target
     * book's name. When daily is nonzero this screen finishes first; otherwise it stays in the
     * back stack.
     */
    public void navigateChapter(String direction) {
        // Any open verse bottom sheet is closed before leaving.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case ("prev"):
                stopSpeech();
                // Example: in chapter 5 of book 3, prev opens chapter 4 of book 3 with the same
                // chapter count.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("rwqsvDown", "Verse");
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // At chapter 1 of book 1 there is no earlier book, so the method returns
                    // before any activity or transition starts.
                    if (bookNumber-1==0){
                        return;
                    }
                    // These locals shadow the fields and describe the previous book. It opens at
                    // its last chapter, so Chap and ChapQuant are both its chapter count, for
                    // example 50 and 50.
                    String bookName = adController.getBookNameById(bookNumber-1);
                    int chapterCount = adController.getChapterCount(bookNumber-1);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapterCount));
                    editor.apply();
                    Intent intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookNumber-1);
                    intent.putExtra("Chap", chapterCount);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("rwqsvDown", "Verse");
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.isaiah_goyn, R.anim.against_drink);
                break;
            case ("next"):
                stopSpeech();
                // Inside a book, next opens chapter + 1. Example: chapter 4 of 10 opens chapter 5.
                if (chapterNumber != chapterCount) {
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("last" + bookName, String.valueOf(chapterNumber + 1));
                    edit.apply();
                    Intent intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("rwqsvDown", "Verse");
                    if (daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.trampl_jkbu, R.anim.neither_crqpa);
                } else {
                    // Past the last chapter, the next book opens at chapter 1 only while
                    // bookNumber + 1 <= bookTotal. bookTotal defaults to 0 in prefs, and with 0 no
                    // next book ever opens.
                    if (bookNumber+1<=bookTotal){
                        String bookName = adController.getBookNameById(bookNumber+1);
                        int chapterCount = adController.getChapterCount(bookNumber+1);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("last" + bookName, String.valueOf(1));
                        edit.apply();
                        Intent intent = new Intent(this, ChapterActivity.class);
                        intent.putExtra("Book", bookNumber+1);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", chapterCount);
                        intent.putExtra("BookName", bookName);
                        intent.putExtra("rwqsvDown", "Verse");
                        if (daily != 0) {
                            finish();
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.trampl_jkbu, R.anim.neither_crqpa);
                    }
                }
                break;
        }
    }

    /**
     * Hides the loading overlay and swaps the new cursor into the current adapter. swapCursor
     * returns the old cursor without closing it, since the CursorLoader manages the cursors it
     * delivers.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data!= null) {
            if (!data.isClosed()) {
                data.moveToFirst();
                verseAdapter.swapCursor(data);
            }
        }
    }

    /**
     * Speaks one verse: a header of book, chapter and verse number with a one-second pause, then
     * the subheading with 900 ms of silence if there is one, then the verse under the id Verse. An
     * active search shows the error toast and returns; a missing or unready engine falls through
     * to the same toast at the end.
     */
    public void speakVerse(String verse, String num){
        if (ttsReady) {
            if (searching) {
                Toast.makeText(activity, getResources().getStringArray(R.array.dsicknSafet)[0], Toast.LENGTH_LONG).show();
                return;
            }
            if (ttsRef!=null) {
                if (ttsRef.get()!= null) {
                    try {
                        HashMap<String, String> params = utteranceParams("Verse");
                        HashMap<String, String> headerVerse = utteranceParams("Header");
                        HashMap<String, String> silenceMap = utteranceParams("Silence");
                        if (settings.shouldShowHint(activityContext)) {
                            settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.qcornersHanani)), "SHORT", 4);
                        }
                        soundIcon.setColorFilter(getResources().getColor(R.color.lmasonsLapse));
                        ttsRef.get().speak(bookName + " " + chapterNumber + " " + num, TextToSpeech.QUEUE_ADD, headerVerse);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceMap);
                        // num must parse as an int for the subheading lookup.
                        String qVerse = adController.getSubheading(bookId, chapterNumber, Integer.parseInt(num));
                        if (qVerse != null) {
                            if (!qVerse.equals("")) {
                                ttsRef.get().speak(qVerse, TextToSpeech.QUEUE_ADD, null);
                                int chapterSubheadingSilence = 900;
                                ttsRef.get().playSilence(chapterSubheadingSilence, TextToSpeech.QUEUE_ADD, silenceMap);
                            }
                        }
                        ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
                        ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);
                    } catch (Resources.NotFoundException e) {
                        /* Do nothing */
                    }
                    return;
                }
            }
        }
        Toast.makeText(activity, getResources().getStringArray(R.array.dsicknSafet)[0], Toast.LENGTH_LONG).show();
    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it also releases speech and counts
     * toward the exit dialog.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /* Handles clicks in the verse bottom sheet. */
    public void onBottomMenuClick(View view) {
        // The sheet is closed first, and then the verse chosen in showColorPicker is read back
        // from prefs: row id, verse number, text, list position and the colour it had before. Each
        // case below accepts two view ids for the same action.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        String id = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("vterebinAgainsber", "1");
        String verseText = prefs.getString("ver_text", "");
        int position = prefs.getInt("ver_position_color", 0);
        int previousColor = prefs.getInt("ver_prior_color", backgroundColor);
        // The row view is found from the stored position so its colour can be animated in place.
        View verseViewLayout = settings.getViewByPosition(position, listView);
        // The share text is built in its "Other" form up front, although only the share case uses
        // it.
        String messageFB = settings.buildShareText(activityContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        switch (view.getId()) {
            case (R.id.txt_favorites) :
            case (R.id.rchargRemaine) :
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Bottom menu", "Favorites");
                }
                // toggleVerseFlag flips the favourite state of the row id, and its result picks
                // which of two messages appears.
                if (adController.toggleVerseFlag(id)) {
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.ispottedQwx)), "SHORT", 1);
                } else {
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.zwagonsHereb)), "SHORT", 1);
                }
                break;
            case (R.id.txt_copy) :
            case (R.id.wznfWjyau) :
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard!= null) {
                    // Copies only the verse text, without book or chapter.
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activityContext, rootView,
                            String.valueOf(getResources().getText(R.string.jotbPoured)),
                            "SHORT", 0);
                }
                break;
            case (R.id.txt_img)  :
            case (R.id.rrequestTell) :
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share as img");
                }
                // The image share receives the chapter count, verse, names and numbers, plus the
                // image style from settings.
                settings.shareVerseImage(activityContext, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookNumber, settings.getShareImageStyle(activityContext));
                break;
            case (R.id.vmixecOppress) :
            case (R.id.trabshaBhndz) :
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.kindeedJpmrc));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageFB);
                sharingIntent.setType("text/plain");
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.kstatuteOafup)));
            break;
            case (R.id.txt_note) :
            case (R.id.mgreateNotan) :
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Bottom menu", "Notes");
                }
                // Opens the note editor for the row id; noteChanged makes onDestroy reset the note
                // helper.
                NoteDialogHelper.instance.show(activityContext, Integer.parseInt(id), 0);
                noteChanged = true;
                break;
            case (R.id.gray) :
                // Every colour case follows one pattern. setVerseMark stores that colour's index
                // for the verse. If it returns true, the row animates over 300 ms from its earlier
                // colour to the new one and a message appears; if false, the row animates from the
                // new colour back to the earlier one.
                if (adController.setVerseMark(id, settings.getColorIndex("ubraceleTimes"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "ubraceleTimes"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "ubraceleTimes"), previousColor, 300, daily);
                }
                break;
            case (R.id.blue) :
                if (adController.setVerseMark(id, settings.getColorIndex("teverPerfect"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "teverPerfect"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "teverPerfect"), previousColor, 300, daily);
                }
                break;
            case (R.id.pink) :
                if (adController.setVerseMark(id, settings.getColorIndex("wnatioFlutt"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "wnatioFlutt"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "wnatioFlutt"), previousColor, 300, daily);
                }
                break;
            case (R.id.skyblue) :
                if (adController.setVerseMark(id, settings.getColorIndex("qdisguiDigget"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "qdisguiDigget"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "qdisguiDigget"), previousColor, 300, daily);
                }
                break;
            case (R.id.marineblue) :
                if (adController.setVerseMark(id, settings.getColorIndex("cjudgesWhat"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "cjudgesWhat"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "cjudgesWhat"), previousColor, 300, daily);
                }
            break;
            case (R.id.yellow) :
                if (adController.setVerseMark(id, settings.getColorIndex("btcoyqObeis"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "btcoyqObeis"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "btcoyqObeis"), previousColor, 300, daily);
                }
            break;
            case (R.id.orange) :
                if (adController.setVerseMark(id, settings.getColorIndex("kafflictPlenteo"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "kafflictPlenteo"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "kafflictPlenteo"), previousColor, 300, daily);
                }
                break;
            case (R.id.violet) :
                if (adController.setVerseMark(id, settings.getColorIndex("cneitheServant"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "cneitheServant"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "cneitheServant"), previousColor, 300, daily);
                }
            break;
            case (R.id.green) :
                if (adController.setVerseMark(id, settings.getColorIndex("sweanedUspae"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "sweanedUspae"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "sweanedUspae"), previousColor, 300, daily);
                }
            break;
            case (R.id.brown) :
                if (adController.setVerseMark(id, settings.getColorIndex("genemiHumble"))) {
                    settings.animateHighlight(activityContext, verseViewLayout, previousColor, settings.resolveColor(activityContext, "genemiHumble"), 300, daily);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
                } else {
                    settings.animateHighlight(activityContext, verseViewLayout, settings.resolveColor(activityContext, "genemiHumble"), previousColor, 300, daily);
                }
            break;
            case (R.id.ieztGeneal) :
                if (bottomSheet != null) {
                    bottomSheet.dismiss();
                    bottomSheet.cancel();
                    bottomSheet = null;
                }
                break;
        }
        // The tapped sheet view is marked selected, and the loader restarts so the rows redraw
        // with the stored mark or favourite.
        view.setSelected(true);
        //Refresh the verse list
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * A non-empty query shows the empty view and filters through the FilterQueryProvider set in
     * onCreate. An empty string clears the filter, ends searching and reloads the chapter. A null
     * query leaves searching set and passes null to the filter.
     */
    @Override
    public synchronized boolean onQueryTextChange(String query) {
        if (query!=null && !query.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searching = true;
        // Get the filtered cursor
        if (query!=null && query.equals("")) {
            verseAdapter.getFilter().filter("");
            searching= false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            verseAdapter.getFilter().filter(query);

        }
        return true;
    }

    /**
     * Builds the verse query for loader 112 on the provider URI from VerilBecause. The chapter
     * number goes in the selection slot and the book number in the sort-order slot, with null
     * projection and selection arguments. The id and bundle are not read, so every restart queries
     * the current chapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Uri versesUri = VerilBecause.getInstance().versUri;
        return new CursorLoader(activityContext, versesUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already runs
     * on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * backPressCount lives in BreadOxp and counts back presses across screens. On the tenth press the
     * exit dialog appears instead of the normal back. Speech is released first in every case.
     */
    @Override
    public void onBackPressed() {
        releaseSpeech();
        BreadOxp.backPressCount += 1;
        // When the screen was opened from Remember, the chapter list for this book is started as
        // well, and the normal back or exit dialog still follows.
        if ((openedFrom!=null) && (openedFrom.equals("Remember"))) {
            Intent intent = new Intent(this, ChaptersActivity.class);
            intent.putExtra("Book", bookNumber);
            intent.putExtra("BookName", bookName);
            intent.putExtra("rwqsvDown", "Remember");
            startActivity(intent);
        }
        // The exit dialog appears from the tenth counted press onward, and only one of its buttons
        // resets the count to 0.
        if (BreadOxp.backPressCount >= 10) {
            exitDialog = new Dialog(ChapterActivity.this, R.style.xherdmenWithh);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.blessed_wicke, null);
            Button yesButton = layout.findViewById(R.id.yes);
            Button moreButton = layout.findViewById(R.id.more);
            Button noButton = layout.findViewById(R.id.no);
            exitDialog.setContentView(layout);
            exitDialog.setCancelable(true);
            if (activity != null) {
                if (!activity.isFinishing()) {
                    exitDialog.show();
                }
            }
            // Yes resets the count, marks the reader hidden and inactive, and finishAffinity
            // closes this activity together with those below it that share its affinity.
            yesButton.setOnClickListener(v -> {
                exitDialog.dismiss();
                exitDialog.cancel();
                BreadOxp.backPressCount = 0;
                BreadOxp.readerVisible = false;
                settings.setActive(getApplicationContext(), false);
                finishAffinity();
            });
            // More opens the address held in a string resource with ACTION_VIEW, then closes the
            // app the same way as Yes.
            moreButton.setOnClickListener(v -> {
                exitDialog.dismiss();
                exitDialog.cancel();
                BreadOxp.backPressCount =0;
                eventLogger.logEvent(activityContext, "Exit menu", "Button", "More");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.ekissedHiwz)));
                startActivity(intent);
                settings.setActive(getApplicationContext(), false);
                finishAffinity();
            });
            // No resets the count, closes the dialog and performs the normal back.
            noButton.setOnClickListener(v -> {
                BreadOxp.backPressCount =0;
                exitDialog.dismiss();
                super.onBackPressed();
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only records the change for onResume; the screen is not rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged = true;
    }

    /**
     * Handles the verse context menu built in onCreateContextMenu. Row texts come from the tapped
     * row's view holder, the row id from the menu info, and three share texts are prepared in FB,
     * Other and WA form. Ids that no case matches fall back to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();   /* We know that it's an AdapterContextMenuInfo */
        final int position = info.position;
        currentCursor = verseAdapter.getCursor();
        if ( (currentCursor.getCount()!=0) && (currentCursor!= null) ){
            LinearLayout targetLayout = (LinearLayout) info.targetView;
            VerseCursorAdapter.VerseViewHolder contextHolder = (VerseCursorAdapter.VerseViewHolder) targetLayout.getTag();
            TextView verseNumberView = contextHolder.verseNumber;
            TextView verseTextView = contextHolder.verseText;
            TextView commentTextView = contextHolder.commentText;
            TextView noteTextView = contextHolder.noteText;
            // info.id is the adapter's item id, the cursor's _id column. It is the verse key for
            // favourites, marks and notes.
            final String finalId = String.valueOf(info.id);
            final String finalNumber = String.valueOf(verseNumberView.getText());
            final String finalText = String.valueOf(verseTextView.getText());
            final String finalComment = String.valueOf(commentTextView.getText());
            final String finalNote =  String.valueOf(noteTextView.getText());
            final String messageFB = settings.buildShareText(activityContext, "FB", bookName, String.valueOf(chapterNumber), finalNumber, finalText);
            final String messageOther = settings.buildShareText(activityContext, "Other", bookName, String.valueOf(chapterNumber), finalNumber, finalText);
            final String messageWA = settings.buildShareText(activityContext, "WA", bookName, String.valueOf(chapterNumber), finalNumber, finalText);
            switch (item.getItemId()) {
                case R.id.fav:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Favorites");
                    }
                    if (adController.toggleVerseFlag(finalId)) {
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.ispottedQwx)), "SHORT", 1);
                    } else {
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.zwagonsHereb)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.mark:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Mark");
                    }
                    // getView sets every row background with setBackgroundColor, so the background
                    // is a ColorDrawable whose colour can be read here and used as the animation
                    // start.
                    int previousColor = ((ColorDrawable)targetLayout.getBackground()).getColor();
                    currentCursor.moveToPosition(position);
                    String previousMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    // The mark column holds "0" for an unmarked verse. An unmarked verse opens the
                    // colour sheet; a marked one is cleared to 0 and faded back to
                    // backgroundColor.
                    if (previousMark.equals("0")) {
                        showColorPicker(finalId, position, previousColor, finalNumber, finalText);
                    } else {
                        adController.setVerseMark(finalId, 0);
                        settings.animateHighlight(activityContext, targetLayout, previousColor, backgroundColor, 300, 0);
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xephrainSuppli)), "SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.listen:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Listen");
                    }
                    // Listen acts as a toggle. A speaking engine is stopped and the icon reset;
                    // otherwise the verse is spoken, with the engine built first when ttsReady is
                    // false.
                    if (ttsRef!=null) {
                        if ((ttsRef.get()!= null) && ttsRef.get().isSpeaking()) {
                            ttsRef.get().stop();
                            soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                            return true;
                        }
                    }
                    if (ttsReady){
                        speakVerse(finalText, finalNumber);
                    }else{
                        startSpeech(2, finalText, finalNumber);
                    }
                    return true;
                case R.id.note:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Notes");
                    }
                    NoteDialogHelper.instance.show(activityContext, Integer.parseInt(finalId),0);
                    noteChanged = true;
                    return true;
                // 7777 is the id of the copy-note item that onCreateContextMenu adds when the
                // verse has a note.
                case 7777:
                    // copy note
                    ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard2!= null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), finalNote);
                        clipboard2.setPrimaryClip(clip);
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                    }
                    return true;
                case R.id.whats:
                    // The package-targeted share runs only when the install check in settings
                    // passes, and a missing handler is caught and ignored.
                    if (settings.isWhatsAppInstalled(activityContext)) {
                        /* Call android sharing intent */
                        try {
                            if (eventLogger != null) {
                                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Whatsapp");
                            }
                            Intent whatsIntent = new Intent();
                            whatsIntent.setAction(Intent.ACTION_SEND);
                            whatsIntent.setPackage("com.whatsapp");   /* Target com whatsapp if available */
                            whatsIntent.putExtra(Intent.EXTRA_TEXT, messageWA);
                            whatsIntent.setType("text/plain");
                            startActivity(whatsIntent);
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                    return true;
                case R.id.share:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share");
                    }
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.kindeedJpmrc));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageOther);
                    sharingIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.kstatuteOafup)));
                    return true;
                case R.id.face:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Facebook");
                    }
                    // The quote is the FB-form text, and the link is the store page of this
                    // package, carrying referrer parameters.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(messageFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                            .build();
                    ShareDialog shareDialog = new ShareDialog(this);
                    shareDialog.show(content);
                    return true;
                case R.id.copy:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Copy");
                    }
                    ClipboardManager clipboardFB = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardFB!= null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), messageOther);
                        clipboardFB.setPrimaryClip(clip);
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Copy commentary");
                    }
                    // An empty commentary copies nothing and shows no message.
                    if (!finalComment.equals("")) {
                        ClipboardManager clipboard3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard3!= null) {
                            ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), finalComment);
                            clipboard3.setPrimaryClip(clip);
                            settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                        }
                    }
                    return true;
                case R.id.share_as_img:
                    if (eventLogger != null) {
                        eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share with img");
                    }
                    settings.shareVerseImage(activityContext, "Verse", chapterCount, finalText, bookName, finalNumber, chapterNumber, bookNumber, settings.getShareImageStyle(activityContext));
                    return true;
                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen in this order: window and toolbar, stored display flags, ads, colours and
     * night mode, intent extras, the list with its loading overlay and loader 112, then the
     * toolbar icons and the list listeners. The adapter is created after initLoader;
     * onLoadFinished swaps into whichever verseAdapter exists when the load ends.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dismaye_utteret);
        // lastOrientation remembers the orientation seen by the last created instance, with 0 meaning
        // none recorded yet. A different orientation marks this start as a configuration change,
        // so onResume shows no rating prompt.
        int orientation = getResources().getConfiguration().orientation;
        if (BreadOxp.lastOrientation !=0) {
            if (BreadOxp.lastOrientation!= orientation) {
                configChanged = true;
                BreadOxp.lastOrientation = orientation;
            }
        } else {
            BreadOxp.lastOrientation = orientation;
        }
        activity = this;
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        settings.applyWindowStyle(activityContext, getWindow());
        // Ad SDK and tracking setup run only when AdMob is enabled and a connection is available.
        if (BreadOxp.admobAdsEnabled && settings.isOnline(activityContext)) {
            settings.initSdk(activityContext.getApplicationContext());
            settings.initTracking(activityContext.getApplicationContext());
        }
        rootView = findViewById(android.R.id.content);
        swipeOverlay = findViewById(R.id.cinwardElisha);
        adContainer = findViewById(R.id.wjesseNeariah);
        emptyView = findViewById(android.R.id.empty);
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
            // The custom title view is inflated with no parent. titleView is assigned only when an
            // action bar exists, yet it is used unconditionally later in onCreate.
            View viewActionBar = LayoutInflater.from(this).inflate(R.layout.jhqep_cmxb, null);
            titleView = viewActionBar.findViewById(R.id.pkznCdqoa);
            bar.setCustomView(viewActionBar);
            bar.setDisplayShowCustomEnabled(true);
        }
        // The default font step comes from a string resource parsed as an int.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        themeMode = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);
        // readerOpenCount counts every creation of this screen across the process, and
        // currentLabel is loaded from prefs with DEFAULT as fallback.
        BreadOxp.readerOpenCount +=1;
        BreadOxp.currentLabel = prefs.getString("zfatnessKenizzi", "DEFAULT");
        if (eventLogger != null) {
            eventLogger.logScreen(this, "Verses");
        }
        LinearLayout rlayout = findViewById(R.id.contenido);
        // When online, not disabled by noBanner and not purchased, settings.adSlot picks the first
        // step of the ad chain: 0 hides the container and removes its padding, 1 starts with
        // Facebook, 2 with AdMob native, 3 with the web banner and 4 with the AdMob banner. Any
        // other value loads nothing.
        if (settings.isOnline(activityContext) && !noBanner) {
            if (!purchased) {
                int ad_slot = settings.adSlot(ChapterActivity.this);
                switch (ad_slot) {
                    case 0:
                        if (adContainer!= null) {
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.GONE);
                            rlayout.setPadding(0, 0, 0, 0);
                        }
                        break;
                    case 1:
                        loadFacebookBanner();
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
        }
        // noBanner or a purchase hides the container even when offline.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                rlayout.setPadding(0, 0, 0, 0);
            }
        }
        // These colours are cached once for getView and the highlight animations.
        backgroundColor = getResources().getColor(R.color.hprevaSlaugh);
        highlightColor = getResources().getColor(R.color.lmasonsLapse);
        accentColor = getResources().getColor(R.color.zutterlLette);
        subtleColor = getResources().getColor(R.color.athpqAbiram);
        noteColor = getResources().getColor(R.color.fburiaMdqt);
        // themeMode is stored as 1 or 2 and passed straight to setDefaultNightMode, whose
        // constants MODE_NIGHT_NO and MODE_NIGHT_YES have those values.
        AppCompatDelegate.setDefaultNightMode(themeMode);
        /* Get saved verse number from intent. */
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            bookNumber = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            // Missing int extras read as 0. A verseNumber of 0 means no verse to scroll to or
            // highlight.
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            openedFrom = extras.getString("rwqsvDown");
            // Both notification entry points set a process-wide flag in BreadOxp.
            if ((openedFrom != null) &&
                    ( (openedFrom.equals("Daily")) || (openedFrom.equals("Remember")) ) ) {
                BreadOxp.openedFromNotification = true;
            }
            // A daily-verse start records this chapter and book as last read and cancels the
            // notification that opened it.
            if (daily == 1) {
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("last" + bookName, String.valueOf(chapterNumber));
                edit.putInt("lastBook", bookNumber );
                edit.apply();
                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr!= null) {
                    nMgr.cancel(NotificationHelper.NOTIFICATION_ID);                    /* Cancel notification */
                }
            }
        }

        /* Set up the user interface */
        listView = findViewById(android.R.id.list);
        // Text filtering on the list works with the adapter's FilterQueryProvider set further
        // down.
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.zevyomGphcr);
        // The overlay covers the content until onLoadFinished() hides it. Its spinner is also the list's empty
        // view, so an empty chapter shows a spinner.
        loadingLayout = new RelativeLayout(activityContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.hprevaSlaugh));
        ProgressBar customLoader = new ProgressBar(activityContext, null, android.R.attr.progressBarStyleLarge);
        customLoader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customLoader.setIndeterminate(true);
        listView.setEmptyView(customLoader);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(100, 100);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(customLoader, params1);
        rootView.addView(loadingLayout);
        /* Initialize the loader with a special ID and a callback. */
        LoaderManager.getInstance(activity).initLoader(112, null, ChapterActivity.this).forceLoad();
        titleView.setText( MessageFormat.format("{0} {1}", bookName, chapterNumber) );
        // bookId is resolved before the adapter exists, because getView uses it for subheadings,
        // comments and notes.
        bookId = adController.getBookNumber(bookNumber);                    /* Get book Id through book number. */
        verseAdapter = createAdapter(showComments, showNotes, showNumbers);
        listView.setAdapter(verseAdapter);
        // verseNumber is 1-based and list positions are 0-based, so verse 12 scrolls to position
        // 11. Posting defers the scroll until the list has been laid out.
        if (verseNumber!= 0) {
            listView.post(new Runnable() {
                public void run() {
                    try {    /* Auto scroll to verse. */
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception e) {
                    }
                }
            });

        }
        /* For our custom action menu */
        ImageView homeImg = findViewById(R.id.home);
        homeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChapterActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        ImageView prevImage = findViewById(R.id.prev);
        ImageView nextImage = findViewById(R.id.next);
        // Prev is dimmed at chapter 1 of book 1, and next at the last chapter of book bookTotal.
        // Taps still reach navigateChapter, which does nothing at those ends.
        if ((bookNumber==1) && (chapterNumber==1)) {
            prevImage.setColorFilter(getResources().getColor(R.color.tsunimagHrxun));
        } else {
            prevImage.setColorFilter(getResources().getColor(R.color.zutterlLette));
        }
        if ((bookNumber==bookTotal) && (chapterNumber==chapterCount)) {
            nextImage.setColorFilter(getResources().getColor(R.color.tsunimagHrxun));
        } else {
            nextImage.setColorFilter(getResources().getColor(R.color.zutterlLette));
        }
        prevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });
        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
        // The sound icon behaves like the Listen menu item but reads the whole chapter. It stops a
        // speaking engine; otherwise it speaks from speakIndex, or builds the engine first with
        // startSpeech(1, "", "").
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsRef!=null) {
                    if ((ttsRef.get()!= null) && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                        return;
                    }
                }
                if (ttsReady){
                    speakChapter(verseAdapter.getCursor());
                }else{
                    startSpeech(1, "", "");
                }
            }
        });
        commentsIcon = findViewById(R.id.comments);
        // A resource value of "0" hides the commentary toggle entirely. Otherwise the icon colour
        // reflects the stored flag.
        String commentStatus = getResources().getString(R.string.jmbjBigme);
        if (commentStatus.equals("0")) {
            commentsIcon.setVisibility(View.GONE);
        } else {
            if (showComments) {
                commentsIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
            } else {
                commentsIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
            }
            commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSetting(1);
                }
            });
        }
        notesIcon = findViewById(R.id.notes);
        // Notes follow the same resource rule as commentary, using a separate string.
        String notesStatus = getResources().getString(R.string.kperceivAbomina);
        if (notesStatus.equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {
            if (showNotes) {
                notesIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
            } else {
                notesIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
            }
            notesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSetting(2);
                }
            });
        }
        numbersIcon = findViewById(R.id.numbers);
        if (showNumbers) {
            numbersIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
        } else {
            numbersIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
        }
        numbersIcon.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               toggleSetting(3);
                                           }
                                       }
        );
        ImageView fontIcon = findViewById(R.id.text);
        fontIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
        fontIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogger.logEvent(activityContext, "Chapter", "Click", "Font");
                // fontChanged lets onStop and onDestroy hide this dialog.
                FontSizeDialogHelper.instance.show(activityContext,verseNumber, bookNumber, chapterNumber, chapterCount, bookName, daily);
                fontChanged = true;
            }
        });
        // Registering the list gives each row a context menu, and the row menu icon opens the same
        // menu.
        registerForContextMenu(listView);        /* We register the ListView (to get the contextual menu) */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void  onItemClick(AdapterView<?> listView, View view, int position, long id) {
                // Tapping a row toggles its highlight. getItem returns the adapter cursor moved to
                // this row, so the mark read here belongs to the tapped verse. An unmarked verse
                // opens the colour sheet, and a marked one is cleared and animated back to the
                // background colour.
                currentCursor =  (Cursor) verseAdapter.getItem(position);
                if (currentCursor!= null) {
                    VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                    final String verseText = String.valueOf(holder.verseText.getText());
                    final String verseNumber = String.valueOf(holder.verseNumber.getText());
                    final String verseId = String.valueOf(id);
                    final String prevMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int previousColor = ((ColorDrawable)view.getBackground()).getColor();
                    if (prevMark.equals("0")) {
                        showColorPicker(verseId, position, previousColor, verseNumber, verseText);
                    } else {
                        adController.setVerseMark(verseId, 0);
                        settings.animateHighlight(activityContext, view, previousColor, backgroundColor, 300, daily);
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xephrainSuppli)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, ChapterActivity.this);
                }
            }
        });
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            /* Filtering operations */
            @Override
            public Cursor runQuery(CharSequence query) {
                // An empty query returns the current cursor, and a query of two or more characters
                // searches the chapter. A single character returns the whole chapter, so "a" shows
                // every verse and "ab" runs the search.
                if( (query == null) || (query.length()==0)) {
                    return verseAdapter.getCursor();
                } else if (query.length() > 1) {
                    return adController.searchChapter(bookNumber, chapterNumber, query.toString());
                } else {
                    return adController.getVersesInChapter(bookNumber, chapterNumber);
                }
            }
        });
        // Tapping the title opens the chapter picker, and chapterChanged makes onPause and
        // onDestroy hide it.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterPickerHelper.instance.show(activityContext, bookNumber, chapterCount, bookName);
                chapterChanged = true;
            }
        });
        /* Swipe gestures on the ListView */
        listView.setOnTouchListener(new SwipeTouchListener(activityContext) {
            @Override
            public void onShowOverlay() {
                swipeOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext() {
                navigateChapter("next");
            }

            @Override
            public void onPrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onHideOverlay() {
                swipeOverlay.setVisibility(View.GONE);
            }

        });
    }
    /**
     * Inflates the verse menu, then adjusts items from the long-pressed row: commentary and note
     * items follow the resource switches and the row's texts, the share item follows the install
     * check, and the favourite and mark titles follow the verse's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.afxqd_swimme, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyComentItem = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetLayout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder contextHolder = (VerseCursorAdapter.VerseViewHolder) targetLayout.getTag();
        TextView commentTextView = contextHolder.commentText;
        TextView noteTextView = contextHolder.noteText;
        String commentMenu = String.valueOf(commentTextView.getText());
        String id = String.valueOf(info.id);
        String noteMenu = String.valueOf(noteTextView.getText());
        String hasComments = getResources().getString(R.string.jmbjBigme);
        if (hasComments.equals("0")) {
            copyComentItem.setVisible(false);
        }
        // Copy-commentary is also hidden when the commentary text is empty or equals a fixed
        // resource string.
        if (commentMenu.equals("") || commentMenu.contentEquals(activityContext.getResources().getText(R.string.jotbPoured))) {
            copyComentItem.setVisible(false);
        }
        String hasNotes = getResources().getString(R.string.kperceivAbomina);
        if (hasNotes.equals("0")) {
            noteItem.setVisible(false);
        } else {
            // A real note, neither empty nor the placeholder string, retitles the note item and
            // adds copy-note with id 7777 at order 9.
            if (!noteMenu.equals("") && !noteMenu.contentEquals(activityContext.getResources().getText(R.string.epharaDiscer))) {
                noteItem.setTitle(getResources().getText(R.string.lremedyGirdle));
                menu.add(0, 7777, 9, activityContext.getResources().getText(R.string.pkoxyOmgfs));
            }
        }
        if (settings.isWhatsAppInstalled(activityContext)) {
            whatsItem.setVisible(true);
        } else {
            whatsItem.setVisible(false);
        }
        // A flagged verse gets the alternate favourite title.
        if (adController.isVerseFlagged(id)) {
            favItem.setTitle(getResources().getText(R.string.byazvGarriso));
        }
        int previousColor = ((ColorDrawable)targetLayout.getBackground()).getColor();
        // A row whose background is still backgroundColor gets the unmarked title. Any other
        // background, including the accent colour of the daily verse, gets the other title.
        if (previousColor == backgroundColor) {
            markItem.setTitle(getResources().getText(R.string.dokxpMountai));
        } else {
            markItem.setTitle(getResources().getText(R.string.jpitchFhun));
        }
    }
    /**
     * Inflates two menu resources into one menu, wires the SearchView to this activity, titles the
     * toggle items from the current flags and keeps the menu for toggleSetting.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.vad_eveni, menu);
        inflater.inflate(R.menu.nothi_zfgx, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.nzwdybInwards);
        SearchView searchView = (SearchView) searchItem.getActionView();
        /* Assumes current activity is the searchable activity */
        searchView.setQueryHint(getResources().getString(R.string.vkecaKneel) + " " + bookName + " " + chapterNumber +"...");
        if (searchManager!= null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        MenuItem commentsItem = menu.findItem(R.id.comen);
        MenuItem notesItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        MenuItem themeItem = menu.findItem(R.id.menu_night);
        if (showComments) { commentsItem.setTitle(getResources().getString(R.string.pneighbDvtra)); }
        if (showNotes) { notesItem.setTitle(getResources().getString(R.string.zshecaniProvoke)); }
        if (showNumbers) { numbersItem.setTitle(getResources().getString(R.string.yxndkeChief)); }
        if (themeMode == 2) { themeItem.setTitle(getResources().getString(R.string.bsizBroke)); }
        // Expanding search sets searching and greys the sound icon, which makes the speech methods
        // refuse. Collapsing clears both and hides the empty view.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                //Show the search is ON.
                eventLogger.logEvent(activityContext, "Chapter", "Click", "Search");
                searching = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.fnvfNixqy));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                //Restore result to original
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                return true;
            }
        });
        optionsMenu = menu;  /* Needed for setting item titles */
        return true;
    }

    /**
     * Releases speech, ad objects, the list adapter and cursors, pending messages and open
     * dialogs, then resets or hides whichever helper dialogs this screen opened.
     */
    @Override
    public void onDestroy() {
        releaseSpeech();
        if (fbBannerAd!=null) {
            fbBannerAd.destroy();
        }
        if (admobNativeAd!= null) {
            admobNativeAd.destroy();
        }
        if (admobBanner!=null) {
            admobBanner.destroy();
        }
        if (adWebView!= null) {
            adWebView.destroy();
        }
        if (adContainer!= null) {
            adContainer.removeAllViews();
        }
        if (verseHolder!=null) {
            verseHolder = null;
        }
        if (listView!=null) {
            listView.setAdapter(null);
        }
        if ((handler!=null) && (pendingRunnable!=null)) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (verseAdapter!=null) {
            // swapCursor(null) detaches the adapter's cursor without closing it.
            verseAdapter.swapCursor(null);
        }
        if (currentCursor!=null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog!= null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Each helper is reset or hidden only if this screen opened it.
        if (noteChanged) {
            NoteDialogHelper.instance.reset();
        }
        if (chapterChanged) {
            ChapterPickerHelper.instance.hide();
        }
        if (fontChanged) {
            FontSizeDialogHelper.instance.hide();
        }
        BreadOxp.readerVisible = false;
        super.onDestroy();
    }
    /**
     * Handles a new intent delivered to this running instance. rwqsvDown is read as an int, and
     * Bundle.getInt returns 0 when the key is missing or holds another type, such as the strings
     * other screens put there. A value of 0 does nothing; any nonzero value reloads the verses and
     * shows one of two messages 300 ms later, the first for 1 and the second otherwise.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Counts as a configuration change so the rating prompt stays away.
        configChanged = true;
        Bundle extras = intent.getExtras();
        if (extras!= null) {
            final int door = extras.getInt("rwqsvDown");
            if (door!= 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final  int messageInt = (door == 1) ? R.string.nrjthAbimele : R.string.cunjustTingle;
                pendingRunnable = new Runnable() {
                    public void run() {
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(messageInt)), "LONG", 2);
                    }
                };
                // The delayed message is kept in pendingRunnable so that onPause and onDestroy can
                // cancel it.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Routes each top menu item to its screen, dialog or toggle, logging each choice when
     * eventLogger exists. Items that no case matches go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.text_size:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Text size");
                }
                FontSizeDialogHelper.instance.show(activityContext,verseNumber, bookNumber, chapterNumber, chapterCount, bookName, daily);
                fontChanged = true;
                return true;
            case R.id.chapters:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Chap modal");
                }
                ChapterPickerHelper.instance.show(activityContext, bookNumber, chapterCount, bookName);
                chapterChanged = true;
                return true;
            case R.id.listen:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Listen");
                }
                if (ttsRef!=null) {
                    if ((ttsRef.get()!= null) && ttsRef.get().isSpeaking()) {
                        ttsRef.get().stop();
                        soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
                        return true;
                    }
                }
                if (ttsReady) {
                    speakChapter(verseAdapter.getCursor());
                } else {
                    startSpeech(1, "", "");
                }
                return true;
            case R.id.highlighted:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, HighlightsActivity.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                return true;
            case R.id.favorites:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                return true;
            case R.id.init:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_night:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Night");
                }
                // Any mode other than 1 switches to light and stores 1, and mode 1 switches to
                // night and stores 2. Speech is released before recreate, so the recreated screen
                // starts with no engine.
                if ( (themeMode == 2) || (themeMode != 1)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = 1;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = 2;
                }
                prefs.edit().putInt("modType", themeMode).apply();
                if (activity!= null) {
                    if (!activity.isFinishing()) {
                        releaseSpeech();
                        activity.recreate();
                    }
                }
                return true;
            case R.id.menu_random:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Random");
                }
                Intent shareIntent = new Intent(ChapterActivity.this, VerseShareActivity.class);
                shareIntent.putExtra("rwqsvDown", "Random");
                startActivity(shareIntent);
                return true;
            case R.id.menu_daily:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Daily");
                }
                // The saved daily verse is a list read by position: 0 chapter count, 1 text, 2
                // book number, 3 book name, 4 verse, 5 chapter number and 7 image style, with
                // position 6 unused here. An empty list does nothing.
                ArrayList<String> arrayList = settings.loadStringList(activityContext, "dailyVerse");
                if (arrayList.size() > 0) {
                    int numChapt = Integer.parseInt(arrayList.get(0));
                    String dailyText = arrayList.get(1);
                    int dailyBookNumber = Integer.parseInt(arrayList.get(2));
                    String dailyBookName = arrayList.get(3);
                    String dailyVer= arrayList.get(4);
                    int dailyChapterNumber = Integer.parseInt(arrayList.get(5));
                    int dailyTheme = Integer.parseInt(arrayList.get(7));
                    settings.shareVerseImage(activityContext,"Verse",numChapt, dailyText, dailyBookName, dailyVer, dailyChapterNumber, dailyBookNumber, dailyTheme );
                }
                return true;
            case R.id.comen:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Show comments");
                }
                toggleSetting(1);
                return true;
            case R.id.note:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Show notes");
                }
                toggleSetting(2);
                return true;
            case R.id.numbers:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Show numbers");
                }
                toggleSetting(3);
                return true;
            case R.id.menu_ads:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Marks the reader hidden, drops the listener field, resets the icon, pauses the ad views,
     * hides the chapter picker and cancels the delayed message. Speech keeps playing until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        BreadOxp.readerVisible = false;
        // Only the field is cleared; the engine keeps the listener it was given in startSpeech.
        if (utteranceListener != null) {
            utteranceListener= null;
        }
        if (soundIcon!=null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
        }
        if (settings.isOnline(ChapterActivity.this)) {
            if (adWebView!=null) {
                adWebView.onPause();
            }
        }
        if (chapterChanged) {
            ChapterPickerHelper.instance.hide();
        }
        if (admobBanner!=null) {
            admobBanner.pause();
        }
        if ((handler!=null) && (pendingRunnable!=null)) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Coming back from the stopped state counts as a configuration change, so onResume shows no
     * rating prompt.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        configChanged = true;
    }
    /**
     * Marks the reader visible, applies the stored font scale, resumes the ad views and closes any
     * stale bottom sheet before the rating check.
     */
    @Override
    public void onResume() {
        super.onResume();
        BreadOxp.readerVisible = true;
        // The engine is shared by every reader screen, and another one may have released it.
        if (ttsRef == null) {
            ttsReady = false;
        }
        // The scale is built as text: fontSize 2 gives "1.2f", parsed as 1.2, and fontSize 15
        // gives "1.15f", parsed as 1.15. Float.parseFloat accepts the trailing f.
        String scale = "1."  + fontSize + "f";
        Configuration configuration = getResources().getConfiguration();
        settings.applyFontScale(ChapterActivity.this, configuration, Float.parseFloat(scale));
        if (admobBanner!=null) {
            admobBanner.resume();
        }
        if (settings.isOnline(ChapterActivity.this)) {
            if (adWebView!=null) {
                adWebView.onResume();
            }
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The rating prompt needs a known entry point other than After, Daily or Remember, no
        // configuration change since creation, and no purchase.
        boolean validDoor = (openedFrom != null) && (!configChanged)  &&
                !(openedFrom.equals("After") || openedFrom.equals("Daily") || openedFrom.equals("Remember")) && !purchased;
        if (validDoor) {
            settings.showRatingPrompt(activityContext, activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech without shutting the engine down, marks the reader hidden, resets the icon and
     * destroys the AdMob native ad.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        BreadOxp.readerVisible = false;
        if (utteranceListener != null) {
            utteranceListener= null;
        }
        if (soundIcon!=null) {
            soundIcon.setColorFilter(getResources().getColor(R.color.zutterlLette));
        }
        if (admobNativeAd!= null) {
            admobNativeAd.destroy();
        }
        super.onStop();
        if (fontChanged) {
            FontSizeDialogHelper.instance.hide();
        }
    }

    /**
     * The loader's data is being reset, so the adapter lets go of it and the returned cursor is
     * closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter!=null) {
            Cursor qCursor = verseAdapter.swapCursor(null);
            if (qCursor != null) {
                qCursor.close();
            }
        }
    }

    /**
     * Returns a VerseCursorAdapter with no cursor that maps the numero and texto columns to the
     * two views in viewIds, with getView overridden to style each row. The three flags are fixed
     * for each adapter, which is why toggleSetting builds a new one.
     */
    public VerseCursorAdapter createAdapter(final boolean hasComment, final boolean hasNotes, final boolean hasNumbers) {
        return new VerseCursorAdapter(activityContext, R.layout.blesse_street,
                null,
                cursorColumns,
                viewIds,
                2) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // currentCursor is the adapter cursor, which super.getView moves to this row, so
                // the mark and bis values read below belong to this verse.
                currentCursor = getCursor();
                View v = super.getView(position, convertView, parent);
                verseHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                final TextView verseText = verseHolder.verseText;
                final TextView verseNumber = verseHolder.verseNumber;
                final TextView verseComment = verseHolder.commentText;
                final TextView verseNote = verseHolder.noteText;
                final TextView subheadingLabel = verseHolder.subheading;
                final ImageView menuIcon = verseHolder.menuIcon;
                final ImageView shareIcon = verseHolder.shareIcon;
                final String qVerseText = String.valueOf(verseText.getText());
                // The bound verse text is read back and set again through Html.fromHtml, so markup
                // in the column is rendered.
                verseText.setText(Html.fromHtml(qVerseText));
                menuIcon.setColorFilter(activityContext.getResources().getColor(R.color.zutterlLette));
                shareIcon.setColorFilter(activityContext.getResources().getColor(R.color.kintoPlowme));
                final String qVerseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String qVerseBis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The verse number is parsed from the bound text and must be numeric. It keys the
                // subheading, comment and note lookups.
                final int qNumber = Integer.parseInt(verseNumber.getText().toString());
                // The row id is kept for the note editor opened from the note text.
                final int qId = (int) verseAdapter.getItemId(position);
                String qSubheadingText;
                String showSubheading = activityContext.getResources().getString(R.string.pfburDistres);
                // Subheadings appear only when this resource string is "1" and a subheading exists
                // for the verse.
                if (showSubheading.equals("1")) {
                    qSubheadingText= adController.getSubheading(bookId, chapterNumber, qNumber);
                    if (qSubheadingText != null) {
                        subheadingLabel.setVisibility(View.VISIBLE);
                        subheadingLabel.setText(qSubheadingText);
                    } else {
                        subheadingLabel.setVisibility(View.GONE);
                    }
                } else {
                    subheadingLabel.setVisibility(View.GONE);
                }
                String showComments = activityContext.getResources().getString(R.string.jmbjBigme);
                // Commentary shows only when the resource switch is "1", this adapter's flag is
                // set, the activity flag is still set and a comment exists for the verse.
                if (showComments.equals("1") && hasComment) {
                    verseComment.setMovementMethod(LinkMovementHelper.create());
                    String vCommentText = adController.getComment(bookId, chapterNumber, qNumber);
                    if ((vCommentText != null) && (ChapterActivity.this.showComments)) {
                        verseComment.setVisibility(View.VISIBLE);
                        verseComment.setText(Html.fromHtml(vCommentText));
                    } else {
                        verseComment.setVisibility(View.GONE);
                        verseComment.setText("");
                    }
                } else {
                    verseComment.setVisibility(View.GONE);
                }
                String showNotes = activityContext.getResources().getString(R.string.kperceivAbomina);
                if (showNotes.equals("1") && hasNotes) {
                    String vNoteText = adController.getNote(bookId, chapterNumber, qNumber);
                    if ((vNoteText != null) && (ChapterActivity.this.showNotes)) {
                        verseNote.setVisibility(View.VISIBLE);
                        // Only the text before the first '|' is shown. Example: "Psalm note|extra"
                        // displays "Psalm note".
                        String[] settingString = vNoteText.split("\\|");
                        verseNote.setText(settingString[0]);
                    } else {
                        verseNote.setVisibility(View.GONE);
                        verseNote.setText("");
                    }
                } else {
                    verseNote.setVisibility(View.GONE);
                }
                // In a daily start the target verse gets accent colours, but only while it has no
                // mark of its own.
                if ((daily == 1) && (qNumber == ChapterActivity.this.verseNumber) && (qVerseMark.equals("0"))) {
                    v.setBackgroundColor(accentColor);
                    verseText.setTextColor(backgroundColor);
                    verseNumber.setTextColor(subtleColor);
                    menuIcon.setColorFilter(subtleColor);
                    subheadingLabel.setTextColor(subtleColor);
                    shareIcon.setColorFilter(activityContext.getResources().getColor(R.color.vadnqFzxsb));
                } else {
                    v.setBackgroundColor(backgroundColor);
                    verseText.setTextColor(highlightColor);
                    verseNumber.setTextColor(accentColor);
                    menuIcon.setColorFilter(accentColor);
                    subheadingLabel.setTextColor(noteColor);
                    shareIcon.setColorFilter(activityContext.getResources().getColor(R.color.kintoPlowme));
                    // A nonzero mark is a colour index: getColorKey turns it into a key and
                    // resolveColor into a colour. In night mode (themeMode 2) the number, icons
                    // and subheading also switch colour.
                    int qColorCode = Integer.parseInt(qVerseMark);
                    if (!qVerseMark.equals("0")) {
                        v.setBackgroundColor(settings.resolveColor(activityContext, settings.getColorKey(qColorCode)));
                        if (themeMode == 2) {
                            subheadingLabel.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                            shareIcon.setColorFilter(activityContext.getResources().getColor(R.color.lmasonsLapse));
                            menuIcon.setColorFilter(activityContext.getResources().getColor(R.color.athpqAbiram));
                            verseNumber.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                        }
                    } else {
                        //In case a verse was previously marked, restore default format.
                        v.setBackgroundColor((qNumber == ChapterActivity.this.verseNumber) ? ChapterActivity.this.getResources().getColor(R.color.ugtdpAur) : backgroundColor);
                    }
                }
                // A bis value of "1" shows the verse in italics.
                if (qVerseBis.equals("1")){
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }
                // Numbers are hidden only when both the activity flag and this adapter's flag are
                // false. The number view is then narrowed to 10 dp and made invisible.
                if (!(ChapterActivity.this.showNumbers) && !(hasNumbers)) {
                    verseNumber.setWidth(settings.dpToPx(activityContext, 10.0F));
                    verseNumber.setVisibility(View.INVISIBLE);
                }
                verseNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NoteDialogHelper.instance.show(activityContext, qId,0);
                        noteChanged = true;
                    }
                });
                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's menu icon opens the same context menu as a long press on that
                        // row.
                        openContextMenu(view);
                    }
                });
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares this verse in FB form through the share dialog, linking to the
                        // store page of this package.
                        String qShare = settings.buildShareText(activityContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(qNumber), qVerseText);
                        eventLogger.logEvent(activityContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(qShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="+ getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(ChapterActivity.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }
        };
    }

    /**
     * Saves the chosen verse to prefs under the keys that onBottomMenuClick reads back, then shows
     * the colour bottom sheet, using one layout from Lollipop on and another below it. The work
     * runs through runOnUiThread.
     */
    public void showColorPicker(final String qId, final int qPosition, final int qPreviousColor, final String qVerseNumber, final String qVerseText) {
        runOnUiThread(new Runnable(){
            public void run(){
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("ver_id_color", qId);
                edit.putInt("ver_position_color", qPosition);
                edit.putInt("ver_prior_color", qPreviousColor);
                edit.putString("vterebinAgainsber", qVerseNumber);
                edit.putString("ver_text", qVerseText);
                edit.apply();
                int layout;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)    { layout = R.layout.possess_altoget; }
                else                                { layout = R.layout.knoweth_testimo; }
                View viewLayout = getLayoutInflater().inflate(layout, null);
                // The sheet is kept in a field so that navigation, onBottomMenuClick and the
                // lifecycle methods can dismiss it.
                bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(ChapterActivity.this);
                bottomSheet.setContentView(viewLayout);
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        bottomSheet.show();
                    }
                }
            }
        });
    }

    /**
     * Handler created in the activity constructor and bound to that thread's looper. It has no
     * handleMessage of its own, so it only runs runnables posted to it, such as the one from
     * onNewIntent. It holds the activity through a WeakReference.
     */
    private static class ChapterHandler extends Handler {
        private final WeakReference<ChapterActivity> activityRef;
        public ChapterHandler(ChapterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

}
