/*
 * Shows the chapters of one book as a grid of numbered cells and opens the chosen one in
 * ChapterActivity. onCreate reads the book from the launching intent's extras, starts a
 * CursorLoader on VerilBecause's chapsUri and builds a ChapterAdapter whose cells highlight the
 * chapter last stored for that book. onLoadFinished feeds the cursor into that adapter and records
 * the row count, which each click passes on as the chapter count. Depending on stored run
 * counters, onCreate may also show a rate dialog or add a shortcut, and a tap on the title starts
 * AdManager, which onStop and onDestroy stop again. The options menu opens other screens, shares,
 * and toggles and persists night mode; onRestart swaps this instance for a fresh one built from
 * the same intent.
 */
package jewish.bible.in.english.offline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapters.ChapterAdapter;
import helpers.AdManager;
import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.ohkfcjpbw.VerilBecause;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;
import jewish.bible.in.english.offline.splash.VerseShareActivity;

/**
 * Also serves as the callback for loader id 112, so load results and resets come back to this
 * activity.
 */
public class ChaptersActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Kept so the night-mode menu item can call recreate on this activity after checking that it
     * is not finishing.
     */
    private AppCompatActivity
            activity;
    private GridView
            gridView;

    private ChapterAdapter
            chapterAdapter;
    /**
     * selectedTextView is the cell last tapped. titleView is the custom action bar title, and it
     * stays null when there are no extras or no action bar.
     */
    private TextView
            selectedTextView,
            titleView;

    /**
     * Set on the first title tap and never reset, so every later onStop, and then onDestroy, calls
     * AdManager.INSTANCE.stop.
     */
    private boolean
            adShown;

    /**
     * Filled from extras. Bundle.getInt yields 0 for absent keys, so a missing "Daily" reads as 0
     * and keeps this screen open after a click. chapterCount stays null until the first load
     * finishes.
     */
    private Integer
            daily,
            bookId,
            chapterCount;
    /**
     * origin is the "rwqsvDown" extra, compared against "Remember" and "Main". lastChapter is the
     * stored chapter text for this book, and it stays null when there are no extras.
     */
    private String
            origin,
            lastChapter,
            bookName;
    /**
     * fontSize feeds the scale built in onResume. themeMode 2 marks the night setting, and the
     * menu toggle only ever writes 1 or 2.
     */
    private int
            fontSize;
    private int
            themeMode;

    /**
     * Holds the rate dialog so onDestroy can dismiss it.
     */
    private Dialog
            dialog;

    /**
     * Maps the cursor column "capitulo" onto the cell TextView. The two arrays are paired by
     * index, so they must stay the same length.
     */
    String[]
            cursorColumns = new String[]{"capitulo"};
    int[]
            viewIds = new int[]{R.id.qbindiVhr};

    /**
     * Holder of the most recently bound cell; every getView overwrites it and onDestroy clears it.
     */
    private ChapterAdapter.ViewHolder
            viewHolder;



    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Projection, selection and selection arguments are all null. The book id reaches the
        // query only through the sortOrder argument.
        return new CursorLoader(this,
                VerilBecause.getInstance().chapsUri,
                null,
                null,
                null,
                String.valueOf(bookId));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor data) {
        // A missing or already closed cursor is ignored, so the adapter and chapterCount keep
        // their previous values.
        if (data == null || data.isClosed()) {
            return;
        }
        chapterAdapter.swapCursor(data);
        // The row count is taken as the number of chapters and sent as "ChapQuant" when a chapter
        // is opened.
        chapterCount = data.getCount();

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> arg0) {
        if(chapterAdapter != null) {
            // swapCursor hands back the cursor the adapter held until now, which is closed here
            // because nothing in this activity refers to it any longer.
            Cursor oldCursor = chapterAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }



    @Override
    public void onBackPressed() {
        // super finishes this screen first. Only for the "Remember" origin is MainActivity then
        // started, with "Remember" passed back under the same extra key.
        super.onBackPressed();
        if (origin != null && origin.equals("Remember")) {
            Intent original = new Intent(this, MainActivity.class);
            original.putExtra("rwqsvDown", "Remember");
            startActivity(original);
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.offerin_eouf);

        activity = this;

        settings.applyWindowStyle(activityContext, getWindow());

        BreadOxp.backPressCount = 0;
        ActionBar actionBar = getSupportActionBar();

        if(eventLogger != null) {
            eventLogger.logScreen(this, "Chapters");
        }

        // get the extras you sent
        Bundle extras = getIntent().getExtras();
        // Without extras the whole block is skipped: no loader, adapter, grid or title is set up.
        // The later checks on titleView and lastChapter then keep the rest of onCreate away from
        // those null fields.
        if (extras != null) {
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            origin = extras.getString("rwqsvDown");
            // forceLoad triggers the query right away, and its cursor is delivered to
            // onLoadFinished.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            lastChapter = settings.getLastChapter(activityContext, bookName);

            themeMode = prefs.getInt("modType", 1);
            // The default font size comes from a string resource that must parse as an int;
            // otherwise parseInt throws.
            fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
            int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);
            if(origin != null && origin.equals("Main") && settings.isMainFlagSet(activityContext)) {
                settings.setMainFlag(activityContext, false);
            }
            // Nothing happens before the second run. With numRun 4 and rateMeCall 0 the rate
            // dialog shows. With numRun 5, or after a rating call, the shortcut is added instead,
            // but only when the stored version differs from the current one and adding is allowed.
            if(numRun >= 2) {
                if ((numRun % 2 == 0) && rateMeCall == 0) {
                    dialog = settings.showRateDialog(activityContext, "dial");
                } else {
                    if ((shortcutInstalled != settings.getShortcutVersion(activityContext)) &&
                            settings.canAddShortcut(activityContext)) {
                        settings.addShortcut(activityContext);
                    }
                }
            }

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // The inflated view takes the place of the default title, which the line above
                // hides, and shows the book name.
                final LayoutInflater inflater = LayoutInflater.from(this);
                final View customView = inflater.inflate(R.layout.jhqep_cmxb,
                        null);

                titleView = customView
                        .findViewById(R.id.pkznCdqoa);
                actionBar.setCustomView(customView);
                actionBar.setDisplayShowCustomEnabled(true);
                if(titleView != null) {
                    titleView.setText(bookName);
                }
            }

            gridView = findViewById(R.id.vforsoBethuel);

            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            // Create the adapter
            chapterAdapter = new ChapterAdapter(this,
                    R.layout.assemb_mydc,
                    null,
                    cursorColumns,
                    viewIds,
                    2) {
                // Every cell is restyled on each bind, because recycled views keep the previous
                // cell's background. The cell matching lastChapter is marked checked and
                // highlighted, and all others get the plain style.
                @Override
                public View getView(int position,
                                    View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    viewHolder = (ViewHolder) view.getTag();
                    if(viewHolder != null) {
                        TextView textView = viewHolder.textView;
                        // This is a text comparison: cell "3" matches a stored "3", but a stored
                        // "03" would match nothing.
                        if (textView.getText().toString().equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            textView.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.delica_chariot));
                            textView.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            textView.setBackground(ContextCompat.getDrawable(activityContext, R.drawable.halle_withou));
                            textView.setTextColor(getResources().getColor(R.color.lmasonsLapse));
                        }
                    }
                    return view;
                }
            };
            // specify the adapter
            gridView.setAdapter(chapterAdapter);

            // Set a listener for the item click
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> gridView,
                                        View view, int position, long id) {
                    //get the TextView from the view from the item clicked
                    selectedTextView = view.findViewById(R.id.qbindiVhr);

                    // The cell text is the chapter number; non-numeric text would throw
                    // NumberFormatException here.
                    Integer selectedChap = Integer.valueOf(selectedTextView.getText().toString());

                    view.setSelected(true);

                    //set the backgrounds and texts colors
                    selectedTextView.setBackgroundResource(R.drawable.touche_levite);
                    selectedTextView.setTextColor(getResources().getColor(android.R.color.white));

                    // Saved with apply, so the write happens asynchronously. The key is "last"
                    // plus the book name: book "Ruth" with chapter 2 stores "lastRuth" = "2".
                    SharedPreferences.Editor prefs_last = prefs.edit();
                    prefs_last.putString("last" + bookName,
                            String.valueOf(selectedChap));
                    prefs_last.apply();

                    Intent intent = new Intent(ChaptersActivity.this,
                            ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", selectedChap);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("rwqsvDown", "Chap");

                    // From a daily entry this screen finishes before the chapter opens, so Back
                    // from the chapter does not return here.
                    if(daily != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
            });
        }

        if(titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts AdManager for the current book. The flag below is what lets onStop
                    // and onDestroy stop it.
                    AdManager.INSTANCE.start(activityContext,
                            bookId);
                    adShown = true;
                }
            });
        }

        // Scroll to the last visited chapter
        if(lastChapter != null) {
            // post runs the selection after the grid has been laid out, so the scroll is applied
            // to a grid that is ready for it.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Chapter n sits at adapter position n - 1. A non-numeric value throws here.
                    gridView.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });

        }

    }

    // Inflates the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers are shown between menu groups. The lookups below assume that this menu resource
        // defines each of those item ids.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.daughte_guvrw, menu);

        MenuItem night = menu.findItem(R.id.menu_night);
        MenuItem home = menu.findItem(R.id.menu_home);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        // Home is always shown. Store and video are hidden unless their features are enabled.
        home.setVisible(true);

        if(!settings.isFeatureEnabled(activityContext, "str")) {
            store.setVisible(false);
        }

        if(!settings.isFeatureEnabled(activityContext, "vid")) {
            video.setVisible(false);
        }

        // In night mode the night item gets the alternative title string.
        if(themeMode == 2) {
            night.setTitle(getResources().getString(R.string.bsizBroke));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter's cursor and the grid's adapter are released before any stored holder is
        // dropped. The ad is stopped only if it was ever started.
        super.onDestroy();
        if(chapterAdapter != null) {
            chapterAdapter.swapCursor(null);
        }
        if(gridView != null) {
            gridView.setAdapter(null);
        }
        if(viewHolder  != null) {
            viewHolder = null;
        }
        if(adShown) {
            AdManager.INSTANCE.stop();
        }
        if(dialog != null) {
            // The dialog is both dismissed and cancelled if it was ever created, whether or not it
            // is still showing.
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Cases that set intent break out to the shared startActivity call at the end. Cases that
        // act on their own return true directly.
        Intent intent = null;
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.menu_home:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Home");
                }
                intent = new Intent(this, MainActivity.class);
                break;
            case R.id.menu_fav:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Favorites");
                }
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.menu_notes:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Notes");
                }
                intent = new Intent(this, NotesActivity.class);
                break;
            case R.id.menu_high:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Marked");
                }
                intent = new Intent(this, HighlightsActivity.class);
                break;
            case R.id.menu_daily:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Daily");
                }
                ArrayList<String> confValues = settings.loadStringList(activityContext, "dailyVerse");
                // A non-empty list must hold at least eight entries, because index 7 is read;
                // index 6 is not used. An empty list makes the item do nothing.
                if(confValues.size() > 0) {
                    int book = Integer.parseInt(confValues.get(0));
                    String name = confValues.get(1);
                    int chapNum = Integer.parseInt(confValues.get(2));
                    String text = confValues.get(3);
                    String bookColumnToRead = confValues.get(4);
                    int vNum = Integer.parseInt(confValues.get(5));
                    int positionInSpecificCategory = Integer.parseInt(confValues.get(7));
                    settings.shareVerseImage(activityContext, "Chap",
                            book, name, text, bookColumnToRead, vNum, chapNum, positionInSpecificCategory);
                }
                return true;
            case R.id.menu_random:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Random");
                }
                intent = new Intent(this, VerseShareActivity.class);
                intent.putExtra("rwqsvDown", "Random");
                break;
            case R.id.menu_night:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Night");
                }

                // The toggle maps 2 to 1 and 1 to 2, and any other stored value to 1. For example,
                // a stored 0 switches to light mode.
                if (themeMode == 2) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = 1;
                } else if (themeMode == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    themeMode = 2;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    themeMode = 1;
                }
                // The mode is saved before recreate, so the new instance reads it back from
                // "modType" in onCreate.
                prefs.edit().putInt("modType", themeMode).apply();

                if(activity != null && !activity.isFinishing()) {
                    activity.recreate();
                }
                return true;
            case R.id.menu_rateus:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Rate Us");
                }
                settings.openRatePage(activityContext);
                return true;
            case R.id.menu_more:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "More apps");
                }
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(R.string.ekissedHiwz)));
                break;
            case R.id.menu_feedback:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Feedback");
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{getResources().getString(R.string.owhcikZmb)});
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.esalvatiFirepan)
                                + ": " + getPackageName());
                intent.setType("message/rfc822");
                intent = Intent.createChooser(intent, getResources()
                        .getString(R.string.fvgpisRtkfa));
                break;
            case R.id.menu_settings:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.menu_ads:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Remove ads");
                }
                // When either of these two string resources is empty, the item does nothing and
                // SubscriptionActivity is not opened.
                if(activityContext.getResources().getString(R.string.pwvsecWcr).equals("") ||
                        activityContext.getResources().getString(R.string.ysmalleEfyn).equals("")) {
                    return true;
                }
                intent = new Intent(this, SubscriptionActivity.class);
                break;
            case R.id.menu_share:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Share app");
                }
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(R.string.wtophetSmitten));
                intent.putExtra(Intent.EXTRA_TEXT,
                        getResources().getString(R.string.vsxcwvServed)
                        + "\n https://play.google.com/store/apps/details?id=" +
                        getApplicationContext().getPackageName());
                intent.setType("text/plain");
                intent = Intent.createChooser(intent, getResources()
                        .getString(R.string.lroaretGafeh));
                break;
            case R.id.menu_store:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Store");
                }
                settings.openLink(activityContext, "str");
                return true;
            case R.id.menu_video:
                if(eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter menu", "Click",
                            "Video");
                }
                settings.openLink(activityContext, "vid");
                return true;
            // The up arrow behaves like Back, which includes the "Remember" redirect, and then the
            // event is also passed to super.
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
        // Reached only by cases that set intent and broke out of the switch.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Returning to this screen replaces it with a fresh instance built from the same extras.
        // The new instance re-reads the last chapter, theme and font size, so a chapter chosen
        // meanwhile is highlighted.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds a scale such as "1.2f" from the stored font size
        String fontSizeRatio = "1." + fontSize + "f";

        // The stored value is placed after "1.", so the scale does not grow evenly: 2 gives 1.2,
        // 15 gives 1.15, and both 1 and 10 give 1.1. Float.parseFloat accepts the trailing "f",
        // but a negative size would make the string unparseable.
        settings.applyFontScale(this,
                getResources().getConfiguration(),
                Float.parseFloat(fontSizeRatio));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // adShown stays true after this, so each stop and the final destroy all call stop again.
        if(adShown) {
            AdManager.INSTANCE.stop();
        }
    }

}
