/*
 * Shows a safe-search overlay over browser windows when a search string is found on screen.
 * onAccessibilityEvent filters events and starts a SafeSearchTask with a copy of the event. The
 * task resolves a BrowserMatch off the main thread through onBackground. onPostExecuteTask then
 * shows, moves or removes the overlay, using prevSearchString to skip a query it has already
 * handled. onEnterApp, isMonitoredApp and onExitApp set and clear the per-app state the task
 * reads, and no task starts while browserComponent is null.
 */
package com.pritario.feature.safesearch

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.view.accessibility.AccessibilityEvent
import androidx.annotation.VisibleForTesting
import app.browser.detect.BrowserOverlayComponent
import app.browser.detect.BrowserUrlResolver
import app.browser.detect.SafeSearchHelper
import app.core.SafeLog
import com.pritario.appsdk.FeatureStatus
import com.lanretro.accessibilityhelper.AccessibilityAsyncTask
import com.lanretro.accessibilityhelper.AccessibilityHelper
import com.lanretro.accessibilityhelper.AccessibilityServiceListener
import com.lanretro.mobilesecurity.appadvisor.ScanAccessibilityService

class AccessibilityListener : AccessibilityServiceListener
{
	companion object
	{
		private const val TAG = "SSAccessListener"
	}

	// Both lateinit fields are set in onCreate; reading either earlier throws
	// UninitializedPropertyAccessException.
	private lateinit var accessibilityService: ScanAccessibilityService
	private lateinit var appContext : Context
	// Set by onEnterApp and cleared by onExitApp; each SafeSearchTask reads it once, in its init
	// block.
	private var component: ComponentName? = null
	// Must be non-null for onAccessibilityEvent to start a task; cleared by onExitApp.
	private var browserComponent: BrowserOverlayComponent? = null
	// Last search string that was acted on, compared ignoring case, so "Cats" after "cats" changes
	// nothing. Reset on exit and when a task has no browser component.
	private var prevSearchString : String? = null

	override fun onServiceConnected() { }

	override fun onCreate(scanAccessibilityService: ScanAccessibilityService)
	{
		SafeLog.debug(TAG, "onCreate called")
		this.accessibilityService = scanAccessibilityService
		appContext = scanAccessibilityService.applicationContext
	}

	override fun onConfigurationChanged(newConfig: Configuration) {

	}

	// Takes the component name, the browser component and an event copy at construction. Later
	// changes to the listener's fields therefore do not reach a task that is already running.
	class SafeSearchTask(mAccessibilityListener: AccessibilityListener, private val mService: AccessibilityService
								 , event: AccessibilityEvent, browserComponent: BrowserOverlayComponent?)

		: AccessibilityAsyncTask<Void, Void, BrowserUrlResolver.BrowserMatch?>()
	{
		private var componentName: ComponentName? = null
		private var browserComponent : BrowserOverlayComponent? = null
		private val mAccessibilityListener: AccessibilityListener


		private val event: AccessibilityEvent

		/**
		 * With no browser component, clearing prevSearchString makes the next match act even if
		 * its text repeats.
		 */
		override fun onBackgroundExecute(vararg params: Void): BrowserUrlResolver.BrowserMatch?
		{
			val match: BrowserUrlResolver.BrowserMatch?
			if(browserComponent == null)
			{
				SafeLog.debug("SafeSearchTask", "Browser component is null for component: " + componentName)
				mAccessibilityListener.prevSearchString = null
				match = null
			}
			else
			{
				match = mAccessibilityListener.onBackground(this, browserComponent!!, componentName!!, mService, event)
			}
			return match
		}

		override fun onCancelled(`object`: BrowserUrlResolver.BrowserMatch?)
		{
			super.onCancelled(`object`)
			// Recycles the copy obtained in init, here and in onPostExecute, so it is released
			// whether the task finishes or is cancelled.
			event.recycle()
		}

		override fun onPostExecute(match: BrowserUrlResolver.BrowserMatch?)
		{
			super.onPostExecute(match)
			event.recycle()

			// A null match leads onPostExecuteTask to remove the overlay.
			mAccessibilityListener.onPostExecuteTask(match, browserComponent)
		}

		init
		{
			this.mAccessibilityListener = mAccessibilityListener
			// The event is copied because the one passed to onAccessibilityEvent may be reused
			// once that call returns.
			this.event = mAccessibilityListener.obtainEvent(event)
			this.componentName = mAccessibilityListener.component
			this.browserComponent = browserComponent
		}
	}

	/**
	 * Handle the accessibility event and hand off to a worker thread
	 */
	override fun onAccessibilityEvent(event: AccessibilityEvent)
	{
		val safeSearchFeature = SafeSearchHelper.instance.findSafeSearchFeature(appContext)

		// Returns early unless the feature exists and is entitled, the event is a window state or
		// content change, setup is done, the preference is on and a package name is present.
		if(safeSearchFeature == null || safeSearchFeature.entitlement.value != FeatureStatus.Entitlement.ENABLED)
		{
			return
		}

		val eventType = event.eventType
		if(eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
		{
			return
		}
		if(!safeSearchFeature.isSetupCompleted() || !safeSearchFeature.safeSearchPreferences.isEnabled)
		{
			return
		}

		if(event.packageName == null)
		{
			SafeLog.debug(TAG, "Event with null package name")
			return
		}

		browserComponent?.let {component ->

			getSafeSearchTask(this, this.accessibilityService, event, component).executeOnExecutor()
		}
	}

	@VisibleForTesting
	internal fun getSafeSearchTask(accessibilityListener: AccessibilityListener, service: AccessibilityService, event: AccessibilityEvent, browserComponent: BrowserOverlayComponent): SafeSearchTask
	{
		return SafeSearchTask(accessibilityListener, service, event, browserComponent)
	}

	override fun onDestroy() { }

	// Checks cancellation before obtaining the helper and again before resolving, returning null
	// either time. The finally block recycles the helper on every path, including when resolve
	// throws.
	@VisibleForTesting
	internal fun onBackground(safeSearchTask: SafeSearchTask, browserComponent: BrowserOverlayComponent, componentName: ComponentName, service: AccessibilityService, event: AccessibilityEvent): BrowserUrlResolver.BrowserMatch?
	{
		val config: BrowserUrlResolver = browserComponent.config
		var helper: AccessibilityHelper? = null

		return try
		{
			if(safeSearchTask.isCancelled)
			{
				SafeLog.debug(TAG, "task is cancelled; skip obtain")
				null
			}
			else
			{
				helper = obtainHelper(service, event)
				if(helper == null)
				{
					SafeLog.debug(TAG, "accessibility helper is null")
					null
				}
				else
				{
					when
					{
						safeSearchTask.isCancelled -> {
							SafeLog.debug(TAG, "task is cancelled; skip finding url")
							null
						}
						else -> config.resolve(componentName, helper, browserComponent)
					}
				}
			}
		}
		finally
		{
			helper?.recycle()
		}
	}

	// A match with a search string acts only when its text differs from prevSearchString. A null
	// match, a missing string or a null component removes the overlay instead.
	@VisibleForTesting
	internal fun onPostExecuteTask(match: BrowserUrlResolver.BrowserMatch?, browserComponent: BrowserOverlayComponent?)
	{
		if(match?.searchString != null && browserComponent != null)
		{
			if(!match.searchString.equals(prevSearchString, ignoreCase = true))
			{
				browserComponent.searchQuery = match.searchString
				if(browserComponent.searchQuery != null)
				{
					//if bounds changed - remove and show again with new bounds
					if(browserComponent.lastBoundsHeight != 0 && (match.bounds.height() != browserComponent.lastBoundsHeight || match.bounds.width() != browserComponent.lastBoundsWidth))
					{
						SafeLog.debug("OverlayComponent", "Bound changed")
						SafeSearchHelper.instance.findSafeSearchFeature(browserComponent.mAppContext)?.safeSearchOverlayManager?.removeOverlay(false)
						SafeSearchHelper.instance.findSafeSearchFeature(browserComponent.mAppContext)?.safeSearchOverlayManager?.showOverlay(match.bounds, browserComponent)
					}
					else
					{
						SafeSearchHelper.instance.findSafeSearchFeature(browserComponent.mAppContext)?.safeSearchOverlayManager?.showOverlay(match.bounds, browserComponent)
					}

					// Stored after showing, so the next match is compared against these bounds.
					browserComponent.lastBoundsHeight = match.bounds.height()
					browserComponent.lastBoundsWidth = match.bounds.width()
				}
				else
				{
					SafeLog.debug("OverlayComponent", "search string is null")
				}
				// Updated even when searchQuery reads back null, so the same text is not tried
				// again.
				prevSearchString = match.searchString
			}
		}
		else
		{
			SafeSearchHelper.instance.findSafeSearchFeature(appContext)?.safeSearchOverlayManager!!.removeOverlay(true)
		}
	}


	@VisibleForTesting
	internal fun obtainHelper(service: AccessibilityService, event: AccessibilityEvent): AccessibilityHelper?
	{
		return AccessibilityHelper.obtain(service, event)
	}

	@VisibleForTesting
	internal fun obtainEvent(event: AccessibilityEvent): AccessibilityEvent
	{
		return AccessibilityEvent.obtain(event)
	}

	// Returns false while the feature is not entitled, without looking in the map.
	override fun isMonitoredApp(componentName: ComponentName): Boolean
	{
		val safeSearchFeature = SafeSearchHelper.instance.findSafeSearchFeature(appContext)
		val serviceStatus = safeSearchFeature?.entitlement?.value

		if(serviceStatus != FeatureStatus.Entitlement.ENABLED)
		{
			return false
		}
		//get browser overlay component from Map
		safeSearchFeature!!.browserComponentManager.apply {

			// A component that is missing from browserComponentMap counts as not monitored.
			browserComponent = browserComponentMap[componentName]
			if(browserComponent == null)
			{
				SafeLog.debug(TAG, "Browser component is null for component: $componentName in isMonitoredApp")

				return false
			}
		}
		return true
	}

	override fun onEnterApp(componentName: ComponentName)
	{
		// Only records the name; the next SafeSearchTask picks it up.
		component = componentName
	}

	override fun onExitApp(componentName: ComponentName)
	{
		SafeLog.debug(TAG, "Browser component : $componentName in onExitApp")
		// Clears all per-app state so the next app starts without a stale query. removeOverlay
		// gets true here, as on the no-match path, while a bounds change passes false.
		component = null
		browserComponent = null
		prevSearchString = null
		val safeSearchFeature = SafeSearchHelper.instance.findSafeSearchFeature(appContext)
		val safeSearchOverlayManager = safeSearchFeature?.safeSearchOverlayManager

		if(safeSearchOverlayManager != null)
		{
			//removeOverlay
			safeSearchOverlayManager.removeOverlay(true)
		}
	}
}
