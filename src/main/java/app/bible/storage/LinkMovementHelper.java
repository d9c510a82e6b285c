/*
 * Static factory that returns the platform's shared LinkMovementMethod, which a TextView needs
 * before taps on its links take effect.
 */
package app.bible.storage;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Movement method that makes the links in a commentary tappable.
 */
public final class LinkMovementHelper {
    private LinkMovementHelper() {
    }

    public static MovementMethod create() {
        return LinkMovementMethod.getInstance();
    }
}
