/*
 * Declares a final class with twelve empty nested static classes, IdA through IdL. None of them
 * has fields or methods.
 */
package app.config.ids;

public final class IdConstants {

    public static final class IdA {
	}

    public static final class IdB {
    }

    public static final class IdC {
    }

    public static final class IdD {
    }

    public static final class IdE {
    }

    public static final class IdF {
    }

    public static final class IdG {
    }

    public static final class IdH {
    }

    public static final class IdI {
    }

    public static final class IdJ {
    }

    public static final class IdK {
    }

    public static final class IdL {
    }

}
