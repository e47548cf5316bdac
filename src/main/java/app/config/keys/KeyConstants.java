/*
 * Declares a final class with twelve empty nested static classes, KeyA through KeyL. None of them
 * has fields or methods.
 */
package app.config.keys;

public final class KeyConstants {

	public static final class KeyA {
    }

	public static final class KeyB {
    }

	public static final class KeyC {
    }

	public static final class KeyD {
    }

	public static final class KeyE {
    }

	public static final class KeyF {
    }

	public static final class KeyG {
    }

	public static final class KeyH {
    }

	public static final class KeyI {
    }

	public static final class KeyJ {
    }

	public static final class KeyK {
    }

	public static final class KeyL {
    }

}
