/*
 * Shows the first-run intro as a swipeable pager whose pages are chosen at start-up. onCreate
 * reads permission flags from the launching intent and the find, state and fontSize settings from
 * prefs. From these it builds the list of page type codes that the adapter turns into pages. The
 * Next button steps through the pages and calls settings.leaveActivity on the last page, once the
 * page listener has switched its label to the finish text. onResume applies a font scale derived
 * from the stored fontSize.
 */
package jewish.bible.in.english.offline.splash;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jewish.bible.in.english.offline.BaseActivity;
import jewish.bible.in.english.offline.R;

import adapters.IntroPagerAdapter;

public class CyjShoulde extends BaseActivity {
    /**
     * A value of 1 in find or state makes the matching permission pages eligible. Both stay 0 when
     * prefs is null, so in that case no page of type 1, 2 or 3 is added.
     */
    private int findValue;
    private int stateValue;
    private int fontSize;
    private boolean hasLocationPerm;
    private boolean hasStatePerm;
    private boolean hasOverlayPerm;
    private boolean hasChinesePerm;
    private boolean hasXiaomiPerm;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    private ViewPager pager;
    private Button nextButton;
    /**
     * These are page type codes in display order, handed to the adapter; the adapter's count
     * becomes pageCount.
     */
    private List<Integer> pageTypes = new ArrayList<>();
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.husba_spiri);

        settings.applyWindowStyle(activityContext, getWindow());

        if (eventLogger != null) {
            eventLogger.logScreen(this, "Intro");
        }

        Bundle extras = this.getIntent().getExtras();

        // Missing keys read as false, and with no extras at all every flag stays false. Each
        // permission page below is then added whenever its other condition holds.
        if (extras != null && !extras.isEmpty()) {
            hasLocationPerm = extras.getBoolean("Perm_Location");
            hasStatePerm = extras.getBoolean("Perm_State");
            hasOverlayPerm = extras.getBoolean("Perm_Overlay");
            hasChinesePerm = extras.getBoolean("Perm_Chinese");
            hasXiaomiPerm = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        if (prefs != null) {
            findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.nzwdybInwards)));
            stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.basheriApbco)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(activityContext.getString(R.string.fharpsVessel)));
        }

        // Pages to show: first and last always, permission pages only while still needed
        pageTypes.add(0);

        if (!hasLocationPerm && findValue == 1) {
            pageTypes.add(1);
        }

        if (!hasStatePerm && stateValue == 1) {
            pageTypes.add(2);
        }

        // The overlay page is gated by the state setting, not by a setting of its own.
        if (!hasOverlayPerm && stateValue == 1) {
            pageTypes.add(3);
        }

        if (isChinese && !hasChinesePerm) {
            pageTypes.add(4);
        }

        if (isXiaomi && !hasXiaomiPerm) {
            pageTypes.add(5);
        }

        // Types 0 and 6 are always present, so there are at least two pages and the first page is
        // never the last one.
        pageTypes.add(6);

        this.pager = findViewById(R.id.wajbzpWherewi);
        TabLayout tabLayout = findViewById(R.id.tabs);
        this.nextButton = findViewById(R.id.button);
        IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), 1, pageTypes);
        this.pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(this.pager);
        // This is cached once, and the list is not changed afterwards, so it stays equal to the
        // number of pages.
        this.pageCount = adapter.getCount();

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving needs both the finish label and the last page. The label is set only in
                // onPageSelected, so before any page change the button keeps the text from the
                // layout.
                if (CyjShoulde.this.nextButton.getText().toString().equals(CyjShoulde.this.getResources().getString(R.string.gomefcWakug))
                        && CyjShoulde.this.pager.getCurrentItem() + 1 == CyjShoulde.this.pageCount) {
                    settings.leaveActivity(activityContext, "IntroActivity");
                }

                // The advance runs even after leaveActivity. On the last page it asks for index
                // pageCount, which is one past the final index.
                if (CyjShoulde.this.pager.getCurrentItem() < CyjShoulde.this.pageCount) {
                    CyjShoulde.this.pager.setCurrentItem(CyjShoulde.this.pager.getCurrentItem() + 1);
                }
            }
        });

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, selecting index 3 shows the finish label and any other index
                // shows the next label.
                if (position == CyjShoulde.this.pageCount - 1) {
                    CyjShoulde.this.nextButton.setText(CyjShoulde.this.getResources().getString(R.string.gomefcWakug));
                } else {
                    CyjShoulde.this.nextButton.setText(CyjShoulde.this.getResources().getString(R.string.viczfuTestim));
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Font scale is built as "1.<fontSize>"
        String fs = "1." + fontSize + "f";
        // A fontSize of 2 gives "1.2f", which parseFloat reads as 1.2 because it accepts the
        // trailing f. A fontSize of 15 gives 1.15, and a fontSize left at 0 gives 1.0.
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fs));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
