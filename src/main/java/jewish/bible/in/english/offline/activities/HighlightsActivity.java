/*
 * Shows a list of marked (highlighted) verses loaded by a CursorLoader from a content URI, and
 * lets the user open, share, copy, flag, annotate or unmark each verse. Loader ID 112 feeds each
 * finished cursor into an anonymous VerseCursorAdapter subclass, whose getView colors rows by
 * their mark code and fills in comment and note lines. Every action that changes verse data
 * restarts loader 112 so the list is re-queried. A non-selectable header view sits at list
 * position 0, so every adapter position used by the context menu is one more than its cursor row.
 * The `cursor` and `rowHolder` fields are shared between row binding, the context menu and
 * onDestroy.
 */
package jewish.bible.in.english.offline.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import adapters.VerseCursorAdapter;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.ohkfcjpbw.VerilBecause;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;

import dialogs.NoteDialogHelper;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;

/**
 * Acts as its own loader callback, so the adapter's data comes only from onLoadFinished and is
 * detached again in onLoaderReset.
 */
public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Full-screen overlay with a large spinner, added over the content in onCreate and only
     * hidden, in onLoadFinished.
     */
    private RelativeLayout loadingLayout;
    private TextView headerText;
    private AppCompatActivity activity;
    /**
     * Background color for unmarked rows; onCreateContextMenu compares a row's background with it
     * to decide whether that row counts as marked.
     */
    private int defaultBackground;
    /**
     * fontSize is read once in onCreate and turned into a font scale in onResume; a verseIndex of
     * 0 means no initial scroll.
     */
    private int fontSize, verseIndex;
    private final Uri marksUri = VerilBecause.getInstance().highUri;
    /**
     * Paired by index with toViewIds: texto goes to the first view id, numero to the second,
     * capitulo to the third.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViewIds = {R.id.icongregLamenta, R.id.vterebinAgains, R.id.ofeareVision};
    private VerseCursorAdapter adapter;
    private ListView listView;
    /**
     * Reassigned from the adapter in getView and onContextItemSelected, and closed in onDestroy.
     */
    private Cursor cursor;
    private VerseCursorAdapter.VerseViewHolder rowHolder;
    /**
     * Set once a note dialog is opened, so onDestroy resets the note helper only when needed.
     */
    private boolean notesChanged;
    private ViewGroup rootView;


    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // No projection, selection or sort order is passed, so the rows and columns are whatever
        // the provider returns for the URI; the loader ID is not checked.
        return new CursorLoader(activityContext, marksUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden even when the cursor is null or closed, so the spinner never stays
        // up after a load completes.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null) {
            if (!cursor.isClosed()) {
                adapter.swapCursor(cursor);
                // An empty result still replaces the adapter data and also shows a long message,
                // since the list has no rows to show.
                if (cursor.getCount() == 0) {
                    settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.zcarvingNahshon)), "LONG", 0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int parentId;
        // info.position counts the header view at position 0.
        parentId = info.position;
        cursor = adapter.getCursor();
        // Shifts past the header: the first verse row sits at list position 1 and cursor row 0.
        // The cursor must be moved here because the share-as-image case reads a column from it.
        cursor.moveToPosition(parentId - 1);
        if (cursor.getCount() != 0) {
            if (cursor != null) {
                // Values are read from the row's views rather than the cursor, so they carry what
                // getView displayed, including its formatting.
                VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) ((LinearLayout) info.targetView).getTag();
                TextView verNum = holder.verseNumber;
                TextView verContent = holder.verseText;
                TextView comment = holder.commentText;
                TextView note = holder.noteText;
                TextView chapterNumber = holder.chapterNumber;
                TextView bookName = holder.bookName;
                // The adapter's id for the row serves as the verse id for the flag, note and mark
                // calls.
                String verseID = String.valueOf(info.id);
                String vNumShare = String.valueOf(verNum.getText());
                String chapter = String.valueOf(chapterNumber.getText());
                // Removes the colon that getView adds to the chapter label, so "12:" becomes "12"
                // before it is used in share text and parsed as a number.
                String chapterNum = chapter.replace(":", "");
                String verText = String.valueOf(verContent.getText());
                String bName = String.valueOf(bookName.getText());
                String commentVerse = String.valueOf(comment.getText());
                String bnote = String.valueOf(note.getText());
                // All three share texts are built up front, even though each menu item uses at
                // most one of them.
                String fbShare = settings.buildShareText(activityContext, "FB", bName, chapterNum, vNumShare, verText);
                String otherShare = settings.buildShareText(activityContext, "Other", bName, chapterNum, vNumShare, verText);
                String waShare = settings.buildShareText(activityContext, "WA", bName, chapterNum, vNumShare, verText);
                switch (item.getItemId()) {

                    case R.id.fav:
                        // The toggle's return value picks which of two short messages is shown.
                        if (adController.toggleVerseFlag(verseID)) {
                            settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.ispottedQwx)), "SHORT", 1);
                        } else {
                            settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.zwagonsHereb)), "SHORT", 1);
                        }
                        // Restarts the same loader ID so the list is re-queried and the flag
                        // change shows.
                        LoaderManager.getInstance(activity).restartLoader(112, null, this);
                        return true;
                    case R.id.share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kindeedJpmrc));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, otherShare);
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent,
                                getResources().getString(R.string.kstatuteOafup)));
                        return true;
                    case R.id.whats:
                        // When WhatsApp is not installed, the item is still consumed without doing
                        // anything.
                        if (settings.isWhatsAppInstalled(activityContext)) {
                            try {
                                if (eventLogger != null) {
                                    eventLogger.logEvent(activityContext, "Chapter", "Menu", "Whatsapp");
                                }
                                Intent sendIntent1 = new Intent();
                                sendIntent1.setAction(Intent.ACTION_SEND);
                                sendIntent1.setPackage("com.whatsapp");
                                sendIntent1.putExtra(Intent.EXTRA_TEXT, waShare);
                                sendIntent1.setType("text/plain");
                                startActivity(sendIntent1);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                        return true;
                    case R.id.face:
                        if (eventLogger != null) {
                            eventLogger.logEvent(activityContext, "Chapter", "Menu", "Facebook");
                        }
                        // The Facebook post carries the verse as a quote and the app's Play Store
                        // page, with a referrer naming this package, as its link.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(HighlightsActivity.this);
                        shareDialog.show(content);
                        return true;
                    case R.id.note:
                        // Opens the note editor for this verse id and records that notes may have
                        // changed, for onDestroy.
                        NoteDialogHelper.instance.show(activityContext, Integer.parseInt(verseID), 3);
                        notesChanged = true;
                        return true;
                    case R.id.copy:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), otherShare));
                            settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                        }
                        return true;
                    case R.id.copycom:
                        // An empty comment copies nothing, but the item is still consumed.
                        if (!commentVerse.equals("")) {
                            clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), commentVerse));
                                settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                            }
                        }
                        return true;
                    // Item added in onCreateContextMenu to copy the verse note
                    case 7777:
                        // Copies the note text as the row displayed it, which is only the part
                        // before the first "|" separator.
                        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), bnote));
                            settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT", 0);
                        }
                        return true;
                    case R.id.mark:
                        // Sets the verse's mark to 0, then notifies observers of the marks URI and
                        // restarts the loader so the list reflects the cleared mark.
                        adController.setVerseMark(verseID, 0);
                        settings.showMessage(activityContext, rootView, String.valueOf(getResources().getText(R.string.xephrainSuppli)), "SHORT", 0);
                        activityContext.getContentResolver().notifyChange(marksUri, null);
                        LoaderManager.getInstance(activity).restartLoader(112, null, this);
                        return true;
                    case R.id.share_as_img:
                        if (eventLogger != null) {
                            eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share with img");
                        }
                        // Reads the book id from the cursor row selected by moveToPosition above,
                        // because the row views hold only the book's display name.
                        int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                        settings.shareVerseImage(activityContext, "Verse", adController.getChapterCount(bookId),
                                verText, bName, vNumShare, Integer.parseInt(chapterNum), bookId, settings.getShareImageStyle(activityContext));
                        return true;
                    default:
                        break;
                }
            }
        }
        // Items that are not matched, or an empty cursor, fall through to the default handling.
        return super.onContextItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window style is applied after the content view is set.
        setContentView(R.layout.oreac_hastene);
        activity = this;
        settings.applyWindowStyle(activityContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            // The custom action bar view supplies headerText; the title is turned off so only this
            // view shows.
            @SuppressWarnings("ConstantConditions")
            View v = inflator.inflate(R.layout.jhqep_cmxb, null);
            headerText = v.findViewById(R.id.pkznCdqoa);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        BreadOxp.backPressCount = 0;
        if (eventLogger != null) {
            eventLogger.logScreen(this, "Highlighted");
        }
        headerText.setText(getResources().getString(R.string.mfieldsSides));
        // Without a saved value, the default font size comes from a string resource parsed as an
        // int.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        BreadOxp.currentLabel = prefs.getString("zfatnessKenizzi", "DEFAULT");
        // forceLoad starts the query at once. Every later restart uses the same ID 112, so results
        // always arrive through this activity's callbacks.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultBackground = getResources().getColor(R.color.hprevaSlaugh);

        rootView = findViewById(android.R.id.content);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            verseIndex = extras.getInt("Ver");
        }
        // Single choice mode lets a clicked row stay selected.
        listView = findViewById(R.id.tfmtseShema);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.hprevaSlaugh));
        ProgressBar pb = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        pb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pb.setIndeterminate(true);
        listView.setEmptyView(pb);
        // The spinner is a fixed 100 by 100 pixels, centered in the overlay that covers the whole
        // content view.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(pb, params);
        // The overlay is added to the content root, so it sits above the list until the first load
        // finishes.
        rootView.addView(loadingLayout);


        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.mfieldsSides));
        textView.setTextSize(34);
        textView.setTextColor(getResources().getColor(R.color.zutterlLette));
        textView.setPadding(settings.dpToPx(activityContext, 15), settings.dpToPx(activityContext, 15), 0, settings.dpToPx(activityContext, 15));
        textView.setGravity(Gravity.START);
        AbsListView.LayoutParams layoutParams =
                (AbsListView.LayoutParams) textView.getLayoutParams();
        // A new view has no layout params yet, so fresh list params are created; either way it
        // spans the full width at its own height.
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        textView.setLayoutParams(layoutParams);
        // Added as not selectable, which is why list positions are offset by one from cursor rows.
        listView.addHeaderView(textView, null, false);
        // The adapter starts with no cursor; data arrives only through onLoadFinished. The
        // trailing 2 and 1 are passed through as they are.
        adapter = new VerseCursorAdapter(this, R.layout.unpunis_thirsty, null, fromColumns, toViewIds, 2, 1) {

            @SuppressLint("SetTextI18n")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the mapped columns into the holder's views first; the code below
                // reads those texts back and then reformats them.
                View v = super.getView(position, convertView, parent);
                // Keeps the most recently bound holder; onDestroy clears it.
                rowHolder = (VerseCursorAdapter.VerseViewHolder) v.getTag();
                cursor = getCursor();
                View view = v;
                TextView chapter = rowHolder.verseText;
                TextView verseNo = rowHolder.verseNumber;
                TextView chNo = rowHolder.chapterNumber;
                TextView bName = rowHolder.bookName;
                TextView comment = rowHolder.commentText;
                TextView note = rowHolder.noteText;

                ImageView menu = rowHolder.menuIcon;
                ImageView share = rowHolder.shareIcon;

                String chapterNo = chNo.getText().toString();
                String verseNum = verseNo.getText().toString();
                // The verse text is decoded using the current label from preferences before it is
                // rendered as HTML.
                String content = settings.decodeText(chapter.getText().toString(), BreadOxp.currentLabel);
                String marks = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String styles = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Chapter and verse numbers are parsed from the bound label texts, so those
                // columns must hold plain integers.
                final int ch = Integer.parseInt(chapterNo);
                final int vs = Integer.parseInt(verseNum);
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The row's book id is mapped to a book number for comment and note lookups and to
                // a display name for the label.
                final int bk = adController.getBookNumber(bookId);
                final String bookName = adController.getBookNameById(bookId);
                chapter.setText(Html.fromHtml(content));
                bName.setText(bookName);
                // Adds the colon that onContextItemSelected strips again, e.g. chapter 12 shows as
                // "12:".
                chNo.setText(String.format("%s:", chapterNo));

                // A mark of "0" means the verse is not highlighted; any other code is mapped to a
                // color key and then to the row background.
                if (!marks.equals("0")) {
                    view.setBackgroundColor(settings.resolveColor(activityContext, settings.getColorKey(Integer.parseInt(marks))));
                    // Icons and labels of marked rows are recolored only when the modType
                    // preference is 2.
                    if (prefs.getInt("modType", 1) == 2) {
                        share.setColorFilter(activityContext.getResources().getColor(R.color.lmasonsLapse));
                        menu.setColorFilter(activityContext.getResources().getColor(R.color.athpqAbiram));
                        chNo.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                        verseNo.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                        bName.setTextColor(activityContext.getResources().getColor(R.color.athpqAbiram));
                    }
                } else {
                    // Unmarked rows get a plain ColorDrawable with defaultBackground, the exact
                    // color onCreateContextMenu compares against.
                    view.setBackgroundColor(defaultBackground);
                    share.setColorFilter(activityContext.getResources().getColor(R.color.kintoPlowme));
                    menu.setColorFilter(activityContext.getResources().getColor(R.color.zutterlLette));
                    chNo.setTextColor(activityContext.getResources().getColor(R.color.lmasonsLapse));
                    verseNo.setTextColor(activityContext.getResources().getColor(R.color.lmasonsLapse));
                    bName.setTextColor(activityContext.getResources().getColor(R.color.lmasonsLapse));
                }
                // The column bis set to "1" shows the verse in italics; any other value resets it
                // to normal, which matters when row views are reused.
                if (styles.equals("1")) {
                    chapter.setTypeface(null, Typeface.ITALIC);
                } else {
                    chapter.setTypeface(null, Typeface.NORMAL);
                }
                // A string resource of "1" turns on comments; otherwise the comment line is hidden
                // and cleared.
                if (getResources().getString(R.string.jmbjBigme).equals("1")) {
                    String comm = adController.getComment(bk, ch, vs);
                    if (comm != null) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setText(Html.fromHtml(comm));
                    } else {
                        comment.setVisibility(View.GONE);
                        comment.setText("");
                    }
                } else {
                    comment.setVisibility(View.GONE);
                    comment.setText("");
                }
                // Notes are gated the same way by their own resource flag.
                if (getResources().getString(R.string.kperceivAbomina).equals("1")) {
                    String holdNotes = adController.getNote(bk, ch, vs);
                    if (holdNotes != null) {
                        note.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, e.g. "My note|extra"
                        // displays "My note".
                        String[] splitNote = holdNotes.split("\\|");
                        note.setText(splitNote[0]);
                    } else {
                        note.setVisibility(View.GONE);
                        note.setText("");
                    }
                } else {
                    note.setVisibility(View.GONE);
                }

                // Listeners are set again on every bind, so each one captures this row's book,
                // chapter and verse values.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the chapter at this verse, passing the book's chapter count and a
                        // "Mark" source label.
                        settings.openChapter(activityContext, bookName, ch, bookId, vs, adController.getChapterCount(bookId), 0, "Mark");
                    }
                });
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu icon opens the same context menu that a long press opens.
                        openContextMenu(v);
                    }
                });
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares the decoded verse text, not the HTML-rendered text, together with
                        // the reformatted labels.
                        String fbShare = settings.buildShareText(activityContext, "FB", bookName, chapterNo, verseNum, content);
                        if (eventLogger != null) {
                            eventLogger.logEvent(activityContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent contentShare = new ShareLinkContent.Builder()
                                .setQuote(fbShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(HighlightsActivity.this);
                        shareDialog.show(contentShare);
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list makes a long press on a row build the menu in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, @NonNull View view, int position, long id) {
                view.setSelected(true);
                // A row click keeps the row selected and re-queries the list.
                LoaderManager.getInstance(activity).restartLoader(112, null, HighlightsActivity.this);
            }
        });

        if (verseIndex != 0) {
            // Posting defers the scroll until the list has been laid out; verseIndex is a list
            // position, so the header counts as 0.
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.afxqd_swimme, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem vNote = menu.findItem(R.id.note);
        MenuItem copyComm = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        // As in onContextItemSelected, the row's holder is reached through the target view's tag.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout layout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) layout.getTag();
        TextView comment = holder.commentText;
        TextView note = holder.noteText;
        String verseID = String.valueOf(info.id);
        String commentVerse = String.valueOf(comment.getText());
        String bnote = String.valueOf(note.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);
        if (getResources().getString(R.string.jmbjBigme).equals("0")) {
            copyComm.setVisible(false);
        }
        // Copy comment is also hidden when the comment is empty or its text equals the copied
        // message string.
        if (commentVerse.equals("") || commentVerse.contentEquals(activityContext.getResources().getText(R.string.jotbPoured))) {
            copyComm.setVisible(false);
        }
        if (getResources().getString(R.string.kperceivAbomina).equals("0")) {
            vNote.setVisible(false);
        } else {
            // A real note, meaning one that is not empty and not the placeholder string, renames
            // the note item and adds item 7777 at order 9, which onContextItemSelected handles as
            // copy note.
            if (!bnote.equals("") && !bnote.contentEquals(activityContext.getResources().getText(R.string.epharaDiscer))) {
                vNote.setTitle(getResources().getText(R.string.lremedyGirdle));
                menu.add(0, 7777, 9, activityContext.getResources().getText(R.string.pkoxyOmgfs));
            }
        }
        whatsapp.setVisible(settings.isWhatsAppInstalled(activityContext));
        // A flagged verse gets the other title on the fav item; the fav action in
        // onContextItemSelected toggles the flag.
        if (adController.isVerseFlagged(verseID)) {
            fav.setTitle(getResources().getText(R.string.byazvGarriso));
        }
        // The cast relies on getView always giving rows a ColorDrawable background. A background
        // equal to the default color counts as unmarked and picks one title; any mark color picks
        // the other.
        if (((ColorDrawable) layout.getBackground()).getColor() == defaultBackground) {
            mark.setTitle(getResources().getText(R.string.dokxpMountai));
        } else {
            mark.setTitle(getResources().getText(R.string.jpitchFhun));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the menu item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.appoint_forek, menu);
        MenuItem ht = menu.findItem(R.id.menu_high);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        // Store and video entries appear only when their feature keys are enabled; the menu_high
        // item is always hidden here.
        if (!settings.isFeatureEnabled(activityContext, "str")) {
            store.setVisible(false);
        }
        if (!settings.isFeatureEnabled(activityContext, "vid")) {
            video.setVisible(false);
        }
        ht.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Detaching the cursor before closing the field's copy means the adapter no longer
            // holds a cursor that is being closed.
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (rowHolder != null) {
            rowHolder = null;
        }
        // The note helper is reset only if a note dialog was opened on this screen.
        if (notesChanged) {
            NoteDialogHelper.instance.reset();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each navigation branch sets the intent and it is started once at the end; the link
        // branches and the early exits return without starting anything.
        Intent i;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Favorites");
            }
            i = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Notes");
            }
            i = new Intent(this, NotesActivity.class);
        } else if (id == R.id.menu_feedback) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Feedback");
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.owhcikZmb)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.esalvatiFirepan) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            // The feedback mail goes through a chooser with the address and subject taken from
            // resources, and the package name added to the subject.
            i = Intent.createChooser(emailIntent, getResources().getString(R.string.fvgpisRtkfa));
        } else if (id == R.id.menu_settings) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Settings");
            }
            i = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.menu_store) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Store");
            }
            settings.openLink(activityContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Video");
            }
            settings.openLink(activityContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Remove ads");
            }
            // When either of two string resources is empty, the remove-ads item does nothing.
            if (activityContext.getResources().getString(R.string.pwvsecWcr).equals("") || activityContext.getResources().getString(R.string.ysmalleEfyn).equals("")) {
                return true;
            }
            i = new Intent(this, SubscriptionActivity.class);
        } else if (id == R.id.menu_home) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "High menu", "Click", "Home");
            }
            i = new Intent(this, MainActivity.class);
        } else if (id == android.R.id.home) {
            // The up button behaves like back, then still passes the item to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale from the saved size, e.g. fontSize 5 gives "1.5f", which parses to 1.5,
        // and fontSize 12 gives 1.12; parseFloat accepts the trailing f.
        String scaleFont = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scaleFont));
        // The ExtraData preference is set to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // swapCursor returns the previous cursor, which is closed here once the loader's data
            // is no longer valid.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
