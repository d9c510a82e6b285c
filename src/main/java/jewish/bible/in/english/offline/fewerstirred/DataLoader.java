/*
 * Eager singleton whose init forwards the given context to TinglWdvth.getInstance().registerToken;
 * it holds no state of its own.
 */
package jewish.bible.in.english.offline.fewerstirred;

import android.content.Context;

/**
 * Background data of the splash: registers this device's push token with the backend.
 */
public final class DataLoader {
    private static final DataLoader INSTANCE = new DataLoader();

    private DataLoader() {
    }

    public static DataLoader getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        TinglWdvth.getInstance().registerToken(context);
    }
}
