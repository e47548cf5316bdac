/*
 * Declares an empty class; DomainWhiteList creates one instance per list.
 */
package app.whitelist;

public class WhiteListState {
}
