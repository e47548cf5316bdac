package com.lanretro.nlt.internal.quavafen

import app.core.SafeLog
import app.di.LicensingClient.ActionHandlerProvider
import app.di.LicensingClient.LicenseActionHandler
import app.quavafen.di.OperationResult
import app.quavafen.di.StringMapTypeToken
import com.google.gson.Gson
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

/** Every action handler that the registered providers supply. */
internal fun handlersOf(providers: Set<ActionHandlerProvider>): List<LicenseActionHandler> =
    providers.flatMap { it.getHandlers() }

/**
 * The handler action that a job's data names, with its input; the action is empty when no handler
 * takes it.
 */
internal fun actionForJob(handlers: List<LicenseActionHandler>, jobName: String, data: JSONObject?): Pair<String, String> {
    val (action, input) = CcJobToActionsMapper(data)
    SafeLog.debug("nlt", "Job $jobName maps to action '$action'")
    return if (handlers.any { action in it.getActionNames() }) action to input else "" to input
}

/** Runs the action on the first handler that takes it. */
internal suspend fun requestAction(handlers: List<LicenseActionHandler>, action: String, data: String): OperationResult =
    suspendCoroutine { continuation ->
        handlers.first { action in it.getActionNames() }.requestAction(action, data, ProcessFirstCallback(continuation))
    }

/** The request properties that the handlers taking the action add: each answers a JSON string map. */
internal suspend fun requestHandlerProperties(handlers: List<LicenseActionHandler>, action: String): Map<String, String> {
    val takers = handlers.filter { action in it.getActionNames() }
    if (takers.isEmpty()) return emptyMap()
    val results = suspendCoroutine<List<OperationResult>> { continuation ->
        val callback = ProcessAllCallback(continuation, takers, action, "", mutableListOf())
        takers.forEach { it.requestAction(action, "", callback) }
    }
    return results.filter { it.success && it.data.isNotEmpty() }
        .flatMap { Gson().fromJson<Map<String, String>>(it.data, StringMapTypeToken().type).entries }
        .associate { it.key to it.value }
}
