package app.widget;

/**
 * Declares no members and is final, so it cannot be subclassed.
 */
public final class StyleHelperBase {
}
