/*
 * Wraps one root AccessibilityNodeInfo and searches its tree by text or content description, view
 * id, class name, a path of child indexes, or a keyword expression built from text hits. The root
 * comes from the active window or from climbing an event's source to its topmost ancestor. Static
 * helpers run the same walks on any node and collect texts depth-first, and others check whether
 * ScanAccessibilityService is enabled and open the system accessibility settings. Each node
 * fetched with getParent, getChild or a find call is recycled once used. Nodes returned to callers
 * are fresh copies the caller must recycle, and recycle() releases the root when the helper is
 * done.
 */
package com.lanretro.accessibilityhelper;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretro.mobilesecurity.appadvisor.ScanAccessibilityService;

import app.core.SafeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@TargetApi(14)
public class AccessibilityHelper
{
    private static final String TAG = AccessibilityHelper.class.getSimpleName();

    /**
     * Root of every instance search; recycle() releases it and sets it to null, so no instance
     * search may run after that.
     */
    private AccessibilityNodeInfo mRootNode;

    /**
     * Only obtain(AccessibilityNodeInfo) calls this, and it refuses null, so mRootNode starts
     * non-null.
     */
    private AccessibilityHelper (AccessibilityNodeInfo node)
    {
        mRootNode = node;
    }

    /**
     * Returns node's position among its parent's children, or -1 when node is null, has no parent
     * or is not found. Example: node equals the second of three children, so i=1 sets index=1, the
     * index<0 test ends the loop and 1 is returned. Every fetched child and the parent are
     * recycled.
     */
    public static int getChildIndex (AccessibilityNodeInfo node)
    {
        int index = -1;
        if (node != null)
        {
            AccessibilityNodeInfo parent = node.getParent();
            if (parent != null)
            {
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount && index < 0; ++i)
                {
                    AccessibilityNodeInfo child = parent.getChild(i);
                    // equals rather than == because getChild hands back a separate object even for
                    // the same view.
                    if (node.equals(child))
                        index = i;
                    if (child != null)
                        child.recycle();
                }
                recycle(parent);
            }
        }
        return index;
    }

    /**
     * Tries this app's class loader first and falls back to the named package's code only on
     * ClassNotFoundException. Returns null when className is null, or when the package is missing
     * or neither loader has the class; those last two cases are logged.
     */
    public static Class<?> getEventClass (Context context, String className, String packageName)
    {
        Class<?> clazz = null;
        if (className != null)
        {
            try
            {
                clazz = context.getClassLoader().loadClass(className);
            }
            catch (ClassNotFoundException e)
            {
                if (packageName != null)
                {
                    try
                    {
                        // CONTEXT_INCLUDE_CODE is what makes the package context's class loader
                        // able to load that package's classes.
                        clazz = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE |
                                Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass(className);
                    }
                    catch (PackageManager.NameNotFoundException e1)
                    {
                        SafeLog.error(TAG, "getEventClass: " + className + " " + e1);
                    }
                    catch (ClassNotFoundException e1)
                    {
                        SafeLog.error(TAG, "getEventClass: " + className + " " + e1);
                    }
                }
            }
        }
        return clazz;
    }

    /**
     * Climbs from the event source through getParent and recycles each node once its parent
     * replaces it, so only the topmost ancestor survives. Example: source C under B under A ends
     * with root A after C and B are recycled. Returns null when the event has no source.
     */
    private static AccessibilityNodeInfo getRoot (AccessibilityEvent event)
    {
        AccessibilityNodeInfo root = null;
        AccessibilityNodeInfo node = event.getSource();
        while (node != null)
        {
            recycle(root);
            root = node;
            node = root.getParent();
        }
        return root;
    }

    /**
     * May return null when no active window is readable; obtain() then falls back to
     * getRoot(event).
     */
    @TargetApi(16)
    private static AccessibilityNodeInfo getRoot16 (AccessibilityService service)
    {
        return service.getRootInActiveWindow();
    }

    /**
     * Collects texts from node's later siblings and their subtrees, depth-first, until max strings
     * are held. A max of 0 returns an empty list; a negative max never equals the size, so it sets
     * no limit. Example: siblings [A, node, B, C] with max 1 give B's first text, and the loop
     * stops before C.
     */
    public static List<String> getTextAfter (AccessibilityNodeInfo node, int max)
    {
        ArrayList<String> result = new ArrayList<String>();
        if (node != null)
        {
            AccessibilityNodeInfo parent = node.getParent();
            if (parent != null)
            {
                int childCount = parent.getChildCount();
                int start = -1;
                for (int i = 0; i < childCount && result.size() != max; ++i)
                {
                    AccessibilityNodeInfo child = parent.getChild(i);
                    // start is fixed at the first sibling equal to node.
                    if (start == -1 && node.equals(child))
                        start = i;
                    // start < i skips node itself and everything before it.
                    if (start != -1 && start < i)
                        getText(result, child, max);
                    recycle(child);
                }
                recycle(parent);
            }
        }
        return result;
    }

    /**
     * Builds "package/ScanAccessibilityService class name" and looks for it as a substring of the
     * secure setting that lists enabled services. A missing setting gives false. Throws
     * IllegalArgumentException for a null context or an empty package name.
     */
    public static boolean isAccessibilityServiceEnabled (Context context, String packageName)
    {
        if (context == null || TextUtils.isEmpty(packageName))
            throw new IllegalArgumentException();

        String serviceName = new StringBuilder(packageName).append("/").
                append(ScanAccessibilityService.class.getName()).toString();
        String
                enabledServices = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabledServices != null && enabledServices.contains(serviceName);
    }

    /**
     * Returns false only when no activity handles the settings intent; other exceptions propagate.
     * NEW_TASK is required when context is not an Activity, as with the application context that
     * AccessibilitySetupHelper passes. NO_HISTORY and EXCLUDE_FROM_RECENTS keep the screen out of
     * the back stack and the recents list.
     */
    public static boolean launchAccessibilitySettings (Context context)
    {
        boolean result = true;
        try
        {
            Intent accessibility = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            accessibility.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(accessibility);
        }
        catch (ActivityNotFoundException e)
        {
            SafeLog.error(TAG, "launchAccessibilitySettings: " + e.toString());
            result = false;
        }
        return result;
    }

    private static void logNode (AccessibilityNodeInfo node, String prefix, int index, String parentIndex)
    {
        if (node != null)
        {
            // The node description is built but not written anywhere.
            new StringBuilder().append(prefix).append("(").append(index).append(" [").append(parentIndex).append("])")
                    .append(node.getClassName()).append(" [")
                    .append(node.getText() != null ? node.getText() : "").append("] [")
                    .append(node.getContentDescription() != null ? node.getContentDescription() : "")
                    .append("]").toString();
        }
    }

    /**
     * Same format as logNode plus the view id resource name, which needs API 18; logLayout uses
     * this variant.
     */
    @TargetApi(18)
    private static void logNode18 (AccessibilityNodeInfo node, String prefix, int index, String parentIndex)
    {
        if (node != null)
        {
            // The node description is built but not written anywhere.
            new StringBuilder().append(prefix).append("(").append(index).append(" [").append(parentIndex).append("])")
                    .append(node.getClassName()).append(" [")
                    .append(node.getText() != null ? node.getText() : "").append("] [")
                    .append(node.getContentDescription() != null ? node.getContentDescription() : "")
                    .append("]")
                    .append(node.getViewIdResourceName() != null ? " " + node.getViewIdResourceName() : "")
                    .toString();
        }
    }

    /**
     * Prefers the active window's root and falls back to climbing the event source. Returns null
     * when either argument is null or no root is found. The caller owns the helper and must call
     * recycle() on it.
     */
    public static AccessibilityHelper obtain (AccessibilityService service, AccessibilityEvent event)
    {
        if (service == null || event == null)
            return null;
        AccessibilityNodeInfo root = getRoot16(service);
        if (root == null)
            root = getRoot(event);
        return obtain(root);
    }

    public static void recycle (AccessibilityNodeInfo node)
    {
        if (node != null)
            node.recycle();
    }

    /**
     * Sends ACTION_CLICK to the first exact match found by getFirstNode. Returns false when
     * nothing matches or the action is refused, and recycles the copy after the click.
     */
    @TargetApi(16)
    public boolean clickFirstNode (String text, int match)
    {
        boolean rc = false;
        AccessibilityNodeInfo node = getFirstNode(text, match, true);
        if (node != null)
        {
            rc = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            recycle(node);
        }
        return rc;
    }

    /**
     * The framework returns nodes whose text or description contains text; this then filters them.
     * Bit 1 of match tests the text and bit 2 the content description; with exact, the value must
     * equal text ignoring case. Example: match=3 and exact, text "OK": a node with text "OK
     * button" and description "ok" passes on bit 2. Empty text or match 0 gives null.
     */
    public AccessibilityNodeInfo getFirstNode (String text, int match, boolean exact)
    {
        AccessibilityNodeInfo result = null;
        if (!TextUtils.isEmpty(text))
        {
            List<AccessibilityNodeInfo>
                    nodes = mRootNode.findAccessibilityNodeInfosByText(text);
            if (nodes != null)
            {
                for (AccessibilityNodeInfo node : nodes)
                {
                    // Bit 1: match on text
                    if ((match & 1) != 0 && node.getText() != null &&
                            (!exact || text.equalsIgnoreCase(node.getText().toString())))
                    {
                        // Copied because recycle(nodes) below releases the original; the caller
                        // must recycle the copy.
                        result = AccessibilityNodeInfo.obtain(node);
                        break;
                    }
                    // Bit 2: match on content description
                    if ((match & 2) != 0 && node.getContentDescription() != null &&
                            (!exact || text.equalsIgnoreCase(node.getContentDescription().toString())))
                    {
                        result = AccessibilityNodeInfo.obtain(node);
                        break;
                    }
                }
                recycle(nodes);
            }
        }
        return result;
    }

    /**
     * Finds nodes by view id, which the framework expects fully qualified as "package:id/name",
     * and returns a copy of the first one. Returns null for an empty id or no hit; the caller
     * recycles the result.
     */
    @TargetApi(18)
    public AccessibilityNodeInfo getNode (String id)
    {
        AccessibilityNodeInfo result = null;
        if (!TextUtils.isEmpty(id))
        {
            List<AccessibilityNodeInfo> nodes = mRootNode.findAccessibilityNodeInfosByViewId(id);
            if (nodes != null && !nodes.isEmpty() && nodes.get(0) != null)
                result = AccessibilityNodeInfo.obtain(nodes.get(0));
            recycle(nodes);
        }
        return result;
    }

    public List<AccessibilityNodeInfo> getNodeByClassName (String name, int max)
    {
        return getNodeByClassName(mRootNode, name, max);
    }

    /**
     * Returns the owned root itself, not a copy, so callers must not recycle it; recycle() on this
     * helper does that.
     */
    public AccessibilityNodeInfo getRootNode ()
    {
        return mRootNode;
    }

    /**
     * Returns "" when no node has this id or the node has no text; the looked-up copy is always
     * released.
     */
    public String getText (String id)
    {
        String result = "";
        AccessibilityNodeInfo node = getNode(id);
        if (node != null && node.getText() != null)
            result = node.getText().toString();
        recycle(node);
        return result;
    }

    /**
     * Uses exact matching and releases the found node at once, so only presence is reported.
     */
    public boolean hasText (String text, int match)
    {
        AccessibilityNodeInfo node = getFirstNode(text, match, true);
        boolean result = (node != null);
        recycle(node);
        return result;
    }

    public void logLayout ()
    {
        logLayout(mRootNode, "", 0, "");
    }

    /**
     * Splits the string with Utils.splitSpace and evaluates the tokens; empty input gives false.
     */
    public boolean matchKeyword (String str, int match)
    {
        if (TextUtils.isEmpty(str))
            return false;
        return matchKeyword(Utils.splitSpace(str), match);
    }

    /**
     * Depth-first walk with an explicit stack that collects obtained copies of nodes whose class
     * name equals className, stopping once count are found. Children are pushed in index order, so
     * the last child is visited first. Returns an empty list for a null root, an empty class name
     * or count <= 0. The caller recycles the returned copies, for example with recycle(List).
     */
    @NonNull
    public static List<AccessibilityNodeInfo> getNodeByClassName (@Nullable AccessibilityNodeInfo rootNode, @Nullable String className, int count)
    {
        ArrayList<AccessibilityNodeInfo> list = new ArrayList<>();

        if (rootNode != null && !TextUtils.isEmpty(className) && count > 0)
        {
            Stack<AccessibilityNodeInfo> stack = new Stack<>();
            stack.push(rootNode);
            while (!stack.isEmpty() && list.size() < count)
            {
                AccessibilityNodeInfo info = stack.pop();

                if (TextUtils.equals(className, info.getClassName()))
                {
                    list.add(AccessibilityNodeInfo.obtain(info));
                }

                int childCount = info.getChildCount();

                for (int i = 0; i < childCount; i++)
                {
                    AccessibilityNodeInfo child = info.getChild(i);
                    if (child == null)
                    {
                        SafeLog.warn(TAG, "getNodeByClassName: child is null");
                    }
                    else if (! child.equals(info))
                    {
                        stack.push(child);
                    }
                    else
                    {
                        SafeLog.warn(TAG, "getNodeByClassName: child is duplicate node");
                        recycle(child);
                    }
                }

                // rootNode belongs to the caller, so only nodes fetched here are released.
                if (info != rootNode)
                {
                    recycle(info);
                }
            }
            // An early stop at count leaves fetched children on the stack; they are released here.
            while (!stack.isEmpty())
            {
                AccessibilityNodeInfo info = stack.pop();
                if (info != rootNode)
                    recycle(info);
            }
        }
        return list;
    }

    /**
     * parentIndex accumulates the path of child indexes, e.g. "" for the root, "2" for its third
     * child and "2, 0" below that; prefix adds three spaces per level. Each child is recycled
     * after its subtree is walked.
     */
    private static void logLayout (AccessibilityNodeInfo node, String prefix, int index, String parentIndex)
    {
        if (node == null)
            return;

        logNode18(node, prefix, index, parentIndex);
        int childCount = node.getChildCount();
        for (int i = 0; i < childCount; ++i)
        {
            AccessibilityNodeInfo child = node.getChild(i);
            logLayout(child, prefix + "   ", i,
                    (parentIndex.isEmpty() ? new StringBuilder(parentIndex) :
                    new StringBuilder(parentIndex).append(", ")).append(i).toString());
            recycle(child);
        }
    }

    /**
     * Clears the list after releasing its nodes so it can no longer hand out recycled nodes.
     */
    public static void recycle (List<AccessibilityNodeInfo> nodes)
    {
        if (nodes != null)
        {
            for (AccessibilityNodeInfo node : nodes)
                recycle(node);
            nodes.clear();
        }
    }

    /**
     * Rewrites the tokens into "select ..." where and, or, not and parentheses pass through and
     * every other token becomes 1 or 0 from hasText. Example: [Allow, and, not, "Deny"] with only
     * Allow present gives "select 1 and not 0". ExprEval.get evaluates the string, and only a
     * result of exactly 1L counts as a match.
     */
    public boolean matchKeyword (List<String> tokens, int match)
    {
        if (tokens == null || tokens.isEmpty())
            return false;
        StringBuilder builder = new StringBuilder("select");
        for (String s : tokens)
        {
            builder.append(" ");
            if (s.equalsIgnoreCase("and") || s.equalsIgnoreCase("or") ||
                    s.equalsIgnoreCase("not") || s.equalsIgnoreCase("(") || s.equalsIgnoreCase(")"))
            {
                builder.append(s);
            }
            else
            {
                // Surrounding double quotes are stripped, so "\"Deny\"" is searched as Deny.
                if (s.startsWith("\"") && s.startsWith("\"", s.length() - 1))
                    s = s.substring(1, s.length() - 1);
                builder.append(hasText(s, match) ? "1" : "0");
            }
        }
        return (ExprEval.get(builder.toString()) == 1L);
    }

    /**
     * Takes ownership of node without copying it, so recycle() on the helper recycles the caller's
     * node.
     */
    public static AccessibilityHelper obtain (AccessibilityNodeInfo node)
    {
        if (node == null)
            return null;
        return new AccessibilityHelper(node);
    }

    public String getText (String className, String viewId, int[] ids)
    {
        String result = "";
        AccessibilityNodeInfo node = getNode(className, viewId, ids);
        if (node != null && node.getText() != null)
            result = node.getText().toString();
        recycle(node);
        return result;
    }

    /**
     * A second call does nothing because mRootNode is already null.
     */
    public void recycle ()
    {
        if (mRootNode != null)
        {
            recycle(mRootNode);
            mRootNode = null;
        }
    }

    /**
     * Requires the root's class name to equal className, then follows ids as child indexes from
     * the root and requires the final node's class name to equal viewId. Example: ids {0, 2} take
     * child 0, then its child 2, releasing child 0 on the way. Returns null on a mismatch, an
     * out-of-range index or a null child; the caller recycles a non-null result.
     */
    public AccessibilityNodeInfo getNode (String className, String viewId, int[] ids)
    {
        AccessibilityNodeInfo result = null;

        if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(viewId) && ids != null &&
                mRootNode.getClassName() != null &&
                className.equals(mRootNode.getClassName().toString()))
        {
            AccessibilityNodeInfo node = mRootNode;
            for (int idx : ids)
            {
                // An index past the child count ends the walk, releasing the current node unless
                // it is the root.
                if (idx >= node.getChildCount())
                {
                    if (node != mRootNode)
                        recycle(node);
                    return null;
                }
                AccessibilityNodeInfo child = node.getChild(idx);
                if (node != mRootNode)
                    recycle(node);
                if (child == null)
                    return null;
                node = child;
            }

            if (node.getClassName() != null && viewId.equals(node.getClassName().toString()))
            {
                // An empty ids array leaves node at the root, which is copied so the caller never
                // gets the helper's own root.
                result = (node == mRootNode ? AccessibilityNodeInfo.obtain(node) : node);
            }
            else
            {
                if (node != mRootNode)
                    recycle(node);
            }
        }
        return result;
    }

    public List<String> getText (String viewId, int max)
    {
        return getText(mRootNode, viewId, max);
    }

    /**
     * Collects texts, or "" where a node has none, from nodes whose class name equals viewId,
     * pre-order, up to max entries.
     */
    public static List<String> getText (AccessibilityNodeInfo node, String viewId, int max)
    {
        ArrayList<String> result = new ArrayList<String>();
        getText(result, node, viewId, max);
        return result;
    }

    public List<String> getText (int max)
    {
        return getText(mRootNode, max);
    }

    public static List<String> getText (AccessibilityNodeInfo node, int max)
    {
        ArrayList<String> result = new ArrayList<String>();
        getText(result, node, max);
        return result;
    }

    /**
     * viewId must be non-null because equals is called on it. The size is checked on entry and
     * before each child, so the walk stops as soon as max is reached. The passed node is not
     * recycled because the caller owns it.
     */
    private static void getText (List<String> content, AccessibilityNodeInfo node, String viewId, int max)
    {
        if (node != null && content.size() != max)
        {
            if (node.getClassName() != null && viewId.equals(node.getClassName().toString()))
                content.add(node.getText() != null ? node.getText().toString() : "");
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; ++i)
            {
                if (content.size() == max)
                    return;
                AccessibilityNodeInfo child = node.getChild(i);
                getText(content, child, viewId, max);
                recycle(child);
            }
        }
    }

    /**
     * Adds every non-empty text in pre-order. Example: root "A", child "", grandchild "B" with max
     * 2 gives [A, B], and the walk stops there.
     */
    private static void getText (List<String> content, AccessibilityNodeInfo node, int max)
    {
        if (node != null && content.size() != max)
        {
            if (!TextUtils.isEmpty(node.getText()))
                content.add(node.getText().toString());
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; ++i)
            {
                if (content.size() == max)
                    return;
                AccessibilityNodeInfo child = node.getChild(i);
                getText(content, child, max);
                recycle(child);
            }
        }
    }
}
