/*
 * Declares an empty public class with no fields or methods.
 */
package d.e.net.config;

public class EmptyConfig {
}
