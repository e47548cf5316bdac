/*
 * Decides whether an accessibility window matches a configured target and, if so, collects the
 * nodes it needs. readConfig must run first: it turns activityNames into ComponentNames, replaces
 * keyword tokens with string-resource text from the target app, and reads each FormatStringConfig.
 * matchNodes then clears earlier results, applies the activity-or-package check plus the keyword
 * check, and fills three node lists through AccessibilityHelper lookups. The transient fields hold
 * this derived state, which the getters expose until the next matchNodes or recycleMatchedNodes
 * call.
 */
package com.lanretro.accessibilityhelper;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.SafeLog;
import app.text.StringHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * master config for selecting the window of interest
 */
public class WindowConfig {
    private static final String TAG = "WindowConfig";

    /**
     * Each activityNames entry must be a flattened component name that
     * ComponentName.unflattenFromString accepts, or readActivities fails.
     */
    private List<String> activityNames;
    private List<String> viewIds;
    private List<FormatStringConfig> formatStringConfigs;
    private List<ClassNameConfig> classNameConfigs;
    private String keyword;
    private int keywordFlag;

    /**
     * Derived by readConfig or matchNodes; transient keeps them out of Java serialization.
     */
    private transient List<ComponentName> activities;
    private transient List<AccessibilityNodeInfo> viewIdNodes;
    private transient List<AccessibilityNodeInfo> formatStringNodes;
    /**
     * One inner list per ClassNameConfig, in the same order as classNameConfigs.
     */
    private transient List<List<AccessibilityNodeInfo>>classNameNodesList;
    private transient List<String> terms;

    /**
     * verify that all filter is valid
     * @param name component name of the window
     * @param ah accessibility interface
     * @return false if one is invalid; otherwise true
     */
    private boolean isFilterValid(ComponentName name, AccessibilityHelper ah) {
        String className = name.getClassName();
        // A component with no class name is matched only by package plus keywords, not by exact
        // activity.
        if(className==null || name.getClassName().equals("")) {
            // just match package name and all keywords
            if(!matchPackage(name)) return false;

            if(!matchKeyword(ah)) return false;
            return true;
        }

        // activity matched
        if(!matchActivity(name)) {
            return false;
        }

        // must contain all terms
        if(!matchKeyword(ah)) {
            return false;
        }

        return true;
    }

    private boolean matchActivity(@NonNull ComponentName cn) {
        if(activities==null || cn==null) {
            SafeLog.error(TAG, "Invalid activity name");
            return false;
        }

        // ComponentName equality compares package and class, so both must match a configured
        // activity.
        return activities.contains(cn);
    }

    private boolean matchKeyword(@NonNull AccessibilityHelper ah) {
        if(ah==null) {
            return false;
        }

        // terms stays null when keyword is empty or readKeyword never ran, so the keyword check
        // then passes.
        if(terms==null || terms.isEmpty()) {
            // no keyword filter
            return true;
        }

        return ah.matchKeyword(terms, keywordFlag);
    }

    private boolean matchPackage(@NonNull ComponentName cn) {
        if(activities==null || activities.isEmpty()) {
            SafeLog.error(TAG, "No activities available");
            // With no activities to compare, any package is accepted; only the error log records
            // it.
            return true;
        }

        for(ComponentName activity : activities) {
            if(activity.getPackageName().equals(cn.getPackageName())) {
                return true;
            }
        }

        SafeLog.debug(TAG, "No matching component with the package name found");
        return false;
    }

    private boolean readActivities() {
        if(activityNames==null || activityNames.isEmpty()) {
            SafeLog.error(TAG, "invalid activityNames");
            return false;
        }

        // A fresh list replaces any earlier one; on a bad entry it keeps only the entries parsed
        // before it.
        activities = new ArrayList<>();
        ComponentName cn;
        for(String activityName : activityNames) {
            cn = ComponentName.unflattenFromString(activityName);
            if(cn==null) {
                StringHelpers.logWarningMessage("invalid activityName = ", activityName, TAG);
                return false;
            }

            activities.add(cn);
        }

        return true;
    }

    private boolean readKeyword(@NonNull Resources resources) {
        if(TextUtils.isEmpty(keyword)) {
            // no term to filter
            return true;
        }

        // Only 1 to 3 are accepted; the flag is passed unchanged to
        // AccessibilityHelper.matchKeyword.
        if(keywordFlag<1 ||
                keywordFlag>3) {
            SafeLog.error(TAG,
                    StringHelpers.newBuilderFromString("invalid flag set ").append(keywordFlag).toString());
            return false;
        }

        // break the term into 1-dim array
        terms = Utils.splitSpace(keyword);

        int id;
        // Terms are replaced in place by index, so the list keeps its length and operator
        // positions.
        for(int i=0; i<terms.size(); i++) {
            String term = terms.get(i);

            // check for logical operator
            if(term.equalsIgnoreCase("and") ||
                    term.equalsIgnoreCase("or") ||
                    term.equalsIgnoreCase("not") ||
                    term.equalsIgnoreCase("(") ||
                    term.equalsIgnoreCase(")")) {
                continue;
            }

            // With null type and package, each term must be a full "package:type/entry" name, and
            // 0 means it wasn't found. For example, "pkg:string/ok or pkg:string/done" becomes
            // [text of ok, "or", text of done].
            id = resources.getIdentifier(term, null, null);
            if(id == 0) {
                SafeLog.warn(TAG, "invalid keyword=" + term);
                return false;
            }

            try {
                terms.set(i, resources.getString(id));
            } catch (Resources.NotFoundException nfe) {
                StringHelpers.logWarningMessage("not found ", term, TAG);
                return false;
            }
        }

        return true;
    }

    /*-----------------------------------------------
                        getter
     *-----------------------------------------------*/

    @Nullable
    public List<ComponentName> getActivities() {
        return activities;
    }

    @Nullable
    public List<String> getActivityNames() {
        return activityNames;
    }

    @Nullable
    public List<ClassNameConfig> getClassNameConfigs() {
        return classNameConfigs;
    }

    /**
     * The getters return the live lists, which are null before matchNodes fills them and after
     * recycleMatchedNodes.
     */
    public List<List<AccessibilityNodeInfo>> getClassNameMatchedNodes() {
        return classNameNodesList;
    }

    public List<FormatStringConfig> getFormatStringConfigs() {
        return formatStringConfigs;
    }

    public List<AccessibilityNodeInfo> getFormatStringMatchedNodes() {
        return formatStringNodes;
    }

    @Nullable
    public String getKeyword() {
        return keyword;
    }

    public int getKeywordFlag() {
        return keywordFlag;
    }

    @Nullable
    public List<String> getTerms() {
        return terms;
    }

    public List<AccessibilityNodeInfo> getViewIdMatchedNodes() {
        return viewIdNodes;
    }

    @Nullable
    public List<String> getViewIds() {
        return viewIds;
    }

    /*-----------------------------------------------
                    additional functions
     *-----------------------------------------------*/

    /**
     *
     * @param cn       component selected
     * @param ah window under focus
     * @return true on success
     */
    public boolean matchNodes(@NonNull ComponentName cn, @NonNull AccessibilityHelper ah) {
        // empty list of matched nodes
        recycleMatchedNodes();

        // check if this config is a match for this window
        if(!isFilterValid(cn, ah)) {
            // The previous lists were already recycled and nulled above, so a non-matching window
            // leaves every node list null.
            return false;
        }

        // necessary nodes are found
        if(viewIds!=null) {
            // update view id nodes
            viewIdNodes = new ArrayList<>(viewIds.size());
            for (String id : viewIds) {
                // Adds one entry per view id, so index i lines up with viewIds index i.
                viewIdNodes.add(ah.getNode(id));
            }
        }

        // update format string nodes
        if(formatStringConfigs!=null) {
            formatStringNodes = new ArrayList<>(formatStringConfigs.size());
            for(FormatStringConfig fsc : formatStringConfigs) {
                // formatStringNodes keeps one entry per config, in config order.
                AccessibilityNodeInfo node = fsc.getNode(ah);
                formatStringNodes.add(node);
            }
        }

        // update array list for classname nodes
        if(classNameConfigs!=null) {
            classNameNodesList = new ArrayList<>(classNameConfigs.size());

            for(ClassNameConfig cnc : classNameConfigs) {
                // Each ClassNameConfig contributes its own inner list instead of merging into a
                // single flat list.
                classNameNodesList.add(cnc.getNodes(ah));
            }
        }

        // Reaching here means the filter passed; lists for null config sections stay null.
        return true;
    }

    /**
     * read this WindowConfig and initialize it
     * @param context application context
     * @param resources target resource
     * @return true on success
     */
    public boolean readConfig(@NonNull Context context, @NonNull Resources resources) {
        // Activities are resolved first because matchActivity and matchPackage read the activities
        // list.
        if(!readActivities()) {
            SafeLog.error(TAG, "invalid activityNames");
            return false;
        }

        if(keyword!=null && !readKeyword(resources)) {
            SafeLog.error(TAG, "invalid keyword");
            return false;
        }

        if(formatStringConfigs!=null) {
            // read all format string config
            for(FormatStringConfig fsc : formatStringConfigs) {
                if(!fsc.readConfig(context, resources)) {
                    // One bad FormatStringConfig discards the whole list before failing.
                    formatStringConfigs = null;
                    return false;
                }
            }
        }

        // at least one entry shall exist
        if(viewIds==null && formatStringConfigs==null && classNameConfigs==null) {
            // At least one of view ids, format strings or class names must be configured, or
            // matchNodes would collect nothing.
            SafeLog.error(TAG, "invalid WindowConfig");
            return false;
        }

        return true;
    }

    public void recycleMatchedNodes() {
        // Each list is recycled and then nulled, so the getters stop returning released nodes.
        AccessibilityHelper.recycle(viewIdNodes);
        viewIdNodes = null;

        AccessibilityHelper.recycle(formatStringNodes);
        formatStringNodes = null;

        if(classNameNodesList!=null) {
            // Every inner class-name list is recycled on its own before the outer list is dropped.
            for(List<AccessibilityNodeInfo> matchedNodes: classNameNodesList) {
                AccessibilityHelper.recycle(matchedNodes);
            }

            classNameNodesList = null;
        }
    }
}
