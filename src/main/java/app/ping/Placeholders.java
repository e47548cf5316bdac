/*
 * Holds twelve empty nested final classes, PlaceholderA through PlaceholderL, each with no fields
 * or methods; the outer class declares nothing besides them.
 */
package app.ping;

public final class Placeholders {

  public static final class PlaceholderA {

  }

  public static final class PlaceholderB {

  }

  public static final class PlaceholderC {

  }

  public static final class PlaceholderD {

  }

  public static final class PlaceholderE {

  }

  public static final class PlaceholderF {

  }

  public static final class PlaceholderG {

  }

  public static final class PlaceholderH {

  }

  public static final class PlaceholderI {

  }

  public static final class PlaceholderJ {

  }

  public static final class PlaceholderK {

  }

  public static final class PlaceholderL {

  }
}
