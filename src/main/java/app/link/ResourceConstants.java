package app.link;

/**
 * Groups twenty-one empty nested classes, Item1 through Item21. Each is final and declares no
 * fields or methods, so none can be subclassed or carry state.
 */
public final class ResourceConstants {
  public static final class Item1 {
  }

  public static final class Item2 {
  }

  public static final class Item3 {
  }

  public static final class Item4 {
  }

  public static final class Item5 {
  }

  public static final class Item6 {
  }

  public static final class Item7 {
  }

  public static final class Item8 {
  }

  public static final class Item9 {
  }

  public static final class Item10 {
  }

  public static final class Item11 {
  }

  public static final class Item12 {
  }

  public static final class Item13 {
  }

  public static final class Item14 {
  }

  public static final class Item15 {
  }

  public static final class Item16 {
  }

  public static final class Item17 {
  }

  public static final class Item18 {
  }

  public static final class Item19 {
  }

  public static final class Item20 {
  }

  public static final class Item21 {
  }
}
