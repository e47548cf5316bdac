/*
 * Parses a JSON string once at construction and answers dot-separated path lookups against that
 * parsed document. resolve splits the path into PathSegment entries, then walks objects by key and
 * arrays by index. readString turns the resolved element into text.
 */
package app.di.module;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Minimal reader that resolves simple paths such as {@code $.key[1].child} in a JSON document.
 * Note: only reading a value as a string is supported.
 */
public class JsonPathReader {
    public final JsonElement document;

    public JsonPathReader(String json) {
        // Malformed JSON throws from JsonParser here, so a constructed reader always holds a
        // parsed document.
        this.document = JsonParser.parseString(json);
    }

    public String readString(String path) {
        JsonElement element = this.resolve(path);
        Objects.requireNonNull(element);
        // Only a string JsonPrimitive is read with getAsString(); every other element comes back
        // as element.toString().
        if (element instanceof JsonPrimitive && element.getAsJsonPrimitive().isString()) {
            // For {"k":"a"} and path $.k this returns a, without the quotes that toString() would
            // keep.
            return element.getAsString();
        }
        return element.toString();
    }

    @NonNull
    public final JsonElement resolve(String path) {
        // Example: $.key[1].child splits into $, key[1] and child; split drops trailing empty
        // pieces, so $.a. reads the same as $.a.
        String[] paths = path.split("\\.");
        if (paths.length != 0 && paths[0].startsWith("$")) {
            List<PathSegment> segments = new ArrayList<>(paths.length);
            for (String pathItem : paths) {
                PathSegment pathSegment = new PathSegment();
                // Only the last [n] is parsed: key[1][2] gives key key[1] and index 2, and a
                // segment ending in ] with no [ is rejected.
                if (pathItem.endsWith("]")) {
                    int index = pathItem.lastIndexOf('[');
                    if (index == -1) {
                        throw new JsonSyntaxException("Array index is illegal");
                    }
                    String s = pathItem.substring(index + 1, pathItem.length() - 1);
                    try {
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
            // The first segment's key is never looked up. It only selects the whole document, or
            // with [n] the document's nth array element, so $abc and $ resolve alike.
            PathSegment first = segments.get(0);
            try {
                JsonElement result = first.isArray ?
                        this.document.getAsJsonArray().get(first.index) :
                        this.document;
                for (int i = 1; i < segments.size(); i++) {
                    PathSegment segment = segments.get(i);
                    result = result.getAsJsonObject().get(segment.key);
                    if (result == null) {
                        throw new JsonSyntaxException("No such element: " + segment.key);
                    }
                    if (segment.isArray) {
                        result = result.getAsJsonArray().get(segment.index);
                    }
                }
                return result;
            } catch (IllegalStateException e) {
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
