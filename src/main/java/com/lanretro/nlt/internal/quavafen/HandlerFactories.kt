package com.lanretro.nlt.internal.quavafen

import app.di.LicensingClient

import java.util.HashSet

/**
 * Action handler factories.
 */
object HandlerFactories : HashSet<LicensingClient.ActionHandlerProvider>()
