package app.provider;

/**
 * Marks a class that listens to a provider; WhiteListProvider implements it and declares no members.
 */
public interface ProviderListener {
}
