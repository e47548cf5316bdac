package app.quavafen.di

/**
 * Declares no members, so instances carry no state or behaviour.
 */
class UnusedPlaceholder
