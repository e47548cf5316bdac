/*
 * Declares a final class that holds twelve empty nested static final classes, Slot1 through
 * Slot12; none of them has fields or methods.
 */
package d.e.types;

public final class Slots {

    public static final class Slot1 {
    }

    public static final class Slot2 {
    }

    public static final class Slot3 {
    }

    public static final class Slot4 {
    }

    public static final class Slot5 {
    }

    public static final class Slot6 {
    }

    public static final class Slot7 {
    }

    public static final class Slot8 {
    }

    public static final class Slot9 {
    }

    public static final class Slot10 {
    }

    public static final class Slot11 {
    }

    public static final class Slot12 {
    }
}
