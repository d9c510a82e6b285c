package helpers;

import android.app.Activity;
import android.content.Context;

import app.bible.storage.Analytics;
import app.bible.storage.AppSettings;
import b3.f_2;
import b3.l_2;
import d3.a_2;
import jewish.bible.in.english.offline.R;

/**
 * Full-screen ad of the chapters screen, started from its title: loaded through the ads SDK and
 * shown over the screen, unless ads were removed. stop() drops a load still under way.
 */
public enum AdManager {
    INSTANCE;

    private Activity host;

    public void start(Context context, final int bookId) {
        if (AppSettings.INSTANCE.getPreferences(context).getBoolean("isPurchased", false)) {
            return;
        }
        host = context instanceof Activity ? (Activity) context : null;
        final Context appContext = context.getApplicationContext();
        a_2.b(context, context.getString(R.string.fngewpMultip), new f_2.a_2().c(), 1, new a_2.a_3() {
            @Override
            public void a(l_2 error) {
                Analytics.INSTANCE.logEvent(appContext, "Admob", "Chapters " + bookId, "Error: " + error.c());
            }

            @Override
            public void b(a_2 ad) {
                if (host != null && !host.isFinishing()) {
                    ad.d(host);
                }
            }
        });
    }

    public void stop() {
        host = null;
    }
}
