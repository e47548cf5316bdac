package com.lanretro.accessibilityhelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.collection.LruCache;

/**
 * ActivityTracker provides global foreground activity information.
 */
@Deprecated
public class ActivityTracker
{
    private static final ComponentName EMPTY_COMPONENT_NAME = new ComponentName("", "");
    private static final String TAG = ActivityTracker.class.getSimpleName();
    private static final int INVALID_ACTIVE_WINDOW_ID = -1;
    private Context mContext;
    private ActiveWindowProvider mActiveWindowProvider;

    /**
     * Provide callback for service to retrieve active window id.
     */
    public interface ActiveWindowProvider
    {
        /**
         * Retrieve active window id for tracker.
         */
        int getActiveWindowId ();
    }

    /**
     * Window id to component, recorded from window state changes; constructed with 10.
     */
    private LruCache<Integer, ComponentName> mRecentActivityWindows = new LruCache<Integer, ComponentName>(10);
    private int mForegroundActiveWindowId = INVALID_ACTIVE_WINDOW_ID;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param provider the provider.
     */
    public ActivityTracker (Context context, ActiveWindowProvider provider)
    {
        mContext = context.getApplicationContext();
        mActiveWindowProvider = provider;
    }

    /**
     * Unknown window ids map to EMPTY_COMPONENT_NAME, so comparisons never see null.
     */
    private ComponentName getComponentName (int windowId)
    {
        ComponentName componentName = mRecentActivityWindows.get(windowId);
        if (componentName == null)
            return EMPTY_COMPONENT_NAME;
        return componentName;
    }

    /**
     * Records the active window as foreground. Returns true only when its component differs from
     * the previous one; two unknown windows compare equal.
     */
    private boolean updateForegroundActivity ()
    {
        int activeWindowId = mActiveWindowProvider.getActiveWindowId();
        ComponentName previousComponentName = getComponentName(mForegroundActiveWindowId);
        ComponentName activeComponentName = getComponentName(activeWindowId);

        mForegroundActiveWindowId = activeWindowId;
        if (activeComponentName.equals(previousComponentName))
            return false;

        return true;
    }

    /**
     * Activities and dialog classes are stored with their full name. Any other window is stored as
     * its package with an empty class, for example (com.example, "").
     */
    private void updateRecentActivityWindows (AccessibilityEvent event)
    {
        boolean isActivitySucceed = true;
        ComponentName componentName = new ComponentName(
                event.getPackageName() != null ? event.getPackageName().toString(): "",
                event.getClassName() != null ? event.getClassName().toString(): "");

        isActivitySucceed = (isActivity(componentName) || isDialog(componentName.getClassName()));
        if (isActivitySucceed)
        {
            mRecentActivityWindows.put(event.getWindowId(), componentName);
        }
        else
        {
            mRecentActivityWindows.put(event.getWindowId(),
                new ComponentName(componentName.getPackageName(), ""));
        }
    }

    @NonNull
    public ComponentName get ()
    {
        return getComponentName(mForegroundActiveWindowId);
    }

    /**
     * Use PackageManager to check if component is activity.
     * If unable to load this component, return false.
     *
     * @param componentName Component name
     * @return True if component is activity.
     */
    @VisibleForTesting
    public boolean isActivity (ComponentName componentName)
    {
        try
        {
            mContext.getPackageManager()
                .getActivityInfo(componentName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            componentName.toString();
        }
        return false;
    }

    /**
     * Check if a component is dialog.
     *
     * @param className Class name
     * @return True if component name is dialog.
     */
    @VisibleForTesting
    public boolean isDialog (String className){
        boolean isSucceed = true;
        try{
            // Class.forName uses this app's loader, so only classes visible to it can be
            // recognised; any other class name yields false.
            isSucceed = DialogInterface.class.isAssignableFrom(Class.forName(className));
        } catch(ClassNotFoundException e){
            isSucceed = false;
            }
        return isSucceed;
    }

    /**
     * Check for the given event if foreground activity is new.
     *
     * @param event The event
     * @return True if foreground package is new
     */
    public boolean isNewActivityOrDialog (@NonNull AccessibilityEvent event)
    {
        // Focus, click or scroll events from the current foreground window return false without
        // asking the provider. Window state changes are recorded before the check, windows changes
        // only check, and all other event types return false.
        switch (event.getEventType())
        {
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
            {
                if (event.getWindowId() == mForegroundActiveWindowId)
                    return false;
                return updateForegroundActivity();
            }
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
            {
                updateRecentActivityWindows(event);
                return updateForegroundActivity();
            }
            case AccessibilityEvent.TYPE_WINDOWS_CHANGED:
                return updateForegroundActivity();
        }
        return false;
    }
}
