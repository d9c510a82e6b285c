/*
 * Robolectric tests for the per-verse actions on ChapterActivity, run on Genesis 1 (3 chapters, no
 * target verse) opened through ChapterActivityTest's helpers. Actions are triggered in three ways:
 * by tapping a row (tap), by choosing a context menu item with fake menu info (choose), or by
 * asking the screen to fill a real context menu (menuFor). Results are read back from the database
 * with mark(), getNote and isVerseFlagged, from the clipboard, or from the intent the activity
 * started. In this chapter a row's position is its verse id minus one, so position 2 is verse id
 * 3.
 */
package jewish.bible.in.english.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import app.bible.storage.BibleDatabase;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;
import jewish.bible.in.english.offline.splash.VerseShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {
    private Application app;
    private BibleDatabase database;
    /**
     * Opened once in setUp; every test acts on this one screen and its verse list.
     */
    private ChapterActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        app = RuntimeEnvironment.getApplication();
        database = TestData.load(app);
        activity = ChapterActivityTest.open(ChapterActivityTest.reading(app, 1, "Genesis", 1, 3, 0));
        list = activity.findViewById(android.R.id.list);
    }

    @After
    public void tearDown() throws Exception {
        TestData.reset();
    }

    private View row(int position) {
        return ChapterActivityTest.row(activity, position);
    }

    /**
     * Scans the marked verses for a row whose first column equals verseId and returns its mark. It
     * returns 0 when the verse is unmarked, which is how a cleared mark is detected. The database
     * is opened first because the test reads it directly.
     */
    private int mark(long verseId) {
        database.openDatabase();
        try (android.database.Cursor cursor = database.getMarkedVerses()) {
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                if (cursor.getLong(0) == verseId) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
                }
            }
        }
        return 0;
    }

    private void tap(int position) throws Exception {
        // Drives the list's item click with a newly bound row, its position and the adapter's id
        // for it, then settles.
        list.performItemClick(row(position), position, list.getAdapter().getItemId(position));
        TestData.settle();
    }

    /** Runs a context menu item on a row, the way a long press does. */
    private boolean choose(int itemId, int position) throws Exception {
        // The menu info is captured from the pressed row before the last row is bound below, so it
        // still points at the pressed position.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(position), position,
                list.getAdapter().getItemId(position));
        // The list binds its rows top to bottom, which leaves the cursor on the last one.
        row(list.getAdapter().getCount() - 1);
        MenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // The caller gets whether the activity handled the item; settle runs afterwards so the
        // result is visible in the database and views.
        boolean handled = activity.onContextItemSelected(item);
        TestData.settle();
        return handled;
    }

    private ContextMenu menuFor(int position) {
        // ContextMenuBuilder is a real menu implementation, so findItem, titles and visibility
        // reflect what onCreateContextMenu actually put there.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list,
                new AdapterView.AdapterContextMenuInfo(row(position), position, list.getAdapter().getItemId(position)));
        return menu;
    }

    @Test
    public void aTapMarksAVerseInTheColourPickedAndASecondTapClearsIt() throws Exception {
        // Tapping an unmarked verse opens the colour sheet. Choosing blue stores mark 2 for verse
        // id 3 and paints the row R.color.teverPerfect.
        tap(2);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.blue).performClick();
        TestData.settle();
        assertEquals(2, mark(3));
        assertEquals(app.getColor(R.color.teverPerfect), ((ColorDrawable) row(2).getBackground()).getColor());

        // A second tap on the marked verse clears the mark to 0 without the sheet, and the row
        // goes back to R.color.hprevaSlaugh.
        tap(2);
        assertEquals(0, mark(3));
        assertEquals(app.getColor(R.color.hprevaSlaugh), ((ColorDrawable) row(2).getBackground()).getColor());
    }

    @Test
    public void theMarkItemActsOnThePressedRow() throws Exception {
        // Green stores mark 9 for the last verse, id 8, giving a second marked verse to test
        // against.
        tap(7);
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        TestData.settle();
        assertEquals(9, mark(8));

        // The first verse is unmarked, so Mark opens the colour picker for it.
        choose(R.id.mark, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.gray).performClick();
        TestData.settle();
        assertEquals(1, mark(1));
        // Marking verse 1 in gray (mark 1) leaves verse 8's mark unchanged, so the item acted on
        // the pressed row and not on the row the cursor was left on.
        assertEquals(9, mark(8));

        // Mark on an already marked row clears it instead of opening the sheet.
        choose(R.id.mark, 7);
        assertEquals(0, mark(8));
    }

    @Test
    public void favouriteTogglesTheFlag() throws Exception {
        // Favourite on position 1 flags verse id "2", and the menu item title then reads
        // R.string.byazvGarriso; choosing it again removes the flag.
        choose(R.id.fav, 1);
        database.openDatabase();
        assertTrue(database.isVerseFlagged("2"));
        assertEquals(app.getString(R.string.byazvGarriso), menuFor(1).findItem(R.id.fav).getTitle().toString());
        choose(R.id.fav, 1);
        assertFalse(database.isVerseFlagged("2"));
    }

    private EditText noteField() {
        // The note editor is the latest alert dialog, and its custom view is the EditText.
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        return (EditText) shadowOf(editor).getView();
    }

    private Intent press(int button) throws Exception {
        // Clicks the given editor button, settles, and returns the activity that the button
        // started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestData.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aNoteIsAddedEditedAndDeleted() throws Exception {
        // Item 7777 is offered only once the verse has a note; choosing it later copies the note
        // text to the clipboard.
        assertNull(menuFor(0).findItem(7777));
        choose(R.id.note, 0);
        noteField().setText("God made light");
        // Saving starts an intent with rwqsvDown 1 and the book number. Handing that intent back
        // through onNewIntent reloads the screen, so the row then shows the note.
        Intent saved = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, saved.getIntExtra("rwqsvDown", 0));
        assertEquals(1, saved.getIntExtra("Book", 0));
        activity.onNewIntent(saved);
        TestData.settle();
        // The stored note starts with the typed text followed by "|", so the check uses startsWith
        // rather than equality.
        assertTrue(database.getNote(10, 1, 1).startsWith("God made light|"));
        assertEquals("God made light", ((android.widget.TextView) row(0).findViewById(R.id.noteText)).getText().toString());
        assertNotNull(menuFor(0).findItem(7777));

        choose(R.id.note, 0);
        // Reopening the editor pre-fills it with the saved text, and a second save replaces it.
        assertEquals("God made light", noteField().getText().toString());
        noteField().setText("God made the light");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(database.getNote(10, 1, 1).startsWith("God made the light|"));

        choose(7777, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("God made the light", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(R.id.note, 0);
        // The neutral button deletes the note. The started intent carries rwqsvDown 2, and getNote
        // then returns null.
        Intent deleted = press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(2, deleted.getIntExtra("rwqsvDown", 0));
        assertNull(database.getNote(10, 1, 1));
    }

    @Test
    public void copyAndShareHandTheVerseOn() throws Exception {
        // Copy places the verse text, a newline and the reference "Genesis 1:1" on the clipboard.
        // Share sends exactly that same text, which the later check compares against.
        choose(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("In the beginning God created the heaven and the earth.\nGenesis 1:1"));

        // The copycom item copies the verse's commentary alone.
        choose(R.id.copycom, 0);
        assertEquals("The opening verse names God as the maker of all things.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(R.id.share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));

        // The face item goes through a chooser too, and its text includes a store link with the
        // app's package id.
        choose(R.id.face, 0);
        Intent facebook = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=jewish.bible.in.english.offline"));

        // Share-as-image starts VerseShareActivity with verse number 1 and the book name.
        choose(R.id.share_as_img, 0);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("v_number", 0));
        assertEquals("Genesis", image.getStringExtra("b_name"));
    }

    @Test
    public void whatsAppIsOfferedOnlyWhenInstalled() throws Exception {
        // The WhatsApp item stays hidden until a package named com.whatsapp is installed in the
        // shadow package manager. Once it is shown, choosing it sends the verse straight to that
        // package.
        assertFalse(menuFor(0).findItem(R.id.whats).isVisible());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        assertTrue(menuFor(0).findItem(R.id.whats).isVisible());
        choose(R.id.whats, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));
    }
}
