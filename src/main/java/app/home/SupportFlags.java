package app.home;

/**
 * Groups sixteen empty nested classes, Flag1 through Flag16. Each is final and declares no fields
 * or methods.
 */
public final class SupportFlags {

    public static final class Flag1 {
    }

    public static final class Flag2 {
    }

    public static final class Flag3 {
    }

    public static final class Flag4 {
    }

    public static final class Flag5 {
    }

    public static final class Flag6 {
    }

    public static final class Flag7 {
    }

    public static final class Flag8 {
    }

    public static final class Flag9 {
    }

    public static final class Flag10 {
    }

    public static final class Flag11 {
    }

    public static final class Flag12 {
    }

    public static final class Flag13 {
    }

    public static final class Flag14 {
    }

    public static final class Flag15 {
    }

    public static final class Flag16 {
    }
}
