package com.lanretro.accessibilityhelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import app.text.StringHelpers;
import app.core.SafeLog;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utils {
    private Utils() {
    }

    private static final String TAG = "Utils";

    public static final int NO_RESOURCE_FOUND = 0;

    /**
     * Regular expression matching format specifiers such as %d, %s, %.1f, %3$03d and %20.2f.
     */
    private static final String FORMAT_SPECIFIER = "%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])";

    private static final Pattern FORMAT_SPECIFIER_PATTERN = Pattern.compile(FORMAT_SPECIFIER);

    private static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (final IOException e) {
            // ignored
        }
    }

    /**
     * Parse a raw json resource to a Java object of Class<T>, null on failure.
     */
    public static <T> T fromJson(@NonNull final Context context, @NonNull final Gson gson, @RawRes final int rawResId,
                                 final Class<T> cls) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            // A resource id of 0 from a failed name lookup throws Resources.NotFoundException
            // here, which is logged and turned into null.
            inputStream = context.getResources().openRawResource(rawResId);
            inputStreamReader = new InputStreamReader(inputStream);
            return gson.fromJson(inputStreamReader, cls);
        } catch (final Resources.NotFoundException e) {
            SafeLog.error(TAG, "fromJson: " + rawResId + " " + e);
            return null;
        } catch (final JsonSyntaxException e) {
            SafeLog.error(TAG, "fromJson: " + rawResId + " " + e);
            return null;
        } catch (final JsonIOException e) {
            SafeLog.error(TAG, "fromJson: " + rawResId + " " + e);
            return null;
        } finally {
            // closeQuietly skips a null argument, so this also works when opening failed part way,
            // and it ignores close errors.
            closeQuietly(inputStream);
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * Parse a raw json resource to a Java object of the type described by the given token, null on failure.
     */
    public static <T> T fromJson(@NonNull final Context context, @NonNull final Gson gson, @RawRes final int rawResId,
                                 final com.google.gson.reflect.TypeToken<T> typeToken) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            inputStream = context.getResources().openRawResource(rawResId);
            inputStreamReader = new InputStreamReader(inputStream);
            return gson.fromJson(inputStreamReader, typeToken.getType());
        } catch (final Resources.NotFoundException e) {
            SafeLog.error(TAG, "fromJson: " + rawResId + " " + e);
            return null;
        } catch (final JsonSyntaxException e) {
            SafeLog.error(TAG, "fromJson: " + rawResId + " " + e);
            return null;
        } catch (final JsonIOException e) {
            SafeLog.error(TAG, "fromJson: " + rawResId + " " + e);
            return null;
        } finally {
            closeQuietly(inputStream);
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * Parse the raw json resource selected from the configs to a Java object of Class<T>.
     */
    public static <T> T fromJson(@NonNull final Context context, @NonNull final Gson gson,
                                 @NonNull final Collection<JsonSelectConfig> configs, @NonNull final String packageName,
                                 final Class<T> cls) {
        final JsonSelectConfig selectConfig = JsonSelectConfig.readConfig(context, configs, packageName);
        // No qualifying config gives null, the same result as a parse failure.
        if (selectConfig == null)
            return null;
        return Utils.fromJson(context, gson, selectConfig.getName(), cls);
    }

    /**
     * Parse the raw json resource selected from the configs to a Java object of the type described by the given token.
     */
    public static <T> T fromJson(@NonNull final Context context, @NonNull final Gson gson,
                                 @NonNull final Collection<JsonSelectConfig> configs, @NonNull final String packageName,
                                 final com.google.gson.reflect.TypeToken<T> typeToken) {
        final JsonSelectConfig selectConfig = JsonSelectConfig.readConfig(context, configs, packageName);
        if (selectConfig == null)
            return null;
        return Utils.fromJson(context, gson, selectConfig.getName(), typeToken);
    }

    /**
     * Parse the raw json resource with the given name to a Java object of Class<T>.
     */
    private static <T> T fromJson(final Context context, final Gson gson,
                                  final String fileName, final Class<T> cls) {
        // The name is resolved as a raw resource in this app's own package. An unknown name gives
        // 0, which the id overload logs as not found.
        final int id = context.getResources()
                .getIdentifier(fileName, "raw", context.getPackageName());
        return Utils.fromJson(context, gson, id, cls);
    }

    /**
     * Parse the raw json resource with the given name to a Java object of the type described by the given token.
     */
    private static <T> T fromJson(final Context context, final Gson gson,
                                  final String fileName, final com.google.gson.reflect.TypeToken<T> typeToken) {
        final int id = context.getResources()
                .getIdentifier(fileName, "raw", context.getPackageName());
        return Utils.fromJson(context, gson, id, typeToken);
    }

    /**
     * Get package version code by name, return {@link #NO_RESOURCE_FOUND} if not found
     */
    public static int getPackageVersionCode(final Context context, final String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            StringHelpers.logWarningMessage("getPackageVersionCode: not found ", packageName, TAG);
        }

        return NO_RESOURCE_FOUND;
    }

    public static boolean isAndroid8() {
        // True only on API 26 itself, not on 27 or later.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    /**
     * Match the node text against the splitted format string. Returns the matched segments, or an empty list if the
     * text does not match.
     */
    public static List<String> matchFormattedString(@NonNull final List<String> in,
                                                    @NonNull String nodeText) {
        int nodeTextIter = 0;
        final List<String> out = new ArrayList<>();
        // Example: with in = ["Saved ", "%d", " items"], the text "Saved 5 items" gives ["Saved ",
        // "5", " items"]. An empty result means no match, and also comes back for an empty in.
        for (int formatIter = 0; formatIter < in.size(); ++formatIter) {
            String formatStr = in.get(formatIter);
            if (formatStr.startsWith("%")) {

                // A specifier is consumed together with the literal after it. Its value is the
                // text skipped before that literal is found.
                formatIter += 1;
                if (formatIter == in.size()) {
                    // a trailing format specifier takes the rest of the text
                    out.add(nodeText);
                    break;
                }

                formatStr = in.get(formatIter);
                if (formatStr.startsWith("%")) {
                    // not supported, adjacent format specifiers cannot be separated
                    out.clear();
                    break;
                }
            }

            final int offset;
            // The last literal is searched from the end, so a value that contains the same text
            // does not end the match too early.
            if (formatIter == in.size() - 1) {
                offset = nodeText.lastIndexOf(formatStr);
            } else {
                offset = nodeText.indexOf(formatStr);
            }
            if (offset == -1) {
                // there is no match at all, give up
                out.clear();
                break;
            }

            nodeTextIter = offset + formatStr.length();
            // Text skipped before a literal is added as a value even when no specifier preceded
            // it, so leading text before the first literal is still accepted.
            if (offset == 0) {
                out.add(formatStr);
            } else {
                // add the skipped text as the value of the format specifier
                out.add(nodeText.substring(0, offset));

                // add the matched string
                out.add(formatStr);
            }

            // Any text left after the final literal rejects the whole match.
            if (formatIter + 1 == in.size() && nodeText.length() != nodeTextIter) {
                // no more segments left but there is still unmatched text
                out.clear();
                break;
            }

            // continue after the matched segment
            nodeText = nodeText.substring(nodeTextIter);
        }

        for (final String str : out) {
        }

        return out;
    }

    /**
     * Split the format string into items using regular expression for format specifiers.
     */
    public static List<String> splitFormatString(final String formatString) {
        final Matcher matcher = FORMAT_SPECIFIER_PATTERN.matcher(formatString);
        final List<String> out = new ArrayList<>();
        int i = 0;
        // Literal and specifier segments come out in order, and literals are never empty. For
        // example, "%1$s of %2$s" gives "%1$s", " of ", "%2$s". An empty string gives an empty
        // list.
        while (i < formatString.length()) {
            // find(i) resets the matcher and searches from position i.
            if (!matcher.find(i)) { // no format specifier found
                out.add(formatString.substring(i));
                break;
            }

            if (matcher.start() != i) {
                out.add(formatString.substring(i, matcher.start()));
            }
            out.add(formatString.substring(matcher.start(), matcher.end()));
            i = matcher.end();
        }

        for (final String str : out) {
        }

        return out;
    }

    /**
     * Split the input string by whitespace, keeping whitespace inside double quotes.
     */
    public static List<String> splitSpace(final String in) {
        final List<String> out = new ArrayList<>();

        int itemStart = 0;
        boolean doubleQuote = false;
        // Starting as true means leading whitespace adds no empty item.
        boolean previousItemBroken = true;
        for (int i = 0; i < in.length(); i++) {
            final Character currentChar = in.charAt(i);

            if (Character.isWhitespace(currentChar)) {
                if (!doubleQuote) {
                    // skip empty items caused by consecutive whitespace
                    if (!previousItemBroken) {
                        out.add(in.substring(itemStart, i));
                    }

                    itemStart = i + 1;
                }

                previousItemBroken = true;
            } else {
                // Quote characters stay in the item; only whitespace inside quotes stops
                // splitting. For example, a "b c" d gives a, "b c" and d.
                if (currentChar == '"') {
                    doubleQuote = !doubleQuote;
                }

                previousItemBroken = false;
            }
        }

        // A trailing item with an unclosed quote is dropped, not returned.
        if (itemStart < in.length() && !doubleQuote) {
            out.add(in.substring(itemStart));
        }

        return out;
    }

}
