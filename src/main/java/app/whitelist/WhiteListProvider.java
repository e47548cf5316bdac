/*
 * Implements ProviderListener without declaring any fields or methods of its own.
 */
package app.whitelist;

import app.provider.ProviderListener;

public class WhiteListProvider implements ProviderListener {
}
