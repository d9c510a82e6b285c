/*
 * Shows the user's verse notes as a scrolling list backed by a content-provider cursor, with
 * per-verse actions for highlight colors, favorites, note editing, copying and sharing. onCreate
 * builds the screen and starts loader 112. The loader's cursor arrives in onLoadFinished and is
 * bound row by row by the anonymous VerseAdapter's getView, and the mark and favorite actions
 * restart that same loader so the list redraws. A long press on a row opens a context menu handled
 * in onContextItemSelected. Marking an unmarked verse stores the verse details in shared
 * preferences through showColorPickerSheet, and onBottomMenuClick reads them back when a sheet
 * button is tapped.
 */
package jewish.bible.in.english.offline.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.ohkfcjpbw.VerilBecause;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;

import adapters.VerseAdapter;
import dialogs.NoteDialogHelper;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

/**
 * Acts as its own loader callback, so the loader id 112 used in onCreate, onBottomMenuClick,
 * onContextItemSelected and onNewIntent must stay the same everywhere. If one of those calls used
 * a different id, it would start a second query whose results still land in the same
 * onLoadFinished.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Cursor columns bound by the adapter, paired by index with toViewIds. For example, column
     * "texto" at index 0 fills view R.id.icongregLamenta at index 0. Both arrays must keep the
     * same length and order.
     */
    String[] fromColumns = {"texto", "numero", "capitulo", "notas", "date"};
    /**
     * Target view ids for fromColumns. The entry at each index receives the value of the column at
     * the same index.
     */
    int[] toViewIds = {R.id.icongregLamenta, R.id.vterebinAgains, R.id.ofeareVision, R.id.othirtyKnowet, R.id.rsackcloAhnp};
    private VerseAdapter verseAdapter;
    /**
     * List position to scroll to after the list is built, taken from the "Ver" extra. It stays 0
     * when no extra is given, and 0 means no scroll is done.
     */
    private int initialPosition;
    private ListView listView;
    /**
     * Most recent cursor taken from the adapter. getView and onContextItemSelected reassign it,
     * and onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Background color of a row with no mark. onCreateContextMenu compares a row's background with
     * it to decide whether the row is marked.
     */
    private int highlightColor;
    /**
     * Holder of the row that getView bound last. onDestroy clears it.
     */
    private VerseAdapter.RowHolder viewHolder;
    private AppCompatActivity activity;
    private int fontSize;
    private ViewGroup rootView;
    /**
     * Full-screen overlay with a spinner, added over the content while the first query runs.
     * onLoadFinished hides it.
     */
    private RelativeLayout loadingLayout;
    /**
     * Set to true whenever the note dialog is opened from this screen. onDestroy then calls
     * NoteDialogHelper.instance.reset().
     */
    private boolean notesChanged;
    /**
     * Last delayed message posted by onNewIntent. It is kept so that onPause and onDestroy can
     * remove it before it runs.
     */
    private Runnable pendingToast;
    /**
     * Posts delayed messages. It is a static nested subclass that holds only a weak reference, so
     * a queued message does not keep a strong path from the handler class to this activity.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private TextView titleView;
    /**
     * The color-picker sheet currently shown, or null. It is created in showColorPickerSheet and
     * is dismissed and cleared in onBottomMenuClick, onPause and onDestroy.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * A static class has no hidden reference to the enclosing activity. The activity is reachable
     * only through activityRef.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<NotesActivity> activityRef;

        public WeakHandler(NotesActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    /**
     * Click handler for the buttons of the color-picker sheet, told apart by view id. It works
     * only after showColorPickerSheet has stored the selected verse in prefs. Without that, the
     * defaults apply: id "1", position 0 and the default highlight color.
     */
    public void onBottomMenuClick(View v) {
        // The sheet is closed before the action runs, so each tap acts once and the sheet never
        // stays open over the result.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Reads back the verse that showColorPickerSheet saved. "ver_id_color" holds the verse row
        // id, not a color. "ver_prior_color" holds the row's background before marking and falls
        // back to highlightColor.
        String idColor = prefs.getString("ver_id_color", "1");
        String selectedBibleTXT = prefs.getString("vterebinAgainsber", "1");
        String verseText = prefs.getString("ver_text", "");
        String nombreLibro = prefs.getString("ver_nombre_libro", "");
        int positionColor = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", highlightColor);
        int capitulo = prefs.getInt("ver_capitulo", 0);
        int idLibro = prefs.getInt("ver_id_libro", 0);
        // The list row at the saved position. It is animated between the old and the new color.
        View view_color = settings.getViewByPosition(positionColor, listView);
        String oText = settings.buildShareText(activityContext, "Other", nombreLibro, String.valueOf(capitulo), selectedBibleTXT, verseText);

        int id = v.getId();
        // Each color button follows the same pattern. When setVerseMark returns true, the row
        // animates from priorColor to the new color over 300 ms and a message is shown. When it
        // returns false, the row animates from the new color back to priorColor.
        if (id == R.id.blue) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("teverPerfect"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "teverPerfect"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "teverPerfect"), priorColor, 300, 0);
        } else if (id == R.id.green) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("sweanedUspae"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "sweanedUspae"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "sweanedUspae"), priorColor, 300, 0);
        } else if (id == R.id.yellow) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("btcoyqObeis"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "btcoyqObeis"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "btcoyqObeis"), priorColor, 300, 0);
        } else if (id == R.id.orange) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("kafflictPlenteo"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "kafflictPlenteo"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "kafflictPlenteo"), priorColor, 300, 0);
        } else if (id == R.id.gray) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("ubraceleTimes"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "ubraceleTimes"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "ubraceleTimes"), priorColor, 300, 0);
        } else if (id == R.id.pink) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("wnatioFlutt"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "wnatioFlutt"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "wnatioFlutt"), priorColor, 300, 0);
        } else if (id == R.id.skyblue) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("qdisguiDigget"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "qdisguiDigget"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "qdisguiDigget"), priorColor, 300, 0);
        } else if (id == R.id.violet) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("cneitheServant"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "cneitheServant"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "cneitheServant"), priorColor, 300, 0);
        } else if (id == R.id.marineblue) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("cjudgesWhat"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "cjudgesWhat"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "cjudgesWhat"), priorColor, 300, 0);
        } else if (id == R.id.brown) {
            if (adController.setVerseMark(idColor, settings.getColorIndex("genemiHumble"))) {
                settings.animateHighlight(activityContext, view_color, priorColor, settings.resolveColor(activityContext, "genemiHumble"), 300, 0);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xkeepersHandmai)), "SHORT", 3);
            } else
                settings.animateHighlight(activityContext, view_color, settings.resolveColor(activityContext, "genemiHumble"), priorColor, 300, 0);
        } else if (id == R.id.rchargRemaine) {
            // Toggles the favorite flag of the saved verse. The boolean result chooses between the
            // two messages.
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Bottom menu", "Favorites");
            }
            boolean added = adController.toggleVerseFlag(idColor);
            if (added)
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.ispottedQwx)), "SHORT", 1);
            else
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.zwagonsHereb)), "SHORT", 1);
        } else if (id == R.id.mgreateNotan) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Bottom menu", "Notes");
            }
            // Opens the note editor for the saved verse id with mode 2. notesChanged is set so
            // that onDestroy resets the helper.
            NoteDialogHelper.instance.show(activityContext, Integer.parseInt(idColor), 2);
            notesChanged = true;
        } else if (id == R.id.wznfWjyau) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Copy");
            }
            // Copies only the verse text. Nothing happens when the clipboard service is
            // unavailable.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
            }
        } else if (id == R.id.trabshaBhndz) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share");
            }
            // Sends the plain-text share string built above through the system chooser.
            Intent sendIntent2 = new Intent();
            sendIntent2.setAction(Intent.ACTION_SEND);
            sendIntent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.kindeedJpmrc));
            sendIntent2.putExtra(Intent.EXTRA_TEXT, oText);
            sendIntent2.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent2, getResources().getString(R.string.kstatuteOafup)));
        } else if (id == R.id.rrequestTell) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share as img");
            }
            // The chapter count comes from the book id, and the image style comes from settings.
            settings.shareVerseImage(activityContext, "Verse", adController.getChapterCount(idLibro), verseText, nombreLibro, selectedBibleTXT, capitulo, idLibro, settings.getShareImageStyle(activityContext));
        }
        // Leaves the tapped sheet button shown as selected.
        v.setSelected(true);

        // Reloads the notes so that getView redraws every row with its new mark or favorite state.
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Queries the provider URI held by VerilBecause with no projection, selection or sort. The
     * cursor therefore carries every column the provider returns, including "mark", "bis" and
     * "libro", which getView reads.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        Uri myUri = VerilBecause.getInstance().notsUri;
        return new CursorLoader(activityContext, myUri, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs the context-menu action for the long-pressed row. The row's displayed texts are read
     * from its holder, and mark and book id are read from the cursor. Menu items this method does
     * not know go to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        cursor = verseAdapter.getCursor();
        // The header TextView added in onCreate takes list position 0, so cursor rows are offset
        // by one. For example, a long press on list position 3 reads cursor row 2.
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() != 0 && cursor != null) {
            LinearLayout rowId = (LinearLayout) info.targetView;
            VerseAdapter.RowHolder holder = (VerseAdapter.RowHolder) rowId.getTag();
            TextView tv_capitulo = holder.chapterText;
            TextView tv_verse = holder.verseText;
            TextView tv_note = holder.noteText;
            TextView tv_comment = holder.commentText;
            TextView tv_verseNumber = holder.verseNumberText;
            TextView tv_nombre_libro = holder.bookNameText;
            // The adapter's row id for this verse. It is passed as a string to the favorite, mark
            // and note calls.
            String id = String.valueOf(info.id);
            String tv_capituloo = String.valueOf(tv_capitulo.getText());
            // getView shows the verse number as "12:", so the colon is removed here to get back
            // "12", which Integer.parseInt can read later.
            String tv_verse_numberr = String.valueOf(tv_verseNumber.getText()).replace(":", "");
            String tv_verses = String.valueOf(tv_verse.getText());
            String tv_nombre_libroo = String.valueOf(tv_nombre_libro.getText());
            String tv_notes = String.valueOf(tv_note.getText());
            String tv_comments = String.valueOf(tv_comment.getText());
            // Builds three share strings for Facebook, WhatsApp and other targets. Each branch
            // picks the one it needs.
            String fbText = settings.buildShareText(activityContext, "FB", tv_nombre_libroo, tv_verse_numberr, tv_capituloo, tv_verses);
            String oText = settings.buildShareText(activityContext, "Other", tv_nombre_libroo, tv_verse_numberr, tv_capituloo, tv_verses);
            String waText = settings.buildShareText(activityContext, "WA", tv_nombre_libroo, tv_verse_numberr, tv_capituloo, tv_verses);

            int itemId = item.getItemId();
            if (itemId == R.id.share) {
                Intent sendIntent2 = new Intent();
                sendIntent2.setAction(Intent.ACTION_SEND);
                sendIntent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.kindeedJpmrc));
                sendIntent2.putExtra(Intent.EXTRA_TEXT, oText);
                sendIntent2.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent2, getResources().getString(R.string.kstatuteOafup)));
            } else if (itemId == R.id.whats) {
                // Sends only when WhatsApp is detected. If no activity handles the targeted
                // intent, the exception is caught and nothing is shown.
                boolean isApp = settings.isWhatsAppInstalled(activityContext);
                if (isApp) {
                    try {
                        if (eventLogger != null) {
                            eventLogger.logEvent(activityContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, waText);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            } else if (itemId == R.id.face) {
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Menu", "Facebook");
                }
                // Shares a link to this app's store page, with a referrer carrying the package
                // name, and the verse text as the quote.
                ShareLinkContent content = new ShareLinkContent.Builder().setQuote(fbText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                new ShareDialog(this).show(content);
            } else if (itemId == R.id.note) {
                // Opens the note editor for the row id with mode 2. The list is not reloaded here.
                NoteDialogHelper.instance.show(activityContext, Integer.parseInt(id), 2);
                notesChanged = true;
            } else if (itemId == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), oText);
                    clipboard.setPrimaryClip(clip);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                }
            } else if (itemId == R.id.copycom) {
                // The visible note text is copied only when the row has some.
                if (!tv_notes.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), tv_notes);
                        clipboard.setPrimaryClip(clip);
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                    }
                }
            } else if (itemId == 7777) {
                // Item 7777 is added at runtime by onCreateContextMenu when the row has comment
                // text. It copies that comment text.
                ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard2 != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), tv_comments);
                    clipboard2.setPrimaryClip(clip);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                }
            } else if (itemId == R.id.fav) {
                // Toggles the favorite flag, reports which way it went, then reloads the list.
                boolean added = adController.toggleVerseFlag(id);
                if (added)
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.ispottedQwx)), "SHORT", 1);
                else
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.zwagonsHereb)), "SHORT", 1);
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
            } else if (itemId == R.id.mark) {
                // Reads the row's current background color. It works because getView sets
                // backgrounds with setBackgroundColor, which gives the row a ColorDrawable.
                int idColor = ((ColorDrawable) rowId.getBackground()).getColor();
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int idLibro = Integer.parseInt(libro);

                // A mark value of "0" means the verse is unmarked, so the color sheet opens. Any
                // other value clears the mark, animates the row back to highlightColor and
                // confirms.
                if (mark.equals("0"))
                    showColorPickerSheet(id, position, idColor, tv_capituloo, tv_verses, tv_nombre_libroo, Integer.parseInt(tv_verse_numberr), idLibro);
                else {
                    adController.setVerseMark(id, 0);
                    settings.animateHighlight(activityContext, rowId, idColor, highlightColor, 300, 0);
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xephrainSuppli)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
            } else if (itemId == R.id.share_as_img) {
                if (eventLogger != null) {
                    eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share with img");
                }
                // The book id column is parsed to look up the chapter count and to build the
                // image.
                String libroId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int idLibroo = Integer.parseInt(libroId);
                settings.shareVerseImage(activityContext, "Verse", adController.getChapterCount(idLibroo), tv_verses, tv_nombre_libroo, tv_capituloo, Integer.parseInt(tv_verse_numberr), idLibroo, settings.getShareImageStyle(activityContext));
            } else {
                // Unknown items fall back to super. Every handled item returns true below.
                return super.onContextItemSelected(item);
            }
            return true;
        }

        // Reached when the cursor has no rows.
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the action bar, the loading overlay, the header and the adapter, and starts the
     * loader. The adapter is set only after the header has been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.gcj_vanity);
        activity = this;
        settings.applyWindowStyle(activityContext, this.getWindow());
        ActionBar aa = getSupportActionBar();
        // Replaces the default title with a custom view whose text is set further down.
        if (aa != null) {
            aa.setDisplayHomeAsUpEnabled(true);
            aa.setDisplayShowHomeEnabled(true);
            aa.setDisplayShowTitleEnabled(false);
            View v = LayoutInflater.from(this).inflate(R.layout.jhqep_cmxb, null);
            titleView = v.findViewById(R.id.pkznCdqoa);
            aa.setCustomView(v);
            aa.setDisplayShowCustomEnabled(true);
        }
        BreadOxp.backPressCount = 0;
        if (eventLogger != null) {
            eventLogger.logScreen(this, "Notes");
        }
        titleView.setText(getResources().getString(R.string.bghdxpFifteen));

        // Font size preference. When it is unset, the integer in the string resource is used.
        // onResume turns it into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        // Stores the text label that getView passes to decodeText for each verse.
        BreadOxp.currentLabel = prefs.getString("zfatnessKenizzi", "DEFAULT");
        // Starts loader 112 and forces it to query at once. The result arrives in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // Every unmarked row gets this background, and the context menu tells marked from unmarked
        // rows by comparing against it.
        highlightColor = getResources().getColor(R.color.hprevaSlaugh);
        rootView = findViewById(android.R.id.content);

        // The "Ver" extra holds the list position to show first. Without extras, initialPosition
        // stays 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int position = extras.getInt("Ver");
            initialPosition = position;
        }
        listView = findViewById(R.id.tfmtseShema);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ProgressBar progressBar;

        // Covers the content with a 100×100 centered spinner until the first result arrives.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.hprevaSlaugh));
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, lp);

        rootView.addView(loadingLayout);

        // Title header for the list. It is added without data and is not selectable, and it shifts
        // every verse row down one position.
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.bghdxpFifteen));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.zutterlLette));
        textView.setPadding(settings.dpToPx(activityContext, 15), settings.dpToPx(activityContext, 15), 0, settings.dpToPx(activityContext, 15));
        textView.setGravity(Gravity.START);

        // Set layout params so it fits listview container

        AbsListView.LayoutParams params = (AbsListView.LayoutParams) textView.getLayoutParams();
        // A new TextView has no layout params yet, so the else branch creates them in the list's
        // own params type.
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        textView.setLayoutParams(params);
        // Add to list view
        listView.addHeaderView(textView, null, false);
        // Create the adapter

        verseAdapter = new VerseAdapter(this, R.layout.imagini_bhtoj, null, fromColumns, toViewIds, 2, 2) {
            // Binds one row. super.getView fills the mapped columns, and the code relies on the
            // adapter's cursor then sitting on this row to read "mark", "bis" and "libro". It then
            // replaces the raw verse text with decoded HTML, fills the book name and colors, shows
            // the note and comment, and attaches click handlers.
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Keeps the activity's cursor field in step with the adapter's current cursor.
                cursor = getCursor();
                View row = super.getView(position, convertView, parent);
                viewHolder = (RowHolder) row.getTag();
                TextView verseText = viewHolder.verseText;
                TextView verseChapter = viewHolder.chapterText;
                TextView verseNumber = viewHolder.verseNumberText;
                TextView bookName = viewHolder.bookNameText;
                TextView noteText = viewHolder.noteText;
                TextView commentText = viewHolder.commentText;
                ImageView noteIcon = viewHolder.noteIcon;
                ImageView shareIcon = viewHolder.shareIcon;


                String verseNum = verseNumber.getText().toString();
                String verseCh = verseChapter.getText().toString();
                final String verseTxt = verseText.getText().toString();
                // Decodes the stored verse text with the label loaded in onCreate and renders it
                // as HTML.
                final String verseText2 = settings.decodeText(verseTxt, BreadOxp.currentLabel);
                String markk = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String paral = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                final int verseNum1 = Integer.parseInt(verseNum);
                final int capitulo = Integer.parseInt(verseCh);
                String libroId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                final int idLibro = Integer.parseInt(libroId);
                // Converts the book id into the book number used by the note and comment lookups
                // below.
                int libro = adController.getBookNumber(idLibro);
                final String nombreLibro = adController.getBookNameById(idLibro);

                verseText.setText(Html.fromHtml(verseText2));
                bookName.setText(nombreLibro);
                verseNumber.setText(String.format("%s:", verseNum));

                // Rows are recycled, so both branches set the background color explicitly.
                // Otherwise a reused view could keep the color of another verse.
                if (!markk.equals("0")) {
                    row.setBackgroundColor(settings.resolveColor(activityContext, settings.getColorKey(Integer.parseInt(markk))));
                    int modType = prefs.getInt("modType", 1);
                    if (modType == 2) {
                        shareIcon.setColorFilter((activityContext.getResources().getColor(R.color.lmasonsLapse)));
                        noteIcon.setColorFilter((activityContext.getResources()).getColor(R.color.athpqAbiram));
                        verseNumber.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                        verseChapter.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                        bookName.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                    }
                } else {
                    // An unmarked row gets the default background and the default icon and text
                    // colors.
                    row.setBackgroundColor(highlightColor);
                    shareIcon.setColorFilter((activityContext.getResources()).getColor(R.color.kintoPlowme));
                    noteIcon.setColorFilter((activityContext.getResources()).getColor(R.color.zutterlLette));
                    verseNumber.setTextColor(activityContext.getResources().getColor(R.color.lmasonsLapse));
                    verseChapter.setTextColor(activityContext.getResources().getColor(R.color.lmasonsLapse));
                    bookName.setTextColor(activityContext.getResources().getColor(R.color.lmasonsLapse));
                }
                // A "bis" value of "1" shows the verse in italics. Any other value shows it in
                // normal type.
                verseText.setTypeface(null, (paral.equals("1")) ? Typeface.ITALIC : Typeface.NORMAL);

                String haveNotes = getResources().getString(R.string.jmbjBigme);
                String notes;

                // The note line appears only when the string resource flag is "1" and getComment
                // returns text. Otherwise it is hidden and emptied, so the context menu sees an
                // empty note.
                if (haveNotes.equals("1") && (notes = adController.getComment(libro, verseNum1, capitulo)) != null) {
                    noteText.setVisibility(View.VISIBLE);
                    noteText.setText(Html.fromHtml(notes));
                } else {
                    noteText.setVisibility(View.GONE);
                    noteText.setText("");
                }

                String haveComments = getResources().getString(R.string.kperceivAbomina);
                String notes1;

                // Only the part before the first "|" is shown, in quotes. For example, "Good
                // word|x" shows as "Good word" with quotation marks. Text without "|" is shown
                // whole.
                if (haveComments.equals("1") && (notes1 = adController.getNote(libro, verseNum1, capitulo)) != null) {
                    commentText.setVisibility(View.VISIBLE);
                    String[] parts = notes1.split("\\|");
                    commentText.setText(String.format("\"%s\"", parts[0]));
                } else {
                    commentText.setVisibility(View.GONE);
                }

                // Tapping a row opens the chapter at this verse and passes "Note" as the source.
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settings.openChapter(activityContext, nombreLibro, verseNum1, idLibro, capitulo, adController.getChapterCount(idLibro), 0, "Note");
                    }
                });
                // Tapping the note icon opens the context menu for that icon view.
                noteIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });
                // Tapping the share icon shares the decoded verse to Facebook with the store link.
                shareIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String fbText = settings.buildShareText(activityContext, "FB", nombreLibro, verseNum, verseCh, verseText2);
                        eventLogger.logEvent(activityContext, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(fbText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        new ShareDialog(NotesActivity.this).show(content);
                    }
                });
                return row;
            }
        };
        // The adapter starts without a cursor. Rows appear once onLoadFinished swaps one in.
        listView.setAdapter(verseAdapter);
        // Long-pressing a list row now opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        // A tap only marks the row as selected. Navigation is handled by the row's own click
        // listener set in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {
                v.setSelected(true);
            }
        });

        // Posting defers the scroll until the list has been laid out. Position 0, the header,
        // needs no scroll.
        if (initialPosition != 0)
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialPosition);
                }
            });
    }

    /**
     * Inflates the verse menu and adjusts it to the pressed row. It hides listening, hides or adds
     * the copy entries depending on resource flags and row text, shows WhatsApp only when
     * installed, and retitles favorite and mark for the row's state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.afxqd_swimme, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copy_comment = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        View rowId = (LinearLayout) info.targetView;
        VerseAdapter.RowHolder holder = (VerseAdapter.RowHolder) rowId.getTag();
        TextView tv_note = holder.noteText;
        TextView tv_comment = holder.commentText;

        String id = String.valueOf(info.id);
        String tv_notes = String.valueOf(tv_note.getText());
        String tv_comments = String.valueOf(tv_comment.getText());


        // The listen entry is never offered on this screen.
        listen.setVisible(false);
        // Note the pairing. The R.string.jmbjBigme flag controls the note line in getView and the
        // copy-note item here.
        String haveComments = getResources().getString(R.string.jmbjBigme);
        if (haveComments.equals("0"))
            copy_comment.setVisible(false);

        // Copying the note is pointless when the row shows no note, or when the note text equals
        // the R.string.jotbPoured message.
        if (tv_notes.equals("") || tv_notes.contentEquals(activityContext.getResources().getText(R.string.jotbPoured)))
            copy_comment.setVisible(false);

        // With the R.string.kperceivAbomina flag at "0", the note item is removed. When the row
        // already shows a comment, the item is retitled and item 7777 is added at order 9 to copy
        // it.
        String haveComment = getResources().getString(R.string.kperceivAbomina);
        if (haveComment.equals("0"))
            note.setVisible(false);
        else if (!tv_comments.equals("")) {
            note.setTitle(getResources().getText(R.string.lremedyGirdle));
            // extra item that copies the comment text
            menu.add(0, 7777, 9, activityContext.getResources().getText(R.string.pkoxyOmgfs));
        }

        // WhatsApp sharing is offered only when the app is detected.
        boolean whatsAppopen = settings.isWhatsAppInstalled(activityContext);
        whats.setVisible(whatsAppopen);
        // For a verse that is already a favorite, the item shows the alternate title.
        boolean flagged = adController.isVerseFlagged(id);
        if (flagged) {
            fav.setTitle(getResources().getText(R.string.byazvGarriso));
        }

        // A row whose background equals highlightColor is unmarked, so it gets the "mark" title.
        // Any other color gets the "remove" title.
        int idColor = ((ColorDrawable) rowId.getBackground()).getColor();

        if (idColor == highlightColor)
            mark.setTitle(getResources().getText(R.string.dokxpMountai));
        else
            mark.setTitle(getResources().getText(R.string.jpitchFhun));
    }

    /**
     * Builds the overflow menu with group dividers. The store and video entries are hidden unless
     * the feature checks "str" and "vid" pass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.appoint_forek, menu);
        MenuItem notes = menu.findItem(R.id.menu_notes);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        boolean showStore = settings.isFeatureEnabled(activityContext, "str");
        if (!showStore) store.setVisible(false);
        boolean showVideo = settings.isFeatureEnabled(activityContext, "vid");
        if (!showVideo) video.setVisible(false);
        // The notes entry is always hidden on this screen.
        notes.setVisible(false);
        return true;
    }

    /**
     * Releases everything tied to this screen: a pending message, the adapter's cursor, the list
     * adapter, the last holder and any open sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a queued message so it cannot run after the screen is gone.
        if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);
        // The cursor is detached from the adapter before it is closed.
        if (verseAdapter != null) verseAdapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (listView != null) listView.setAdapter(null);
        if (viewHolder != null) viewHolder = null;
        // The note helper is reset only when a note dialog was opened here.
        if (notesChanged) NoteDialogHelper.instance.reset();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Handles a new intent sent to this running screen. A nonzero "rwqsvDown" extra reloads the
     * list and shows a message after 300 ms.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Bundle extra = intent.getExtras();
        if (extra != null) {
            int res = extra.getInt("rwqsvDown");
            // A value of 0 or a missing extra does nothing. 1 picks R.string.nrjthAbimele, and any
            // other nonzero value picks R.string.cunjustTingle.
            if (res != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                int msgResId = 0;
                if (res == 1)
                    msgResId = R.string.nrjthAbimele;
                else
                    msgResId = R.string.cunjustTingle;
                final int finalMsgResId = msgResId;
                // The runnable is kept in pendingToast so onPause and onDestroy can cancel it.
                handler.postDelayed(pendingToast = new Runnable() {
                    public void run() {
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(finalMsgResId)), "LONG", 0);
                    }
                }, 300);
            }
        }
    }

    /**
     * Most entries set i2 and fall through to one startActivity call. Store, video, ads without
     * configuration, and home return early instead.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i2;
        if (id == R.id.menu_fav) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Favorites");
            }
            i2 = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_high) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Marked");
            }
            i2 = new Intent(this, HighlightsActivity.class);
        } else if (id == R.id.menu_feedback) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Feedback");
            }
            // Builds an email chooser addressed to the resource address, with the package name
            // appended to the subject.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.owhcikZmb)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.esalvatiFirepan) + ": " + this.getPackageName());
            emailIntent.setType("message/rfc822");
            i2 = Intent.createChooser(emailIntent, getResources().getString(R.string.fvgpisRtkfa));
        } else if (id == R.id.menu_settings) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Settings");
            }
            i2 = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.menu_store) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Store");
            }
            settings.openLink(activityContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Video");
            }
            settings.openLink(activityContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Remove ads");
            }
            // The subscription screen opens only when both resource strings are non-empty.
            // Otherwise the tap is consumed and nothing happens.
            String groupName = activityContext.getResources().getString(R.string.pwvsecWcr);
            String groupId = activityContext.getResources().getString(R.string.ysmalleEfyn);
            if (!groupName.equals("") && !groupId.equals(""))
                i2 = new Intent(this, SubscriptionActivity.class);
            else
                return true;
        } else if (id == R.id.menu_home) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Note menu", "Click", "Home");
            }
            i2 = new Intent(this, MainActivity.class);
        } else if (id == android.R.id.home) {
            // The action-bar up arrow behaves like the back button.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Reached only by branches that assigned i2.
        startActivity(i2);
        return true;
    }

    /**
     * Cancels a pending message and closes the color sheet whenever the screen leaves the
     * foreground, so neither is left behind the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Reapplies the font scale each time the screen returns, and clears the "ExtraData"
     * preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from text. For example, fontSize 5 gives "1.5f", which parses to 1.5,
        // and fontSize 12 gives "1.12f", which parses to 1.12. The trailing "f" is accepted by
        // Float.parseFloat.
        String fontSizep = "1." + fontSize + "f";
        float font_size = Float.parseFloat(fontSizep);
        settings.applyFontScale(this, getResources().getConfiguration(), font_size);
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Saves the verse details to prefs and shows the color sheet whose buttons call
     * onBottomMenuClick. The parameters are stored in the order the caller passes them, so
     * onBottomMenuClick must read the same keys.
     */
    public void showColorPickerSheet(final String id_color, final int pos_color, final int prior_color, final String capituloo, final String verseText, final String nombreLibro, final int capitulo, final int idLibro) {
        runOnUiThread(new Runnable() {
            public void run() {
                // apply() writes to memory at once, so onBottomMenuClick can read these values
                // later through the same prefs.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id_color);
                editor.putInt("ver_position_color", pos_color);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", capitulo);
                editor.putInt("ver_id_libro", idLibro);
                editor.putString("vterebinAgainsber", capituloo);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", nombreLibro);
                editor.apply();

                // Chooses the sheet layout by platform level. Lollipop and above get one layout,
                // and older versions get the other.
                int layoutResId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.possess_altoget : R.layout.knoweth_testimo;
                View view = getLayoutInflater().inflate(layoutResId, null);
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(view);

                // The sheet is shown only while the activity is not finishing, which avoids
                // opening a window for a screen that is closing.
                if (activity != null && !activity.isFinishing()) {bottomSheet.show(); }
            }
        });
    }

    /**
     * Receives each query result and swaps it into the adapter so the rows rebind. An empty result
     * shows a long message.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when the cursor is null or closed.
        loadingLayout.setVisibility(View.INVISIBLE);
        // A null or closed cursor is ignored, and the adapter keeps its current cursor.
        if (data != null && !data.isClosed()) {
            verseAdapter.swapCursor(data);
            if (data.getCount() == 0) {
                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.cblastinXnvj)), "LONG", 0);
            }
        }
    }

    /**
     * When the loader is reset, the adapter lets go of its cursor, and the cursor it returns is
     * closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) oldCursor.close();
        }
    }
}
