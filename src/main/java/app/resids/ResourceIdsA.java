package app.resids;

/** Android resource id kept as a raw number. */
public final class ResourceIdsA {
  /**
   * Compile-time constant inlined into callers; recompile them whenever this value changes.
   */
  public static final int resourceId = 2131230886;
}
