/*
 * Robolectric tests for ChaptersActivity, the grid of chapter numbers for one book, here always
 * Genesis, book 1. open(source) launches the screen with rwqsvDown set to source ("Main" or
 * "Remember") and settles it. cell() binds a new grid cell and returns its number text. The tests
 * check that a tap starts ChapterActivity with the chapter details and records the chapter under
 * lastGenesis. They also check that a stored lastGenesis highlights its cell and that the back
 * action depends on the source. setUp and tearDown bracket each test with TestData.reset(), the
 * same way the other screen tests do.
 */
package jewish.bible.in.english.offline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import jewish.bible.in.english.offline.MainActivity;
import jewish.bible.in.english.offline.R;
import jewish.bible.in.english.offline.TestData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {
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
        TestData.reset();
    }

    /**
     * The source extra only changes the back action: "Remember" sends the user to MainActivity,
     * and "Main" starts nothing.
     */
    private ChaptersActivity open(String source) throws Exception {
        Intent intent = new Intent(app, ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis").putExtra("rwqsvDown", source);
        ChaptersActivity activity = Robolectric.buildActivity(ChaptersActivity.class, intent).setup().get();
        TestData.settle();
        return activity;
    }

    /**
     * A null convertView makes every call bind a new cell, and R.id.qbindiVhr is the number's
     * TextView inside it.
     */
    private TextView cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.qbindiVhr);
    }

    @Test
    public void chapterTapOpensTheReader() throws Exception {
        ChaptersActivity activity = open("Main");
        GridView grid = activity.findViewById(R.id.vforsoBethuel);
        // The sample Genesis has three chapters, so the grid has three cells.
        assertEquals(3, grid.getAdapter().getCount());

        // Clicking position 1 opens chapter 2, since positions are zero-based. The intent passes
        // the chapter count 3, the name, and rwqsvDown "Chap", and the chapter is stored as the
        // string "2" under lastGenesis.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(2, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        assertEquals("Chap", reader.getStringExtra("rwqsvDown"));
        assertEquals("2", prefs.getString("lastGenesis", null));
    }

    @Test
    public void theLastChapterReadIsHighlighted() throws Exception {
        // A stored "3" maps to position 2. That cell is drawn in white and checked, while the
        // other cells use the R.color.lmasonsLapse text colour.
        prefs.edit().putString("lastGenesis", "3").commit();
        GridView grid = open("Main").findViewById(R.id.vforsoBethuel);
        assertEquals(Color.WHITE, cell(grid, 2).getCurrentTextColor());
        assertTrue(grid.isItemChecked(2));
        assertEquals(app.getColor(R.color.lmasonsLapse), cell(grid, 0).getCurrentTextColor());
    }

    @Test
    public void backFromARememberedReadingGoesHome() throws Exception {
        ChaptersActivity activity = open("Remember");
        // Back from a "Remember" launch starts MainActivity and passes the same "Remember" value
        // on.
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Remember", home.getStringExtra("rwqsvDown"));

        ChaptersActivity fromMain = open("Main");
        fromMain.onBackPressed();
        // From a "Main" launch, back starts no activity.
        assertEquals(null, shadowOf(fromMain).getNextStartedActivity());
    }

    @Test
    public void titleTapAsksForTheAdAndMenuOpensSettings() throws Exception {
        ChaptersActivity activity = open("Main");
        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.pkznCdqoa);
        assertEquals("Genesis", title.getText().toString());
        // The title shows the book name, and tapping it starts no activity; the settings menu item
        // is what starts SettingsActivity.
        title.performClick();
        TestData.settle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(jewish.bible.in.english.offline.ohkfcjpbw.SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
