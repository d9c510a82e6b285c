/*
 * Shows the home screen: a grid of book names that a CursorLoader reads from one of three content
 * URIs, chosen by three tabs or by swiping across the grid. selectTab sets the tab styling and
 * currentUri, then restarting loader 112 makes onCreateLoader query that URI, and onLoadFinished
 * hands the cursor to bookAdapter. Tapping a book saves its id as lastBook and opens
 * ChaptersActivity, and lastBook later decides where each tab scrolls to. The same prefs carry
 * launch counters for the rating and promo dialogs, the night mode, the font size and a one-shot
 * ExtraData request that onResume turns into a screen launch.
 */
package jewish.bible.in.english.offline;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import adapter.BookAdapter;
import jewish.bible.in.english.offline.activities.ChaptersActivity;
import jewish.bible.in.english.offline.activities.FavoritesActivity;
import jewish.bible.in.english.offline.activities.HighlightsActivity;
import jewish.bible.in.english.offline.activities.NotesActivity;
import jewish.bible.in.english.offline.activities.ChapterActivity;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;
import jewish.bible.in.english.offline.splash.VerseShareActivity;
import jewish.bible.in.english.offline.ohkfcjpbw.VerilBecause;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;
import permission.PermissionDialog;
import permission.PermissionHelper;
import app.bible.storage.SwipeTouchListener;

/**
 * As a LoaderCallbacks implementation, the LoaderManager drives cursor delivery into the grid; as
 * a PermissionHelper.Callback, permission results come back through the two empty callbacks near
 * the end.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, PermissionHelper.Callback {
    private BookAdapter bookAdapter;

    /**
     * Row id of the last tapped book, read from prefs at creation; selectTab turns it into a
     * per-tab scroll target.
     */
    private int lastBook;
    /**
     * Most recent delayed scroll from smoothScrollTo, held so onPause and onDestroy can take it
     * off the grid's message queue before it fires; each call overwrites it.
     */
    private Runnable scrollRunnable;
    /**
     * Holds AppCompatDelegate's MODE_NIGHT_NO (1) or MODE_NIGHT_YES (2); prefs default it to 1 and
     * the night menu item flips it.
     */
    private int modType;
    private SharedPreferences.Editor prefEditor;
    /**
     * A single number that onResume appends to "1." to build the font scale.
     */
    private int fontSize;
    private TextView tabOne, tabTwo, tabThree;
    private TextView titleView;
    private TextView selectedBookView;
    /**
     * Pending screen request from prefs "ExtraData"; onResume acts on it once and then blanks both
     * this field and the stored value.
     */
    private String extraData;
    /**
     * URI the next CursorLoader queries; every assignment takes one of VerilBecause's three book
     * URIs, which lets swipeTab compare with ==.
     */
    private Uri currentUri;

    private GridView bookGrid;
    private AppCompatActivity host;
    /**
     * Holds the "rwqsvDown" extra; "nulo" fills in when the extra is missing or empty, so the
     * equals checks in onCreate never see null.
     */
    private String launchSource = "nulo";
    /**
     * Parsed from a string resource; onCreate hides one layout when it is below 30, and selectTab
     * treats it as the book index where the third tab's list begins.
     */
    public static int visibleThreshold;
    private BookAdapter.Callback adapterCallback;
    private Dialog exitDialog;
    /**
     * Cursor column "nombre" is bound to the text view with this id in each cell, the same view
     * the item click listener reads the book name back from.
     */
    private final String[] columnNames = {"nombre"};
    private final int[] viewIds = {R.id.ggrownMigdale};
    /**
     * Dialogs are kept in fields so onDestroy can dismiss whichever is still open.
     */
    private Dialog promoDialog;
    private Dialog toolDialog;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xjpy_portion);

        host = this;
        settings.applyWindowStyle(activityContext, getWindow());

        tabOne =  findViewById(R.id.qbelieveStrivet);
        tabTwo =  findViewById(R.id.tshadoSwept);
        tabThree =  findViewById(R.id.rserviMsd);

        // Integer.parseInt throws NumberFormatException if the resource text is not a plain
        // integer, which would abort onCreate.
        visibleThreshold = Integer.parseInt(activityContext.getString(R.string.ssczinOqbid));

        LinearLayout layoutOkay =findViewById(R.id.zchewethTogethe);
        if (visibleThreshold < 30) layoutOkay.setVisibility(View.GONE);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String versionString = prefs.getString("zfatnessKenizzi", "DEFAULT");
        // Copies the stored label into the static BreadOxp.currentLabel for use outside this
        // activity.
        BreadOxp.currentLabel = versionString;

        // The default font size comes from a string resource, so it has to parse as an int as
        // well.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "qbelieveStrivet");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", 1);
        String verTime = defaultPrefs.getString("verTime", settings.defaultVerTime());
        extraData = prefs.getString("ExtraData", "");
        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // Current grant states are written to default preferences on every creation;
        // canDrawOverlays exists only from API 23, so older devices always record false for
        // overlay.
        boolean allowLocation = PermissionHelper.hasPermission(host.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
        boolean allowState = PermissionHelper.hasPermission(host.getApplicationContext(), "android.permission.READ_PHONE_STATE");
        boolean allowOverlay = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allowOverlay = Settings.canDrawOverlays(activityContext);
        }
        defaultPrefs.edit().putBoolean("pref_perm_location", allowLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", allowState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", allowOverlay).apply();

        // With readAgain false, defaults from the XML are written only for keys that have no value
        // yet, so user choices survive.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefEditor = prefs.edit();

        // Applies the stored mode for the whole process before the action bar and grid are set up.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle b = getIntent().getExtras();
        if (b != null && !b.isEmpty()) {
            launchSource = b.getString("rwqsvDown");
        }

        // getString returns null when the key is absent from a non-empty bundle, hence the second
        // null check.
        if (launchSource == null || launchSource.isEmpty()) {
            launchSource = "nulo";
        }

        if (eventLogger != null) eventLogger.logScreen(this, "Home");

        // Runs are counted only when the activity is entered from those two sources.
        if (launchSource.equals("Splash") || launchSource.equals("IntroActivity")) {
            numRun++;
            prefs.edit().putInt("numRun", numRun).apply();

            if (settings.shouldPromptUpdate(activityContext)) {
                settings.promptUpdate(activityContext);
            }
            // Fires on even run counts 2, 4, 6 and so on, for as long as rateMeTool stays 0.
            if (rateMeTool == 0 && numRun >= 2 && numRun % 2 == 0) {
                toolDialog = settings.showRateDialog(activityContext, "tool");
            }
            // Every listed count is odd, so this promo never lands on the same run as the even-run
            // tool dialog above; for example, run 3 shows it only if rateMeNow is 0 and
            // canShowPromo agrees.
            if (rateMeNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)) {
                if (settings.canShowPromo(activityContext) && launchSource != null && eventLogger != null) {
                    promoDialog = settings.buildPromoDialog(activityContext, host);
                }
            }
        }

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // The title lives in a custom action bar view so it can take the click listener set
            // further down.
            View v = LayoutInflater.from(this).inflate(R.layout.jhqep_cmxb, null);

            titleView = v.findViewById(R.id.pkznCdqoa);

            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(v);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setElevation(0);

            titleView.setText(getResources().getString(R.string.vcloudsRamot));
        }

        bookGrid = findViewById(R.id.earoseRulers);
        bookGrid.setTextFilterEnabled(true);
        // Single choice mode lets the tapped cell stay marked through setSelected in the click
        // listener.
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // Must run before initLoader so currentUri already points at the saved tab when
        // onCreateLoader is first called.
        selectTab(lastTab, bookGrid);

        // Every tab click restarts this same id 112, so the previous tab's loader is replaced, not
        // kept alongside.
        LoaderManager.getInstance(host).initLoader(112, null, this);

        // Starts with no cursor; onLoadFinished supplies it once the query completes.
        bookAdapter = new BookAdapter(
                activityContext,
                R.layout.speaket_brothe,
                null,
                columnNames,
                viewIds,
                2
        ) {

        };
        bookGrid.setAdapter(bookAdapter);

        // Each tab click resets the scroll, saves the tab, restyles and sets currentUri, then
        // restarts the loader; selectTab has to come before restartLoader or the new loader would
        // query the old URI.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.resetScroll(bookGrid, 1000);
                prefEditor.putString("lastTab", "qbelieveStrivet").apply();
                selectTab("qbelieveStrivet", bookGrid);

                LoaderManager.getInstance(host).restartLoader(112, null, MainActivity.this);
            }
        });

        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.resetScroll(bookGrid, 1000);
                prefEditor.putString("lastTab", "tshadoSwept").apply();
                selectTab("tshadoSwept", bookGrid);

                LoaderManager.getInstance(host).restartLoader(112, null, MainActivity.this);
            }
        });

        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.resetScroll(bookGrid, 1000);
                prefEditor.putString("lastTab", "rserviMsd").apply();
                selectTab("rserviMsd", bookGrid);

                LoaderManager.getInstance(host).restartLoader(112, null, MainActivity.this);
            }
        });

        // The adapter's row id is cast to int, saved as lastBook for scroll restoration and passed
        // to ChaptersActivity as "Book" alongside the visible name.
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                selectedBookView = v.findViewById(R.id.ggrownMigdale);
                String selectedBookName = selectedBookView.getText().toString();

                prefEditor.putInt("lastBook", (int) id);
                prefEditor.apply();
                v.setSelected(true);

                Intent intent = new Intent(MainActivity.this, ChaptersActivity.class);
                intent.putExtra("Book", (int)id);
                intent.putExtra("BookName", selectedBookName);
                intent.putExtra("rwqsvDown", "Main");
                startActivity(intent);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventLogger.logEvent(activityContext, "Home title", "Click", "Play");
                promoDialog = settings.buildPromoDialog(activityContext, host);
            }
        });

        // A horizontal swipe on the grid moves to the neighbouring tab through swipeTab.
        bookGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onNext() {
                swipeTab("next");
            }

            @Override
            public void onPrevious() {
                swipeTab("prev");
            }
        });

        settings.initTracking(BreadOxp.getAppContext());

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request; 20 is the request code the result comes back with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionHelper.hasPermission(activityContext, android.Manifest.permission.POST_NOTIFICATIONS)) {
                PermissionDialog perm = createPermissionDialog(20, android.Manifest.permission.POST_NOTIFICATIONS);
                PermissionHelper.requestPermission(perm);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.daughte_guvrw, menu);

        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // Store and video entries stay visible only when their features are enabled.
        if (!settings.isFeatureEnabled(activityContext, "str")) storeItem.setVisible(false);
        if (!settings.isFeatureEnabled(activityContext, "vid")) videoItem.setVisible(false);

        // In night mode the toggle's title is swapped for the alternative string.
        if (modType == 2) {
            nightItem.setTitle(getResources().getString(R.string.bsizBroke));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings.setActive(this, false);
        extraData = null;

        if (bookGrid != null) {
            // Detaching the adapter and its cursor lets the grid drop references to both while the
            // activity goes away.
            bookGrid.setAdapter(null);
        }

        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }

        // wyzeruj callback
        if (adapterCallback != null) {
            adapterCallback = null;
        }

        // Each dialog is dismissed and cancelled so none stays attached to a destroyed window.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (promoDialog != null) {
            promoDialog.dismiss();
            promoDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
        // Blanks ExtraData in the "BiblePreferences" store, so a request left unconsumed is not
        // acted on by a later instance.
        SharedPreferences prefs = getApplicationContext()
                .getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        prefs.edit()
                .putString("ExtraData", "")
                .apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches either return early or set i, which is started at the end.
        Intent i;
        int id = item.getItemId();

        if (id == R.id.menu_fav) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Favorites");
            i = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Notes");
            i = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_high) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Marked");
            i = new Intent(this, HighlightsActivity.class);
        } else if (id == R.id.menu_daily) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Chapter menu", "Click", "Daily");

            // The stored list is read by position: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse, 5 chapter, 7 background; index 6 is not read here.
            ArrayList<String> dailyList = settings.loadStringList(activityContext, "dailyVerse");

            if (dailyList.size() > 0) {
                int chapQuant = Integer.parseInt(dailyList.get(0));
                String verText = dailyList.get(1);
                int bookID = Integer.parseInt(dailyList.get(2));
                String bookName = dailyList.get(3);
                String verID = dailyList.get(4);
                int chapID = Integer.parseInt(dailyList.get(5));
                int imgBG = Integer.parseInt(dailyList.get(7));

                settings.shareVerseImage(activityContext, "Main", chapQuant, verText, bookName, verID, chapID, bookID, imgBG);

                return true;
            }

            // With no stored daily verse, this falls back to the random verse screen.
            i = new Intent(this, VerseShareActivity.class);
            i.putExtra("rwqsvDown", "Random");
        } else if (id == R.id.menu_random) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Chapter menu", "Click", "Random");
            i = new Intent(this, VerseShareActivity.class);
            i.putExtra("rwqsvDown", "Random");
        } else if (id == R.id.menu_night) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Night");

            // Any stored value other than 1 or 2 is treated as off and switched to day mode.
            if (modType == 2) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else if (modType == 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            }

            prefs.edit()
                    .putInt("modType", modType)
                    .apply();

            // Recreating rebuilds the screen under the new mode, and onCreate reads modType back
            // from prefs.
            if (host != null && !host.isFinishing()) {
                host.recreate();
            }

            return true;
        } else if (id == R.id.menu_rateus) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Rate Us");
            settings.openRatePage(activityContext);
            return true;
        } else if (id == R.id.menu_more) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "More apps");
            i= new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getResources().getString(R.string.ekissedHiwz)));
        } else if (id == R.id.menu_feedback) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Feedback");
            Intent i2 = new Intent(Intent.ACTION_SEND);
            i2.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.owhcikZmb)});
            i2.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.esalvatiFirepan) + ": " + getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle email.
            i2.setType("message/rfc822");
            i = Intent.createChooser(i2, getResources().getString(R.string.fvgpisRtkfa));
        } else if (id == R.id.menu_settings) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Settings");
            i = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.menu_ads) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Remove ads");
            // If either resource string is empty, the item does nothing.
            if (getResources().getString(R.string.pwvsecWcr).equals("") || getResources().getString(R.string.ysmalleEfyn).equals("")) return true;
            i = new Intent(this, SubscriptionActivity.class);
        } else if (id == R.id.menu_share) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Share app");
            Intent i3 = new Intent();
            i3.setAction(Intent.ACTION_SEND);
            i3.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wtophetSmitten));
            // The shared text carries a store link built from this app's package name.
            i3.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.vsxcwvServed) + "\n https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
            i3.setType("text/plain");
            i = Intent.createChooser(i3, getResources().getString(R.string.lroaretGafeh));
        } else if (id == R.id.menu_store) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Store");
            settings.openLink(activityContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Home menu", "Click", "Video");
            settings.openLink(activityContext, "vid");
            return true;
        } else {
            return true;
        }

        startActivity(i);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bookGrid != null) {
            // Stops a pending scroll from running while the activity is not in front.
            if (scrollRunnable != null) bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to PermissionHelper, which reports back through onPermissionsGranted or
        // onPermissionsDenied.
        PermissionHelper.handleResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (settings.shouldClose(this)) {
            finish();
        }

        // For example, fontSize 3 gives "1.3f"; Float.parseFloat accepts the trailing f and yields
        // 1.3.
        String fontResult = "1." + fontSize + "f";

        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontResult));

        if (extraData != null && !extraData.equals("")) {
            Intent i = null;
            ArrayList<String> vData;
            // Any value not listed leaves i null, so nothing is launched and extraData is kept.
            switch (extraData) {
                case "Random":
                    i = new Intent(activityContext, VerseShareActivity.class);
                    break;
                case "Notes":
                    i = new Intent(activityContext, NotesActivity.class);
                    break;
                case "Favorites":
                    i = new Intent(activityContext, FavoritesActivity.class);
                    break;
                case "Settings":
                    i = new Intent(activityContext, SettingsActivity.class);
                    break;
                case "Daily":
                    i = new Intent(activityContext, VerseShareActivity.class);
                    vData = settings.loadStringList(activityContext, "dailyVerse");
                    // With an empty stored list, VerseShareActivity still opens, only without
                    // verse extras.
                    if (vData.size() > 0) {
                        int chapQuant = Integer.parseInt(vData.get(0));
                        String verText = vData.get(1);
                        int bookID = Integer.parseInt(vData.get(2));
                        String bookName = vData.get(3);
                        int verID = Integer.parseInt(vData.get(4));
                        int chapID = Integer.parseInt(vData.get(5));
                        int imgBG = Integer.parseInt(vData.get(7));

                        i.putExtra("ChapQuant",chapQuant);
                        i.putExtra("v_text",verText);
                        i.putExtra("b_name",bookName);
                        i.putExtra("v_number",verID);
                        i.putExtra("c_number",chapID);
                        i.putExtra("b_id",bookID);
                        i.putExtra("imgBg", imgBG);

                        i.putExtra("rwqsvDown","Daily");
                    }
                    break;
                case "Remember":
                    i = new Intent(activityContext, ChapterActivity.class);
                    // Reads the remembered verse from its own list, using positions 0, 2, 3, 4 and
                    // 5.
                    vData = settings.loadStringList(activityContext, "rememberVerse");
                    if (vData.size() > 0) {
                        int chapQuant = Integer.parseInt(vData.get(0));
                        int bookID = Integer.parseInt(vData.get(2));
                        String bookName = vData.get(3);
                        int verID = Integer.parseInt(vData.get(5));
                        int chapID = Integer.parseInt(vData.get(4));

                        i.putExtra("Book", bookID);
                        i.putExtra("Chap", verID);
                        i.putExtra("Ver", chapID);
                        i.putExtra("ChapQuant", chapQuant);
                        i.putExtra("BookName", bookName);
                        i.putExtra("Daily", 0);

                        i.putExtra("rwqsvDown","Remember");
                    }
                    break;
            }
            if (i != null) {
                // Clearing the field and the stored value before launching keeps a later onResume
                // from opening the same screen again.
                extraData = null;

                prefs.edit()
                        .putString("ExtraData", "")
                        .apply();

                // Starting with FLAG_ACTIVITY_NEW_TASK lets the target open in a task of its own
                // when its affinity differs.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same close check as in onResume, so the activity can end from either entry point.
        if (settings.shouldClose(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Falls back to the first tab's URI if selectTab has not set one yet.
        if (currentUri == null) {
            currentUri = VerilBecause.getInstance().booksUri;
        }

        // Null projection, selection and sort order query every column and row the URI returns, in
        // the provider's order.
        return new CursorLoader(
                host,
                currentUri,
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // jesli cursor jest zamkniety to pomijam
        if (data == null || data.isClosed()) {
            return;
        }

        // The adapter gets the loader's cursor here; the loader still owns it.
        bookAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // jedynie jesli mamy datasource
        if (bookAdapter != null) {
            // The cursor the adapter gave up is closed here once the loader resets.
            Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    private PermissionDialog createPermissionDialog(int requestCode, String permission) {
        // Builds the rationale dialog that PermissionHelper shows before asking, themed like the
        // exit dialog.
        return new PermissionDialog.Builder(this, requestCode, permission)
                .setRationale(activityContext.getString(R.string.lpmyecCspmn))
                .setPositiveText(activityContext.getString(R.string.yneithHosts))
                .setNegativeText(activityContext.getString(R.string.vtzysgTnixa))
                .setTheme(R.style.xherdmenWithh)
                .build();
    }

    /**
     * Results are ignored; the screen works the same whether notifications are granted or denied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {}

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {}

    /**
     * Replaces the default back action with an exit dialog; each press builds a fresh dialog and
     * overwrites exitDialog.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, R.style.xherdmenWithh);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.blessed_wicke, null);

        Button yesButton =  dialogView.findViewById(R.id.yes);
        Button moreButton =  dialogView.findViewById(R.id.more);
        Button noButton =  dialogView.findViewById(R.id.no);
        ImageView closeBtn =  dialogView.findViewById(R.id.ieztGeneal);

        exitDialog.setContentView(dialogView);

        // The dialog is shown only while the activity is not finishing, to avoid showing over a
        // window that is going away.
        if (host != null && !host.isFinishing()) {
            exitDialog.show();
        }

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes marks the app inactive through settings and finishAffinity closes every
                // activity in this task.
                exitDialog.dismiss();
                exitDialog.cancel();
                settings.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // More opens the store page from the resource link, then exits the same way as
                // Yes.
                exitDialog.dismiss();
                exitDialog.cancel();
                eventLogger.logEvent(activityContext, "Exit menu", "Button", "More");
                Intent i= new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.ekissedHiwz)));
                startActivity(i);
                settings.setActive(getApplicationContext(), false);
                finishAffinity();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No and the close icon only hide the dialog; the activity stays open.
                exitDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Restyles the tabs, sets currentUri and schedules a scroll toward lastBook; any unknown label
     * falls to the first tab. With visibleThreshold 10 and lastBook 15: the second tab scrolls to
     * 0 because 15 is above 10, the third tab to 15 − 10 = 5, and the first tab to 15.
     */
    public void selectTab(String tabLabel, GridView grid) {
        int scrollTo = 0;
        switch (tabLabel) {
            case "tshadoSwept":
                tabTwo.setBackgroundResource(R.drawable.messeng_daugh);
                tabThree.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);
                // A colour int of -1 is opaque white; the selected tab gets the resource colour.
                tabOne.setTextColor(-1);
                tabThree.setTextColor(-1);
                tabTwo.setTextColor(getResources().getColor(R.color.athpqAbiram));
                currentUri = VerilBecause.getInstance().booksOldUri;
                scrollTo = lastBook;
                if (scrollTo > visibleThreshold) {
                    scrollTo = 0;
                }
                break;
            case "rserviMsd":
                tabThree.setBackgroundResource(R.drawable.messeng_daugh);
                tabOne.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);
                tabOne.setTextColor(-1);
                tabThree.setTextColor(getResources().getColor(R.color.athpqAbiram));
                tabTwo.setTextColor(-1);
                currentUri = VerilBecause.getInstance().booksNewUri;
                // Only books from the threshold onward belong to this tab, so lastBook is shifted
                // down by it; below the threshold the scroll target is 0.
                if (lastBook >= visibleThreshold) {
                    scrollTo = lastBook - visibleThreshold;
                } else {
                    scrollTo = 0;
                    smoothScrollTo(grid, scrollTo);
                    return;
                }
                break;
            default:
                tabOne.setBackgroundResource(R.drawable.messeng_daugh);
                tabThree.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);
                tabOne.setTextColor(getResources().getColor(R.color.athpqAbiram));
                tabThree.setTextColor(-1);
                tabTwo.setTextColor(-1);
                currentUri = VerilBecause.getInstance().booksUri;
                scrollTo = lastBook;
                break;
        }

        smoothScrollTo(grid, scrollTo);
    }

    /**
     * Scrolling is posted 500 ms later so the loader's cursor has a chance to fill the grid first.
     * For position 5: selection goes to 4, then a smooth scroll over 120 ms brings 3 to the top.
     * Position 0 does nothing.
     */
    public void smoothScrollTo(GridView grid, int position) {
        if (grid != null) {

            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    int pos = position;
                    if (pos > 0) {
                        pos = pos - 1;
                        grid.setSelection(pos);
                        grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };

            grid.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Compares by reference against VerilBecause's URIs and fires the matching tab's click, so a
     * swipe takes the same path as a tap. "next" cycles one, two, three, one; "prev" goes the
     * other way; any other direction does nothing.
     */
    public void swipeTab(String direction) {
        switch (direction) {
            case "next":
                if (currentUri == VerilBecause.getInstance().booksUri) {
                    tabTwo.performClick();
                } else if (currentUri == VerilBecause.getInstance().booksOldUri) {
                    tabThree.performClick();
                } else if (currentUri == VerilBecause.getInstance().booksNewUri) {
                    tabOne.performClick();
                }
            break;
            case "prev":
                if (currentUri == VerilBecause.getInstance().booksUri) {
                    tabThree.performClick();
                } else if (currentUri == VerilBecause.getInstance().booksOldUri) {
                    tabOne.performClick();
                } else if (currentUri == VerilBecause.getInstance().booksNewUri) {
                    tabTwo.performClick();
                }
            break;
        }
    }
}
