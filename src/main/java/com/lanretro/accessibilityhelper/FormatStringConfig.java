package com.lanretro.accessibilityhelper;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;

import app.text.StringHelpers;
import app.core.SafeLog;

import java.util.List;

/**
 * Format string and the corresponding flags. Specifically, `formatStringId` names the string resource that contains
 * format specifiers like those supported by {@link java.util.Formatter}.
 * <p>
 * Note: These classes are expected to be deserialized from Json by Gson, so field names must be consistent with the
 * json resource file.
 */
public class FormatStringConfig {

    private static final String TAG = "FormatStringConfig";

    private String formatStringId; // identifier of the format string

    private int formatStringFlag; // flag used when searching for the node

    /**
     * This stays true when the json omits the field, because Gson keeps field initializers when it
     * can call the no-argument constructor.
     */
    private boolean pickResourceFromOtherApp = true; // true if the resource is picked from other app's context

    /**
     * transient keeps these derived fields out of Gson; they are filled only by readConfig.
     */
    private transient List<String> splittedFormatStrings;

    /**
     * -1 means no literal segment has been chosen yet; getNode returns null while it stays -1.
     */
    private transient int searchStringIndex = -1;

    private transient int formatSpecifierIndex = -1;

    /**
     * Get the index of the first format specifier in the splitted format string.
     */
    public int getFormatSpecifierIndex() {
        return formatSpecifierIndex;
    }

    /**
     * Get the flag used when searching for the node
     */
    public int getFormatStringFlag() {
        return formatStringFlag;
    }

    /**
     * Get the resource string id associated with the format string
     */
    public String getFormatStringId() {
        return formatStringId;
    }

    /**
     * Get the first node matching the search string with `formatStringFlag`, null if not found
     */
    public AccessibilityNodeInfo getNode(@NonNull final AccessibilityHelper helper) {
        // This returns null if readConfig has not succeeded or the index falls outside the split
        // list.
        if (splittedFormatStrings == null || splittedFormatStrings.isEmpty()
                || searchStringIndex < 0 || searchStringIndex >= splittedFormatStrings.size()) {
            return null;
        }
        final String str = splittedFormatStrings.get(this.searchStringIndex);
        final AccessibilityNodeInfo foundNode = helper.getFirstNode(str, this.formatStringFlag, false);
        if (foundNode == null) {
            StringHelpers.logDebugMessage("not found ", str, TAG);
            return null;
        }
        return foundNode;
    }

    /**
     * Get the index of the searchable string in the splitted format string.
     */
    public int getSearchStringIndex() {
        return searchStringIndex;
    }

    /**
     * Get the format string splitted by {@link Utils#splitFormatString(String)}
     */
    public List<String> getSplittedFormatStrings() {
        return splittedFormatStrings;
    }

    /**
     * Read the string resource and split it into search string and format specifiers.
     */
    public boolean readConfig(@NonNull final Context context, @NonNull final Resources resources) {

        if (TextUtils.isEmpty(this.formatStringId)) {
            SafeLog.error(TAG, "invalid formatStringId");
            return false;
        }

        int id;
        String formatStringContent;
        if (pickResourceFromOtherApp) {
            // With null type and package, formatStringId must be a fully qualified name of the
            // form package:type/entry.
            id = resources.getIdentifier(this.formatStringId, null, null);
            if (id == 0) {
                SafeLog.error(TAG, StringHelpers.newBuilderFromString("no resource ").append(this.formatStringId).toString());
                return false;
            }

            // Only flags 1 to 3 are accepted, and only on this branch. The own-app branch takes
            // the flag as given.
            if (this.formatStringFlag < 1
                    || this.formatStringFlag > 3) {
                SafeLog.error(TAG, StringHelpers.newBuilderFromString("invalid flag set ").append(this.formatStringFlag).toString());
                return false;
            }

            try {
                formatStringContent = resources.getString(id);
            } catch (Resources.NotFoundException e) {
                SafeLog.error(TAG, StringHelpers.newBuilderFromString("not found ").append(this.formatStringId).toString());
                return false;
            }
        } else {
            // An unknown name gives id 0, and getString then throws Resources.NotFoundException to
            // the caller.
            id = context.getResources().getIdentifier(this.formatStringId, "string", context.getPackageName());

            formatStringContent = context.getString(id);
        }

        // the longest literal segment becomes the search string; also remember the first format specifier
        final List<String> items = Utils.splitFormatString(formatStringContent);
        // Example: "Saved %1$d items" splits into "Saved ", "%1$d" and " items". Both literals are
        // 6 long, and strict > keeps the earlier one, so searchStringIndex is 0 and
        // formatSpecifierIndex is 1.
        int maxLength = 0;
        for (int i = 0; i < items.size(); ++i) {
            final String str = items.get(i);
            if (!str.startsWith("%") && str.length() > maxLength) {
                maxLength = str.length();
                this.searchStringIndex = i;
            } else if (str.startsWith("%") && this.formatSpecifierIndex == -1) {
                this.formatSpecifierIndex = i;
            }
        }
        // An empty string, or one made only of specifiers, leaves no search string, so the config
        // is rejected.
        if (this.searchStringIndex == -1) {
            StringHelpers.logWarningMessage("invalid formatString=", formatStringContent, TAG);
            return false;
        }

        // The list is stored only on success, so after a failed call it stays null and getNode
        // returns null.
        this.splittedFormatStrings = items;
        return true;
    }

}
