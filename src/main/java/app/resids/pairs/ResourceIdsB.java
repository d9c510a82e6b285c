package app.resids.pairs;

/** Android resource ids kept as raw numbers. */
public final class ResourceIdsB {
  /**
   * Both ids are inlined constants, so callers keep old values until recompiled.
   */
  public static final int firstResourceId = 2131296810;

  public static final int secondResourceId = 2131296951;
}
