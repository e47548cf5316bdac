package app.di.module;

import c.b.i0;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Minimal reader that resolves simple paths such as {@code $.key[1].child} in a JSON document.
 * Note: only reading a value as a string is supported.
 */
public class JsonPathReader {
    public final d.c.d.i_2 document;

    public JsonPathReader(String json) {
        this.document = d.c.d.l.b(json);
    }

    public String readString(String path) {
        d.c.d.i_2 element = this.resolve(path);
        Objects.requireNonNull(element);
        // Only a d.c.d.m whose d().a is a String is read with f(); every other element comes back
        // as element.toString().
        if (element instanceof d.c.d.m && element.d().a instanceof String) {
            return element.f();
        }
        return element.toString();
    }

    @i0
    public final d.c.d.i_2 resolve(String path) {
        // Splits on every dot, so keys that contain a dot cannot be addressed. Example:
        // "$.key[1].child" gives ["$", "key[1]", "child"].
        String[] paths = path.split("\\.");
        // An empty path splits to [""] and "." splits to nothing; both end in the exception below.
        if (paths.length != 0 && paths[0].startsWith("$")) {
            List<PathSegment> segments = new ArrayList<>(paths.length);
            for (String pathItem : paths) {
                PathSegment pathSegment = new PathSegment();
                if (pathItem.endsWith("]")) {
                    // Only the last '[' is parsed: "a[1][2]" gives key "a[1]" and index 2.
                    int index = pathItem.lastIndexOf('[');
                    if (index == -1) {
                        throw new JsonSyntaxException("Array index is illegal");
                    }
                    String s = pathItem.substring(index + 1, pathItem.length() - 1);
                    try {
                        // A non-numeric or empty index, as in "a[]", becomes JsonSyntaxException.
                        pathSegment.index = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        throw new JsonSyntaxException(e);
                    }
                    pathSegment.key = pathItem.substring(0, index);
                    pathSegment.isArray = true;
                } else {
                    pathSegment.key = pathItem;
                    pathSegment.isArray = false;
                }
                segments.add(pathSegment);
            }
            // The first segment's key is never looked up, only its index, so "$[0].a" starts at
            // element 0 of a root array.
            PathSegment first = segments.get(0);
            try {
                d.c.d.i_2 result = first.isArray ?
                        this.document.b().g(first.index) :
                        this.document;
                for (int i = 1; i < segments.size(); i++) {
                    PathSegment segment = segments.get(i);
                    // A missing key yields null and is reported by name below.
                    result = result.c().i(segment.key);
                    if (result == null) {
                        throw new JsonSyntaxException("No such element: " + segment.key);
                    }
                    if (segment.isArray) {
                        result = result.b().g(segment.index);
                    }
                }
                return result;
            } catch (IllegalStateException e) {
                // Rethrown as JsonSyntaxException so a wrong-type step fails with the same type as
                // other path errors.
                throw new JsonSyntaxException(e);
            }

        }
        throw new JsonSyntaxException("Json path must start with $");
    }

    /**
     * One path segment, such as key[1].
     */
    public static class PathSegment {
        public String key;
        public int index;
        public boolean isArray;
    }
}
