/*
 * Runs the launch chain in one loop. Each pass builds the activity named by the current intent,
 * advances the main looper in 500 ms steps, and takes the next activity it starts as the intent
 * for the following pass. The chain stops when a screen starts nothing, and it always stops at
 * MainActivity or CyjShoulde, which are never asked for a next intent. The backend is stopped in
 * finally even if a screen throws.
 */
package jewish.bible.in.english.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import backend.BackendStandIn;

import jewish.bible.in.english.offline.splash.CyjShoulde;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The app's start, as its host does it: the backend stand-in is started, the manifest's launcher
 * activity is launched, and each screen it hands on to is launched in turn until the home screen
 * (or the intro of a first run). Every screen reached is saved as a PNG under target/screens.
 * Run with: mvn -B test -Dtest=HostLaunch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostLaunch {

    @Test
    public void start() throws Exception {
        // The data folder comes from the backend.folder system property. Without it, Paths.get
        // receives null and the run fails before any screen is launched.
        BackendStandIn backend = BackendStandIn.start(BackendStandIn.PORT, Paths.get(System.getProperty("backend.folder")));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; intent != null; screen++) {
                // asSubclass fails at once if the component named by the intent is not an
                // Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                boolean last = activity instanceof MainActivity || activity instanceof CyjShoulde;
                intent = null;
                // The last screens get four steps, about two seconds, to finish drawing. Other
                // screens get up to sixty steps, about thirty seconds, to hand on. Thread.sleep
                // gives background threads real time as well, since idleFor only moves the looper
                // clock.
                for (int i = 0; i < (last ? 4 : 60) && intent == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    Thread.sleep(20);
                    if (!last) {
                        intent = shadowOf(activity).getNextStartedActivity();
                    }
                }
                // Files are named by screen number and class, for example "1-" followed by the
                // launcher's simple name. The path is relative to the working directory's parent.
                save(activity, new File("../screens", screen + "-" + type.getSimpleName() + ".png"));
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Lays the window's decor view out at a fixed 1080 by 1920 and draws it into an ARGB bitmap,
     * so every image has the same size whatever the configuration. PNG is lossless, so the quality
     * value of 100 has no effect.
     */
    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getCanonicalPath());
    }
}
