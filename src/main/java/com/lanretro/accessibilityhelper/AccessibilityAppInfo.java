/*
 * Works out which app component is in the foreground from accessibility events. The entry point is
 * getComponentName(event, service). A window-state event caches its package and class under its
 * window id and becomes current only if that window holds the active root node. A content-change
 * event from a different window promotes the cached component once that window has become active.
 * Before storing, the component is cut down to package only unless its class is a declared
 * activity or a loadable DialogInterface class, and getLastComponentName returns the stored value
 * without processing anything.
 */
package com.lanretro.accessibilityhelper;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import app.core.SafeLog;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@Deprecated
public class AccessibilityAppInfo {

  /**
   * Empty package and class; this is returned until a window-state event from the active window
   * arrives.
   */
  private ComponentName mCurrentComponent = new ComponentName("", "");
  /**
   * -1 means no window has been accepted yet, so the first content-change event always takes the
   * active-window check.
   */
  private int mActiveWindowId = -1;

  /**
   * Only four window ids are remembered. A content event from a window evicted in
   * least-recently-used order finds no entry and leaves the current component unchanged.
   */
  private static final int COMPONENT_CACHE_SIZE = 4;
  private final LruCache<Integer, ComponentName> mComponentCache
      = new LruCache<>(COMPONENT_CACHE_SIZE);
  private static final String TAG = "AccessibilityAppInfo";

  /**
   * Uses the window id of the active window's root node and recycles that node after reading the
   * id. When there is no root, it falls back to the event's own id, so the caller's comparison
   * then matches.
   */
  private int getActiveWindowId(AccessibilityEvent event, AccessibilityService accessibilityService) {
    int windowId = event.getWindowId();
    AccessibilityNodeInfo rootNode = accessibilityService.getRootInActiveWindow();
    if (rootNode != null) {
      windowId = rootNode.getWindowId();
      AccessibilityHelper.recycle(rootNode);
    }
    return windowId;
  }

  @NonNull
  public ComponentName getComponentName(@NonNull AccessibilityEvent event,
      @NonNull AccessibilityService accessibilityService) {

    // Null input is only logged; the previously stored component is still returned.
    if (event == null
        || event.getPackageName() == null
        || event.getClassName() == null
        || accessibilityService == null) {
      SafeLog.debug(TAG, "accessibilityService or event or package or class name is null");
    } else {
      if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
        ComponentName componentName = new ComponentName(event.getPackageName().toString(),
            event.getClassName().toString());
        // The component is cached even for inactive windows, so a later content-change event from
        // this window can restore it.
        mComponentCache.put(event.getWindowId(), componentName); // Add it to the cache

        final int activeWindowId = getActiveWindowId(event, accessibilityService);
        // Ignore events from windows that aren't active.
        if (event.getWindowId() != activeWindowId) {
          SafeLog.debug(TAG, "ignoring event from not-active window");
        } else {
          mActiveWindowId = event.getWindowId();
          mCurrentComponent = getComponentName(accessibilityService.getApplicationContext(), componentName);
        }
      } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
        // If we've changed windows, check to see if the new window is already
        // active
        if (event.getWindowId() != mActiveWindowId) {
          // The root node is queried only when the event's window differs from the one already
          // accepted, so content changes in the active window skip the lookup.
          final int activeWindowId = getActiveWindowId(event, accessibilityService);
          if (event.getWindowId() == activeWindowId) {
            ComponentName componentName = mComponentCache.get(event.getWindowId());
            // A window never seen through a state event, or one already evicted, changes nothing.
            if (componentName != null) {
              mActiveWindowId = event.getWindowId();
              mCurrentComponent = getComponentName(accessibilityService.getApplicationContext(),
                  componentName);
              SafeLog.debug(TAG, new StringBuilder().append("windowid=")
                  .append(event.getWindowId())
                  .append(" component=")
                  .append(componentName.flattenToShortString())
                  .toString());
            }
          }
        }
      }

    }
    return mCurrentComponent;
  }

  @NonNull
  public ComponentName getLastComponentName() {
    return mCurrentComponent;
  }

  /**
   * Keeps the full name for activities and dialogs. Any other class becomes (package, ""), so
   * different non-activity classes from one package compare equal.
   */
  private ComponentName getComponentName(@NonNull Context context,
      @NonNull ComponentName componentName) {
    if (isActivity(context, componentName) || isDialog(componentName.getClassName())) {
      return componentName;
    }
    return new ComponentName(componentName.getPackageName(), "");
  }

  private boolean isActivity(@NonNull Context context, @NonNull ComponentName componentName) {
    try {
      // getActivityInfo throws NameNotFoundException for classes not declared as activities, so
      // returning normally is enough to answer true.
      context.getPackageManager().getActivityInfo(componentName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      componentName.toString();
      return false;
    }
  }

  private boolean isDialog(@NonNull String className) {
    try {
      // Class.forName loads through this app's class loader, so a class that cannot be found there
      // yields false.
      return DialogInterface.class.isAssignableFrom(Class.forName(className));
    } catch (ClassNotFoundException ignored) {
    }
    return false;
  }

}
