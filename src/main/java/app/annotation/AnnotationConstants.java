package app.annotation;

/**
 * Groups sixteen empty nested classes, Item1 through Item16. Each is final and declares no fields
 * or methods.
 */
public final class AnnotationConstants {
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
}
