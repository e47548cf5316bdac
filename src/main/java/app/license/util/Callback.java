/*
 * Declares a single no-argument completion hook, onComplete.
 */
package app.license.util;

public interface Callback {
    void onComplete();
}
