/*
 * Holds two fixed integer constants named for dialog and screen layouts.
 */
package app.res;

public final class DialogIds {

        public static final int dialogLayout = 2131493056;
        public static final int screenLayout = 2131493069;
}
