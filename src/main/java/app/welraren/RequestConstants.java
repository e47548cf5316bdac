package app.welraren;

/**
 * Groups thirteen empty final nested classes, Item1 through Item13, none with members.
 */
public final class RequestConstants {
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
}
