package app.quavafen.di

/**
 * Result of an operation.
 * @param success indicates operation was successful
 * @param data a reference to the data object
 * @param exception the reason the operation was not successful, if any
 */
class OperationResult(val success: Boolean, val data: String, val exception: Exception?)
