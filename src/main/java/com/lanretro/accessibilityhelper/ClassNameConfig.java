package com.lanretro.accessibilityhelper;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Locate nodes with specified class name.
 * <p>
 * Note: These classes are expected to be deserialized from Json by Gson, so field names must be consistent with the
 * json resource file.
 */
public class ClassNameConfig {

    private String className; // class name to look for

    private int maxCount; // number of results attempted to locate

    public String getClassName() {
        return className;
    }

    public int getMaxCount() {
        return maxCount;
    }


    /**
     * Get the list of nodes under the root node which match the specified class name.
     */
    public List<AccessibilityNodeInfo> getNodes(@NonNull final AccessibilityHelper helper) {
        // The search always starts at the helper's current root node, so a later call may return
        // different nodes. Both values come straight from the Gson-filled fields.
        return AccessibilityHelper.getNodeByClassName(helper.getRootNode(), this.className, this.maxCount);
    }

}
