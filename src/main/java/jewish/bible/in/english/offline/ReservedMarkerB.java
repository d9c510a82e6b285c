/*
 * Declares an empty final class with no fields or methods.
 */
package jewish.bible.in.english.offline;

public final class ReservedMarkerB {
}
