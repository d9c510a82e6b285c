/*
 * Holds one fixed integer constant named for a theme layout.
 */
package app.res;

public final class LayoutIds {

        public static final int themeLayout = 2130968820;
}
