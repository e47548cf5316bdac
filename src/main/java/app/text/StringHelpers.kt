/*
 * Provides stateless helpers that Java code can call through @JvmStatic. Most join strings, ints
 * and objects with StringBuilder or +, where a null String? is written as the text "null". Others
 * log through SafeLog or android Log, do small integer or float arithmetic, or create Kotlin Ref
 * holders after rethrowing a failed Result. The methods share no state, so any call order works.
 */
package app.text

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.SafeLog
import com.google.android.gms.measurement.internal.zzfp
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags
import kotlin.reflect.jvm.internal.impl.types.model.KotlinTypeMarker
import kotlin.reflect.jvm.internal.impl.types.model.TypeConstructorMarker
import org.xmlpull.v1.XmlPullParser

object StringHelpers {

    @JvmStatic
    fun logInfo(measurement: zzfp, message: String?) {
        // Calls zzau().zzb().zza(message) on the given measurement object and passes the message
        // unchanged, null included.
        measurement.zzau().zzb().zza(message)
    }

    @JvmStatic
    fun logError(measurement: zzfp, message: String?) {
        // Same chain as logInfo, but through zze() before zza.
        measurement.zzau().zze().zza(message)
    }

    @JvmStatic
    fun logWarning(measurement: zzfp, message: String?) {
        // Same chain as logInfo, but through zzk() before zza.
        measurement.zzau().zzk().zza(message)
    }

    @JvmStatic
    fun logDebugMessage(part1: String?, part2: String?, tag: String) {
        // A null part becomes the text "null", so (null, "x") logs "nullx".
        val message = part1 + part2
        SafeLog.debug(tag, message)
    }

    @JvmStatic
    fun logWarningMessage(part1: String?, message: String?, tag: String) {
        // Writes through SafeLog.error; ("error: ", null) logs "error: null".
        val combined = part1 + message
        SafeLog.error(tag, combined)
    }

    @JvmStatic
    fun appendFragmentAndLog(builder: StringBuilder, fragment: Fragment?, tag: String?) {
        // Appends the fragment's toString, or "null", to the caller's builder, which keeps the
        // text after return, and then logs the whole builder with Log.d.
        builder.append(fragment)
        val output = builder.toString()
        Log.d(tag, output)
    }

    @JvmStatic
    fun appendFourStrings(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
        // Appends in order with no separators; the caller's builder is changed and nothing is
        // returned.
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
    }

    @JvmStatic
    fun getBooleanOrThrow(source: Flags.BooleanFlagField, index: Int, message: String): Boolean {
        // Returns the flag at index after a not-null check that uses message as its error text.
        val flag = source.get(index)
        Intrinsics.checkNotNullExpressionValue(flag, message)
        return flag
    }

    @JvmStatic
    fun concatStringWithInts(capacity: Int, text: String?, number: Int): String {
        // capacity only presizes the builder and never limits the result: (8, "id", 7) gives
        // "id7".
        return StringBuilder(capacity).append(text).append(number).toString()
    }

    @JvmStatic
    fun concatMixedFive(capacity: Int, text: String?, number: Int, suffix: String?, extra: Int): String {
        // Appends in argument order: (0, "w", 3, "h", 4) gives "w3h4".
        return StringBuilder(capacity).apply {
            append(text)
            append(number)
            append(suffix)
            append(extra)
        }.toString()
    }

    @JvmStatic
    fun concatThreeParts(capacity: Int, first: String?, second: String?): String {
        // Joins first and second; capacity only presizes the builder.
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
        }.toString()
    }

    @JvmStatic
    fun concatFourParts(capacity: Int, first: String?, second: String?, third: String?): String {
        // Joins the three strings in order; capacity only presizes the builder.
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
            append(third)
        }.toString()
    }

    @JvmStatic
    fun concatFiveParts(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): String {
        // Joins the four strings in order; capacity only presizes the builder.
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
            append(third)
            append(fourth)
        }.toString()
    }

    @JvmStatic
    fun appendViewDescription(view: RecyclerView, builder: StringBuilder): String {
        // Appends a space, the view, then its adapter, layout manager and context, each after its
        // label. The return value includes whatever the builder held before.
        builder.append(" ").append(view).append(", adapter:").append(view.adapter)
            .append(", layout:").append(view.layoutManager).append(", context:").append(view.context)
        return builder.toString()
    }

    @JvmStatic
    fun lerpScaled(value: Float, start: Float, factor: Float, offset: Float): Float {
        // Shifts by start, scales by factor, then adds offset: (5, 2, 3, 1) gives (5 - 2) * 3 + 1
        // = 10.
        return (value - start) * factor + offset
    }

    @JvmStatic
    fun scaleInt(value: Int, multiplier: Int, divisor: Int, offset: Int): Int {
        // Multiplies before dividing, so truncation happens once: (7, 3, 2, 1) gives 21 / 2 + 1 =
        // 11. A zero divisor throws ArithmeticException, and a large product can overflow Int.
        return value * multiplier / divisor + offset
    }

    @JvmStatic
    fun concatStringInt(text: String?, number: Int): String {
        // A null text gives "null" followed by the number.
        return text + number
    }

    @JvmStatic
    fun concatStringIntString(text: String?, number: Int, suffix: String?): String {
        // Joins without separators: ("a", 1, "b") gives "a1b".
        return text + number + suffix
    }

    @JvmStatic
    fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?): String {
        // The fragment is written by its toString, or as "null".
        return prefix + fragment + suffix
    }

    @JvmStatic
    fun concatObject(text: String?, obj: Any?): String {
        // obj is written by its toString; null becomes "null".
        return text + obj
    }

    @JvmStatic
    fun concatStrings(first: String?, second: String?): String {
        // Either null side becomes the text "null".
        return first + second
    }

    @JvmStatic
    fun concatThreeStrings(first: String?, second: String?, third: String?): String {
        // Joins the three strings in order; null parts become "null".
        return first + second + third
    }

    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, number: Int, text: String?): String {
        // Appends to the caller's builder and returns all of its text, not just the appended part.
        builder.append(number)
        builder.append(text)
        return builder.toString()
    }

    @JvmStatic
    fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String {
        // Appends both strings and returns the builder's full text.
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    @JvmStatic
    fun appendThreeStrings(builder: StringBuilder, first: String?, second: String?, third: String?): String {
        // Appends the three strings and returns the builder's full text.
        builder.append(first)
        builder.append(second)
        builder.append(third)
        return builder.toString()
    }

    @JvmStatic
    fun appendObjectClassName(obj: KotlinTypeMarker, builder: StringBuilder): String {
        // Appends the KClass of obj's runtime class, not obj's own toString.
        builder.append(obj::class)
        return builder.toString()
    }

    @JvmStatic
    fun lengthPlusInt(text: String?, number: Int): Int {
        // toString turns a null text into "null", so (null, 2) gives 4 + 2 = 6.
        val size = text.toString().length
        return size + number
    }

    @JvmStatic
    fun appendLambdaClassName(value: TypeConstructorMarker, builder: StringBuilder): String {
        // Appends the KClass of value's runtime class, not value's own toString.
        builder.append(value::class)
        return builder.toString()
    }

    @JvmStatic
    fun appendParserPosition(parser: XmlPullParser, builder: StringBuilder, text: String?): String {
        // The parser's position description comes before text, and the whole builder text is
        // returned.
        builder.append(parser.getPositionDescription())
        builder.append(text)
        return builder.toString()
    }

    @JvmStatic
    fun newBuilderFromChar(c: Char): StringBuilder {
        // Returns a new builder that already holds c, ready for further appends.
        return StringBuilder().append(c)
    }

    @JvmStatic
    fun newBuilderFromFour(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder {
        // Returns the presized builder, not a string, so callers can keep appending.
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
            append(third)
            append(fourth)
        }
    }

    @JvmStatic
    fun newBuilderFromString(text: String?): StringBuilder {
        // Returns a new builder holding text; AppsFlyerListener appends map entries to it.
        return StringBuilder().append(text)
    }

    @JvmStatic
    fun newBuilderStringIntString(text: String?, number: Int, suffix: String?): StringBuilder {
        // ("row ", 2, ":") yields a builder holding "row 2:".
        return StringBuilder().apply {
            append(text)
            append(number)
            append(suffix)
        }
    }

    @JvmStatic
    fun newBuilderTwoStrings(first: String?, second: String?): StringBuilder {
        // Returns a builder with first then second; null parts become "null".
        return StringBuilder().apply {
            append(first)
            append(second)
        }
    }

    @JvmStatic
    fun newBuilderThreeStrings(first: String?, second: String?, third: String?): StringBuilder {
        // Returns a builder with the three strings in order.
        return StringBuilder().apply {
            append(first)
            append(second)
            append(third)
        }
    }

    @JvmStatic
    fun newBuilderWithObject(prefix: String?, obj: KotlinTypeMarker?, suffix: String?): StringBuilder {
        // obj is written by its toString, with null as "null".
        return StringBuilder().apply {
            append(prefix)
            append(obj)
            append(suffix)
        }
    }

    @JvmStatic
    fun newBuilderWithLambda(prefix: String?, value: TypeConstructorMarker?, suffix: String?): StringBuilder {
        // value is written by its toString, with null as "null".
        return StringBuilder().apply {
            append(prefix)
            append(value)
            append(suffix)
        }
    }

    @JvmStatic
    fun substringRange(first: Int, second: Int, text: String, begin: Int): String {
        // end is first + second and begin is the start: (2, 3, "abcdefg", 1) gives "bcde". Throws
        // IndexOutOfBoundsException when begin is greater than end or end is past the length.
        val end = first + second
        return text.subSequence(begin, end).toString()
    }

    /**
     * value goes only to throwOnFailure; the returned ref is fresh, and its element starts
     * at 0.
     */
    @JvmStatic
    fun createIntRef(value: Any?): Ref.IntRef {
        // A failed Result throws here, before any ref is created.
        throwOnFailure(value)
        return Ref.IntRef()
    }

    @JvmStatic
    fun createObjectRef(value: Any?): Ref.ObjectRef<Any?> {
        // Same check as createIntRef; the new ref's element starts as null.
        throwOnFailure(value)
        return Ref.ObjectRef<Any?>()
    }

    /** Rethrows the exception that a failed coroutine result carries; a plain value passes. */
    private fun throwOnFailure(value: Any?) {
        // Only Result instances are inspected, and a successful value is discarded.
        if (value is Result<*>) value.getOrThrow()
    }
}
