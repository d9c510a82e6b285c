/*
 * Shows the user's favourite verses from a content provider and offers per-verse actions such as
 * favourite toggling, colour marking, notes, copying and sharing. A CursorLoader with id 112 feeds
 * a VerseCursorAdapter whose getView override decodes the verse text, looks up book name, comment
 * and note, tints marked rows and wires row, menu-icon and share-icon clicks. Actions come from a
 * context menu built in onCreateContextMenu and handled in onContextItemSelected, or from a colour
 * bottom sheet. saveColorAndShowSheet stores the chosen verse in preferences before the sheet
 * opens, and onBottomMenuClick reads it back when a sheet button is tapped. Most actions then
 * restart loader 112 so rows rebind with the stored flags and marks.
 */
package jewish.bible.in.english.offline.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import jewish.bible.in.english.offline.BreadOxp;
import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.ohkfcjpbw.VerilBecause;
import jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity;

import adapters.VerseCursorAdapter;

import dialogs.NoteDialogHelper;
import jewish.bible.in.english.offline.splash.SubscriptionActivity;

public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Last cursor taken from the adapter, reassigned in getView and onContextItemSelected. It is
     * closed in onDestroy.
     */
    private Cursor cursor;
    /**
     * Default row colour. onCreateContextMenu compares a row's background to it to tell whether
     * the row is marked.
     */
    private int backgroundColor;
    /**
     * The colour sheet currently shown, if any. It is dismissed and nulled on pause, on destroy
     * and before onBottomMenuClick acts.
     */
    private BottomSheetDialog colorSheet;
    /**
     * Pairs with toViewIds by index: each column is bound to the view id at the same position.
     */
    String[] fromColumns = new String[] {"texto" , "numero", "capitulo"  };
    int[] toViewIds = new int[]{R.id.icongregLamenta, R.id.vterebinAgains, R.id.ofeareVision};

    private ListView listView;
    private VerseCursorAdapter cursorAdapter;
    private TextView headerView;
    private int fontSize;
    private RelativeLayout loadingContainer;
    /**
     * View holder of the most recently bound row; onDestroy clears it.
     */
    private VerseCursorAdapter.VerseViewHolder currentHolder;
    private AppCompatActivity hostActivity;
    /**
     * List position to scroll to, taken from the "Ver" extra. Zero means no scroll.
     */
    private int initialVerse;
    /**
     * Set whenever the note dialog is opened, so onDestroy knows to reset the shared
     * NoteDialogHelper.
     */
    private boolean notesChanged;
    /**
     * The window content container. It receives the loading overlay and is the parent passed to
     * every showMessage call.
     */
    private ViewGroup contentRoot;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Handles a tap on a button in the colour sheet. It has no row argument, so the verse it acts
     * on comes from the preferences written by saveColorAndShowSheet. If nothing was stored, the
     * defaults apply: id "1", position 0, and the previous colour equal to the default background.
     */
    public void onBottomMenuClick(View view) {
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
        String idContent = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("vterebinAgainsber", "1");
        String verseContent = prefs.getString("ver_text", "");
        String bookName = prefs.getString("ver_nombre_libro", "");
        int savePosition = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        int chapterNumber = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);
        // The stored position is the ListView position from the context menu, so the header row is
        // counted.
        View row = settings.getViewByPosition(savePosition, listView);
        // Built before the branch on the button id, so it is computed even when the tapped button
        // does not share.
        String shareMsg = settings.buildShareText(activityContext, "Other", bookName, String.valueOf(chapterNumber),
                verseNumber, verseContent);
        int viewId = view.getId();
        String colorName = null;
        // Each colour button only picks a colour key name, which is applied after the chain. The
        // other buttons perform their action here and leave colorName null, so no mark is written
        // for them.
        if (viewId == R.id.gray) {
            colorName = "ubraceleTimes";
        } else if (viewId == R.id.blue) {
            colorName = "teverPerfect";
        } else if (viewId == R.id.pink) {
            colorName = "wnatioFlutt";
        } else if (viewId == R.id.skyblue) {
            colorName = "qdisguiDigget";
        } else if (viewId == R.id.marineblue) {
            colorName = "cjudgesWhat";
        } else if (viewId == R.id.yellow) {
            colorName = "btcoyqObeis";
        } else if (viewId == R.id.orange) {
            colorName = "kafflictPlenteo";
        } else if (viewId == R.id.violet) {
            colorName = "cneitheServant";
        } else if (viewId == R.id.green) {
            colorName = "sweanedUspae";
        } else if (viewId == R.id.brown) {
            colorName = "genemiHumble";
        } else if (viewId == R.id.rchargRemaine) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Bottom menu", "Favorites");
            }
            // toggleVerseFlag returns the new state, which picks between the "added" and "removed"
            // messages.
            boolean isFav = adController.toggleVerseFlag(idContent);
            if (isFav) {
                settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.ispottedQwx)),
                        "SHORT", 1);
            } else {
                settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.zwagonsHereb)),
                        "SHORT", 1);
            }
        } else if (viewId == R.id.mgreateNotan) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Bottom menu", "Notes");
            }
            (NoteDialogHelper.instance).show(activityContext, Integer.parseInt(idContent), 1);
            notesChanged = true;
        } else if (viewId == R.id.wznfWjyau) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Copy");
            }
            // Copies only the verse text. The context-menu copy action copies the full share text
            // with its reference instead.
            final android.content.ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), verseContent);
                clipboard.setPrimaryClip(clip);
                settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.jotbPoured)),
                        "SHORT", 0);
            }
        } else if (viewId == R.id.trabshaBhndz) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.kindeedJpmrc));
            intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.kstatuteOafup)));
        } else if (viewId == R.id.rrequestTell) {
            if (eventLogger != null) {
                eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share as img");
            }
            // The image share needs the book's chapter count as well as the verse details.
            int totalNumofVerses = adController.getChapterCount(bookId);
            settings.shareVerseImage(activityContext, "Verse",
                    totalNumofVerses, verseContent, bookName,
                    verseNumber, chapterNumber,bookId,
                    settings.getShareImageStyle(activityContext));
        }
        if (colorName != null) {
            // Fade the row to the picked colour when it was stored, otherwise fade it back to its previous colour
            if (adController.setVerseMark(idContent, settings.getColorIndex(colorName))) {
                settings.animateHighlight(activityContext, row, priorColor, settings.resolveColor(activityContext, colorName), 300, 0);
                settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.xkeepersHandmai)),
                        "SHORT", 3);
            } else {
                settings.animateHighlight(activityContext, row, settings.resolveColor(activityContext, colorName), priorColor, 300, 0);
            }
        }
        // Restarting loader 112 makes every visible row rebind from the updated favourite and mark
        // data.
        view.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no projection, selection or sort order, the loader returns every row and column of
        // the favourites URI in provider order. The id argument is ignored; only 112 is ever used.
        final String selection = null;
        final String selectionArgs[] = null;
        final String sortOrder = null;
        Uri contentUri = VerilBecause.getInstance().favsUri;
        return new CursorLoader(activityContext,
                contentUri,
                null,
                selection,
                selectionArgs,
                sortOrder);
    }


    /**
     * The list has a non-selectable header at position 0, so a context-menu position is one more
     * than its cursor row. For example, the first favourite has position 1, and the cursor is
     * moved to row 0. Most values are read back from the row's view-holder text, but the mark and
     * book columns are read from the cursor.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int index = info.position;
        cursor = cursorAdapter.getCursor();
        cursor.moveToPosition(index -1);
        View listViewItem = null;
        // With an empty cursor nothing is handled, and the item falls through to the superclass.
        if (cursor.getCount() != 0) {
            if (cursor != null) {
                listViewItem = (LinearLayout) info.targetView;
                VerseCursorAdapter.VerseViewHolder tag = (VerseCursorAdapter.VerseViewHolder) listViewItem.getTag();
                TextView textViewVerse = tag.verseNumber;
                TextView textViewContent = tag.verseText;
                TextView textViewTraductor = tag.commentText;
                TextView textViewComentario = tag.noteText;
                TextView textViewNum = tag.chapterNumber;
                TextView textViewTitleBook = tag.bookName;
                // The adapter row id identifies the verse for flag, note and mark calls.
                String idVerse = String.valueOf(info.id);
                String idVerseNum = String.valueOf(textViewVerse.getText());
                // getView shows this field as the number followed by a colon, so the colon is
                // stripped before the number is used. For example, "3:" becomes "3".
                String idVerseBook = String.valueOf(textViewNum.getText()).replace(":", "");
                String verseContent = String.valueOf(textViewContent
                        .getText());
                String bookName = String.valueOf(textViewTitleBook.getText());
                String versoTraductor = String.valueOf(textViewTraductor
                        .getText());
                String comenContent = String.valueOf(textViewComentario
                        .getText());
                // The three share texts differ only in the target tag passed in: "FB", "Other" or
                // "WA".
                String shareMsgFb = settings.buildShareText(activityContext, "FB", bookName,
                        idVerseBook, idVerseNum, verseContent
                );
                String shareMsg = settings.buildShareText(activityContext, "Other", bookName,
                        idVerseBook, idVerseNum, verseContent
                );
                String shareMsgWa = settings.buildShareText(activityContext, "WA", bookName,
                        idVerseBook, idVerseNum, verseContent
                );
                int itemId = item.getItemId();
                if (itemId == R.id.fav) {
                    boolean isFav = adController.toggleVerseFlag(idVerse);
                    if (isFav) {
                        settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.ispottedQwx)),
                                "SHORT", 1);
                    } else {
                        settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.zwagonsHereb)),
                                "SHORT", 1);
                    }
                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                    return true;
                }
                if (itemId == R.id.share) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.kindeedJpmrc));
                    intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent,
                            getResources().getString(R.string.kstatuteOafup)));
                    return true;
                }
                if (itemId == R.id.whats) {
                    // The intent targets the WhatsApp package directly. If the app cannot be
                    // started, ActivityNotFoundException is swallowed and the item is still
                    // reported as handled.
                    boolean isWarInstalled = settings.isWhatsAppInstalled(activityContext);
                    if (isWarInstalled) {
                        try {
                            if (eventLogger != null) eventLogger.logEvent(activityContext, "Chapter", "Menu", "Whatsapp");
                            Intent intentwar = new Intent();
                            intentwar.setAction(Intent.ACTION_SEND);
                            intentwar.setPackage("com.whatsapp");
                            intentwar.putExtra(Intent.EXTRA_TEXT, shareMsgWa);
                            intentwar.setType("text/plain");
                            startActivity(intentwar);
                        } catch (ActivityNotFoundException e4) {
                            // WhatsApp not installed
                        }
                    }
                    return true;
                }
                if (itemId == R.id.face) {
                    if (eventLogger != null) eventLogger.logEvent(activityContext, "Chapter", "Menu", "Facebook");
                    // The quote carries the verse text. The content URL is this package's store
                    // listing, with referrer parameters naming the app source, the fb medium and
                    // the package as term.
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(shareMsgFb)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                    "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();

                    ShareDialog shareDialog = new ShareDialog(FavoritesActivity.this);
                    shareDialog.show(content);
                    return true;
                }
                if (itemId == R.id.note) {
                    (NoteDialogHelper.instance).show(activityContext, Integer.parseInt(idVerse), 1);
                    notesChanged = true;
                    return true;
                }
                // Copies the full share text, including the book and verse reference.
                if (itemId == R.id.copy) {
                    final android.content.ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), shareMsg);
                        clipboard.setPrimaryClip(clip);
                        settings.showMessage(activityContext, contentRoot,
                                String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT",
                                0);
                    }
                    return true;
                }
                // Copies the commentary text, but only when the row shows some; otherwise it does
                // nothing yet still reports the item handled.
                if (itemId == R.id.copycom) {
                    if (!versoTraductor.equals("")) {
                        final android.content.ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard2 != null) {
                            android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), versoTraductor);
                            clipboard2.setPrimaryClip(clip);
                            settings.showMessage(activityContext, contentRoot,
                                    String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT",
                                    0);
                        }
                    }
                    return true;
                }
                // 7777 is the id of the item onCreateContextMenu adds when the row shows note
                // text. This branch copies that note text.
                if (itemId == 7777) {
                    final android.content.ClipboardManager clipboard6 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard6 != null) {
                        android.content.ClipData clip = android.content.ClipData.newPlainText(getResources().getText(R.string.app_name), comenContent);
                        clipboard6.setPrimaryClip(clip);
                        settings.showMessage(activityContext, contentRoot,
                                String.valueOf(getResources().getText(R.string.jotbPoured)), "SHORT",
                                0);
                    }
                    return true;
                }
                if (itemId == R.id.mark) {
                    // The cast relies on the row background being a ColorDrawable. getView always
                    // gives the row one through setBackgroundColor.
                    int priorColor = ((ColorDrawable) listViewItem.getBackground()).getColor();
                    String markString2 = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                    int bookId2 = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    // A mark of "0" means unmarked, so the colour sheet is opened. Any other mark
                    // is cleared to 0, and the row fades back to the default background.
                    if (markString2.equals("0")) {
                        // idVerseBook is the number shown before the colon, passed here as the
                        // chapter number.
                        saveColorAndShowSheet(idVerse, index, priorColor,
                                idVerseNum, verseContent, bookName,
                                Integer.parseInt(idVerseBook),bookId2);
                    } else {
                        adController.setVerseMark(idVerse, 0);
                        settings.animateHighlight(activityContext, listViewItem, priorColor, backgroundColor, 300, 0);
                        settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.xephrainSuppli)),
                                "SHORT", 3);
                    }
                    // The loader restarts even while the sheet is open. A later colour choice
                    // restarts it again from onBottomMenuClick.
                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                    return true;
                }
                if (itemId == R.id.share_as_img) {
                    if (eventLogger != null) eventLogger.logEvent(activityContext, "Chapter", "Menu", "Share with img");
                    int bookId2 = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    int totalNumofVerses = adController.getChapterCount(bookId2);
                    settings.shareVerseImage(activityContext, "Verse",
                                totalNumofVerses, verseContent, bookName,
                                idVerseNum, Integer.parseInt(idVerseBook),bookId2,
                                settings.getShareImageStyle(activityContext));
                    return true;
                }

        }}
        // Reached for unhandled item ids and for an empty cursor.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.briers_beseec);
        // Resets the shared back-press counter each time this screen is created.
        BreadOxp.backPressCount = 0;
        hostActivity = this;

        settings.applyWindowStyle(activityContext, getWindow());
        ActionBar actionBar = getSupportActionBar(); // Para AppCompat
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // The title is drawn by a custom action-bar view, and headerView points to its text
            // view.
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.jhqep_cmxb, null);
            headerView = customView.findViewById(R.id.pkznCdqoa);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (eventLogger != null) eventLogger.logScreen(this,"Favorites");
        headerView.setText(getResources().getString(R.string.zfetbDqmax));
        // The default font size comes from an integer stored as a string resource. onResume turns
        // the value into a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));

        // Stored in a shared static field so that getView can pass it to decodeText for every row.
        BreadOxp.currentLabel = prefs.getString("zfatnessKenizzi", "DEFAULT");

        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader followed by forceLoad starts the query at once. The result arrives in
        // onLoadFinished.
        loaderManager.initLoader(112, null, this).forceLoad();

        backgroundColor = getResources().getColor(R.color.hprevaSlaugh);
        contentRoot = findViewById(android.R.id.content);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when "Ver" is absent, which leaves initialVerse unset.
            initialVerse = extras.getInt("Ver");
        }
        listView = findViewById(R.id.tfmtseShema);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Loading overlay: a full-size RelativeLayout in the default colour, with a spinner
        // centred in it. onLoadFinished hides it.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.hprevaSlaugh));

        ProgressBar loadingView = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        loadingView.setIndeterminate(true);

        // The spinner is also registered as the list's empty view, so the list switches its
        // visibility according to whether the adapter has rows.
        listView.setEmptyView(loadingView);
        // These sizes are raw pixels, not dp.
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(loadingView, spinnerParams);
        contentRoot.addView(loadingContainer);

        // Title row added as a list header. Because it is added with isSelectable false, it shifts
        // every adapter position by one, which is why onContextItemSelected subtracts one.
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.zfetbDqmax));
        header.setTextSize(34f);
        header.setTextColor(getResources().getColor(R.color.zutterlLette));
        header.setPadding(
                settings.dpToPx(activityContext, 15f),
                settings.dpToPx(activityContext, 15f),
                0,
                settings.dpToPx(activityContext, 15f));
        header.setGravity(Gravity.START);

        // A freshly created TextView usually has no layout params, so the else branch builds the
        // AbsListView.LayoutParams that a list header needs.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        header.setLayoutParams(params);

        listView.addHeaderView(header, null, false);

        // Created without a cursor. onLoadFinished supplies one through swapCursor.
        cursorAdapter = new VerseCursorAdapter(FavoritesActivity.this, R.layout.unpunis_thirsty, null,
                fromColumns, toViewIds, 0,0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The mark and book reads below rely on super.getView leaving the shared cursor on
                // this row.
                cursor = getCursor();
                View view = super.getView(position, convertView, parent);

                currentHolder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                TextView vernum = currentHolder.verseNumber;
                TextView gettitlebook = currentHolder.bookName;
                TextView texContent = currentHolder.verseText;
                TextView nomLibro = currentHolder.chapterNumber;
                TextView comParagr = currentHolder.commentText;
                TextView hebrewContent = currentHolder.noteText;
                ImageView button = currentHolder.menuIcon;
                final ImageView facebook = currentHolder.shareIcon;

                // Recycled rows have this text overwritten with "N:" further down. The parse works
                // only because super.getView rebinds the plain value first. A non-numeric value
                // throws NumberFormatException.
                String verseNum = nomLibro.getText().toString();
                String chapterNum = vernum.getText().toString();
                // The decoded text is rendered as HTML, and the same decoded string is reused as
                // the Facebook quote.
                String shareTextFb = settings.decodeText(texContent.getText().toString(), BreadOxp.currentLabel);
                String markString = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int verseNumInt = Integer.parseInt(verseNum);
                int chapterNumInt = Integer.parseInt(chapterNum);
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Comment and note lookups use the book number, not the book id from the cursor.
                int bookNum = adController.getBookNumber(bookId);
                String nameBook = adController.getBookNameById(bookId);
                    texContent.setText(Html.fromHtml(shareTextFb));
                    gettitlebook.setText(nameBook);
                    nomLibro.setText(String.format("%s:", verseNum));


            // A non-zero mark is turned into a colour key and a resolved colour for the row
            // background. When modType is 2, the icons and text are also recoloured on marked
            // rows. Mark "0" restores the default background and default text and icon colours.
            int markInt = Integer.parseInt(markString);
            if(!markString.equals("0")) {
                view.setBackgroundColor(
                        settings
                                .resolveColor(activityContext, settings.getColorKey(markInt)));

                if (prefs.getInt("modType", 1) == 2) {
                    facebook.setColorFilter(activityContext.getResources().
                            getColor(R.color.lmasonsLapse));
                    button.setColorFilter(activityContext.getResources().
                            getColor(R.color.athpqAbiram));
                    nomLibro.setTextColor(activityContext.getResources().
                            getColor(R.color.athpqAbiram));
                    vernum.setTextColor(activityContext.getResources().
                            getColor(R.color.athpqAbiram));
                    gettitlebook.setTextColor(activityContext.getResources().
                            getColor(R.color.athpqAbiram));
                }
                } else {
                    view.setBackgroundColor(backgroundColor);
                facebook.setColorFilter(activityContext.getResources().getColor(R.color.kintoPlowme));
                button.setColorFilter(activityContext.getResources().getColor(R.color.zutterlLette));
                nomLibro.setTextColor(
                        activityContext.getResources().
                                getColor(R.color.lmasonsLapse));
                vernum.setTextColor(
                        activityContext.getResources().
                                getColor(R.color.lmasonsLapse));
                gettitlebook.setTextColor(
                        activityContext.getResources().
                                getColor(R.color.lmasonsLapse));
                 }
        // Commentary lookup is enabled by a string resource equal to "1". A null comment hides the
        // view and clears its text, so recycled rows show nothing stale.
        boolean isCommentaries = getResources().getString(R.string.jmbjBigme).
                equals("1");
        if (isCommentaries) {
            String getcom = adController.getComment(bookNum,
                    verseNumInt,chapterNumInt);
            if (getcom != null) {
                comParagr.setVisibility(View.VISIBLE);
                comParagr.setText(Html.fromHtml(getcom));
            } else {
                comParagr.setVisibility(View.GONE);
                comParagr.setText("");
            }
        } else {
            comParagr.setVisibility(View.GONE);
            comParagr.setText("");
        }
        // Only the part before the first "|" is shown. For example, "abc|def" displays "abc".
        boolean isHebrew = getResources().getString(R.string.kperceivAbomina).
                equals("1");
        if (isHebrew) {
            String getcontString = adController.getNote(bookNum,
                    verseNumInt,chapterNumInt);
            if (getcontString != null) {
                hebrewContent.setVisibility(View.VISIBLE);
                String[] verhebrewContent = getcontString.split("\\|");
                hebrewContent.setText(verhebrewContent[0]);
            } else {
                hebrewContent.setVisibility(View.GONE);
                hebrewContent.setText("");
            }
        } else {
            hebrewContent.setVisibility(View.GONE);
        }
                    // A row tap opens the chapter view for this verse with the source tag "Fav".
                    // The chapter count is fetched at tap time.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                settings.openChapter(activityContext,
                                        nameBook,
                                        verseNumInt,
                                        bookId,
                                        chapterNumInt,
                                    adController.getChapterCount(bookId),
                                        0,"Fav");


                        }
                    });

                    button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request travels up to the ListView registered for context menus, so
                        // the menu receives the row's AdapterContextMenuInfo.
                        openContextMenu(v);
                    }
                });
                facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // Uses the numbers and decoded text captured when this row was bound.
                            String shareMsgFb = settings.buildShareText(activityContext,"FB", nameBook,
                                    verseNum, chapterNum, shareTextFb);
                            eventLogger.logEvent(activityContext,"Verse", "Menu", "Facebook");
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setQuote(shareMsgFb)
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+
                                            "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))

                                    .build();

                            ShareDialog shareDialog = new ShareDialog(FavoritesActivity.this);
                            shareDialog.show(content);
                        }


                });

                return view;
            }
        };
        // Needed so that long presses on rows, and taps on a row's menu icon, open the context
        // menu.
        registerForContextMenu(listView);
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            // Marks the tapped row and reloads the favourites so the list reflects any change.
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, FavoritesActivity.this);
        }
    });
        if (initialVerse != 0) {
            // Posted so the selection is applied after the list has been attached and laid out,
            // not during onCreate.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }

    }

    /**
     * Builds the per-row menu. The listen item is always hidden. The copy-commentary item is
     * hidden when commentaries are disabled or the row shows no usable comment. Note handling
     * depends on the notes flag and the row's note text. The WhatsApp item follows install state,
     * and the favourite and mark titles reflect the verse's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(R.menu.afxqd_swimme, menu);
        MenuItem itemFav = menu.findItem(R.id.fav);
        MenuItem itemMark = menu.findItem(R.id.mark);
        MenuItem whastapp = menu.findItem(R.id.whats);
        MenuItem itemNote = menu.findItem(R.id.note);
        MenuItem itemCopyCom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        View listViewItem = (LinearLayout) info.targetView;

        VerseCursorAdapter.VerseViewHolder tag = (VerseCursorAdapter.VerseViewHolder) listViewItem.getTag();
        TextView textViewComentario = tag.commentText;
        TextView textViewCont = tag.noteText;

        String id = String.valueOf(info.id);

        String comenContent = String.valueOf(textViewComentario
                .getText());

        String contentFeb = String.valueOf(textViewCont
                .getText());

        listen.setVisible(false);
            boolean isCommentaries = getResources().getString(R.string.jmbjBigme).
                    equals("0");
            if (isCommentaries)  {
                itemCopyCom.setVisible(false);
            }
            // The comment is treated as empty when it is blank or equals the given string
            // resource.
            if (comenContent.equals("") || comenContent.contentEquals(activityContext.getResources().getText
                    (R.string.jotbPoured))) {
                itemCopyCom.setVisible(false);
            }
            boolean isEpharawContent = getResources().getString(R.string.kperceivAbomina).
                    equals("0");
            // When notes are disabled, the note item is hidden. Otherwise, when the row shows note
            // text other than the given placeholder, the note item is retitled and a copy-note
            // item with id 7777 is added at order 9.
            if (isEpharawContent) {
                itemNote.setVisible(false);
            }  else if (!contentFeb.equals("") && !contentFeb.contentEquals(activityContext.
            getResources().getText(R.string.epharaDiscer))) {
                itemNote.setTitle(getResources().getText(R.string.lremedyGirdle));
                CharSequence remToend = activityContext.getResources().getText(R.string.pkoxyOmgfs);
                menu.add(0, 7777, 9,remToend);
            }

            boolean isWarInstalled = settings.isWhatsAppInstalled(activityContext);
            whastapp.setVisible(isWarInstalled);
            if (adController.isVerseFlagged(id)) {
                itemFav.setTitle(getResources().getText(R.string.byazvGarriso));
            }
            // A row whose background equals the default colour is unmarked, so it gets the "mark"
            // title; any other colour gets the "unmark" title.
            int priorColor = ((ColorDrawable) listViewItem.getBackground()).getColor();
            if (priorColor == backgroundColor) {
                itemMark.setTitle(getResources().getText(R.string.dokxpMountai));
            } else {
                itemMark.setTitle(getResources().getText(R.string.jpitchFhun));
            }

    }

    /**
     * The store and video entries appear only when their features are enabled. The favourites
     * entry is always hidden on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu,true);
        getMenuInflater().inflate(R.menu.appoint_forek, menu);
        MenuItem favorites = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
            if (!settings.isFeatureEnabled(activityContext, "str")) {
                store.setVisible(false);
            }
            if (!settings.isFeatureEnabled(activityContext, "vid")) {
                video.setVisible(false);
            }
        favorites.setVisible(false);
        return true;
    }
    /**
     * The adapter is detached first, since swapCursor does not close the cursor it hands back. The
     * last cursor held in the field is then closed. A note reset happens only if a note dialog was
     * opened.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (listView != null) {
            listView.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }
        if (notesChanged) {
            NoteDialogHelper.instance.reset();
        }
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }



    /**
     * Each navigation branch assigns intent, and a single startActivity call at the end launches
     * it. The store, video and unavailable remove-ads branches return early without starting
     * anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        final Intent intent;

        if (itemId == R.id.menu_notes) {

            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);

        } else if (itemId == R.id.menu_high) {

            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Marked");
            intent = new Intent(this, HighlightsActivity.class);

        }  else if (itemId == R.id.menu_feedback) {

            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Feedback");
           Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The feedback mail's address, subject and chooser title all come from string
            // resources, and the subject ends with this package name.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString( R.string.owhcikZmb) });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.esalvatiFirepan) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");

             intent = Intent.createChooser(emailIntent, getResources().
                    getString(R.string.fvgpisRtkfa));

        } else if (itemId == R.id.menu_settings) {

            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Settings");
            intent = new Intent(this, SettingsActivity.class);

        } else if (itemId == R.id.menu_store) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Store");
            settings.openLink(activityContext, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Video");
            settings.openLink(activityContext, "vid");
            return true;

        } else if (itemId == R.id.menu_ads) {

            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Remove ads");
            String ts = activityContext.getResources().getString( R.string.pwvsecWcr);
            String tsi = activityContext.getResources().getString( R.string.ysmalleEfyn);
            // The subscription screen opens only when both string resources are non-empty.
            // Otherwise the tap is consumed and nothing happens.
            if (ts.equals("") || tsi.equals("")) {
                return true;
            } else {
                intent = new Intent(this, SubscriptionActivity.class);
            }
        } else if (itemId == R.id.menu_home) {
            if (eventLogger != null) eventLogger.logEvent(activityContext, "Fav menu", "Click", "Home");

            intent = new Intent(this, MainActivity.class);

        } else if (itemId == android.R.id.home) {
            // The up button behaves like back and then also defers to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sheet is dismissed on pause so it never outlives the visible activity.
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The font size becomes a fractional scale. For example, 2 gives "1.2f" and then 1.2, and
        // 15 gives "1.15f" and then 1.15. Float.parseFloat accepts the trailing f, but a negative
        // size yields an unparsable string.
        String q = "1." +fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(q));
        // Clears the "ExtraData" preference each time the screen resumes.
        prefs.edit()
                .putString("ExtraData", "")
                .apply();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stores exactly the keys that onBottomMenuClick reads, then opens the colour sheet.
     * runOnUiThread runs the block immediately when called on the UI thread, as it is from
     * onContextItemSelected.
     */
    public void saveColorAndShowSheet(final String verseId, final int position, final int priorColor,
                                      final String verseNumber, final String content, final String bookName,
                                      final int chapterNumber, final int bookId) {
        // The preferences must be written before the sheet is shown, because onBottomMenuClick reads
        // them back. apply() updates the in-memory values at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapterNumber);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("vterebinAgainsber", verseNumber);
                editor.putString("ver_text", content);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                // The sheet layout is chosen by API level: one layout for Lollipop and later,
                // another for older releases.
                int layoutResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? R.layout.possess_altoget
                        : R.layout.knoweth_testimo;

                View view = getLayoutInflater().inflate(layoutResId, null);

                // Replaces the colorSheet field, so later dismiss calls act on this sheet.
                colorSheet = new BottomSheetDialog(FavoritesActivity.this);
                colorSheet.setContentView(view);

                // Showing a dialog for a finishing activity could fail, so the sheet is created
                // but not shown in that case.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    colorSheet.show();
                }
            }
        });
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The overlay is hidden on every completed load, even when the cursor is null or closed.
        loadingContainer.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            // A null or closed cursor is ignored, and the adapter keeps its previous data. An
            // empty result still swaps in the cursor and shows a long "no favourites" message.
            cursorAdapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                settings.showMessage(activityContext, contentRoot, String.valueOf(getResources().getText(R.string.itvgrjComfor)),
                "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the loader's cursor from the adapter and closes it, so the adapter never keeps
        // a reset cursor.
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) oldCursor.close();
        }
    }
}
