/*
 * Resumes the waiting coroutine with the callback's result, storing null data as an empty string.
 */
package com.lanretro.nlt.internal.quavafen

import app.quavafen.di.OperationResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ProcessFirstCallback(private val continuation: Continuation<OperationResult>) :
    (Boolean, String?, Exception?) -> Unit {
    override fun invoke(success: Boolean, data: String?, exception: Exception?) {
        continuation.resume(OperationResult(success, data ?: "", exception))
    }

}
