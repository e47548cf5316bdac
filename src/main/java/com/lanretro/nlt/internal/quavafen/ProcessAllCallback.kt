/*
 * Gathers one result per handler into the shared list and resumes the waiting coroutine with that
 * list once every handler has reported.
 */
package com.lanretro.nlt.internal.quavafen

import app.quavafen.di.OperationResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ProcessAllCallback(
    private val continuation: Continuation<List<OperationResult>>,
    private val handlers: List<*>,
    private val action: String,
    private val param: String,
    private val resultList: MutableList<OperationResult>
) : (Boolean, String?, Exception?) -> Unit {
    override fun invoke(success: Boolean, data: String?, exception: Exception?) {
        // Null data is stored as an empty string.
        resultList.add(OperationResult(success, data ?: "", exception))
        // The resume happens only when the size equals the handler count exactly. Later calls
        // still add to the list but do not resume again.
        if (resultList.size == handlers.size) {
            continuation.resume(resultList)
        }
    }
}
