package app.text

import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.core.SafeLog
import com.google.android.gms.measurement.internal.zzfp
import g.q2.c0.g.w.e.z.b_2
import g.q2.c0.g.w.m.m1.h_2
import g.q2.c0.g.w.m.m1.l
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import org.xmlpull.v1.XmlPullParser

/**
 * Concatenation and logging helpers. A null String? argument is written as the text "null",
 * following StringBuilder.append and Kotlin's String plus.
 */
object StringHelpers {

    /**
     * The three measurement log helpers differ only in which channel returned by zzau() receives
     * the message.
     */
    fun logInfo(measurement: zzfp, message: String?) {
        measurement.zzau().zzb().zza(message)
    }

    fun logError(measurement: zzfp, message: String?) {
        measurement.zzau().zze().zza(message)
    }

    fun logWarning(measurement: zzfp, message: String?) {
        measurement.zzau().zzk().zza(message)
    }

    /**
     * Null parts become "null", so logDebugMessage(null, "x", tag) logs "nullx".
     */
    fun logDebugMessage(part1: String?, part2: String?, tag: String) {
        val message = part1 + part2
        SafeLog.debug(tag, message)
    }

    /**
     * This logs at error level through SafeLog.error, not at warning level.
     */
    fun logWarningMessage(part1: String?, message: String?, tag: String) {
        val combined = part1 + message
        SafeLog.error(tag, combined)
    }

    /**
     * The caller's builder is mutated, and Log.d receives its whole content. A null fragment is
     * appended as "null".
     */
    fun appendFragmentAndLog(builder: StringBuilder, fragment: Fragment?, tag: String?) {
        builder.append(fragment)
        val output = builder.toString()
        Log.d(tag, output)
    }

    fun appendFourStrings(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
    }

    /**
     * If source.d(index) yields null, Intrinsics throws a NullPointerException carrying message
     * instead of returning.
     */
    fun getBooleanOrThrow(source: b_2.b_3, index: Int, message: String): Boolean {
        val flag = source.d(index)
        Intrinsics.checkNotNullExpressionValue(flag, message)
        return flag
    }

    /**
     * capacity is only an initial size, so it never limits the output. A negative capacity throws
     * NegativeArraySizeException. concatStringWithInts(16, "id", 7) returns "id7".
     */
    fun concatStringWithInts(capacity: Int, text: String?, number: Int): String {
        return StringBuilder(capacity).append(text).append(number).toString()
    }

    /**
     * Parts are appended in argument order: ("w", 3, "h", 4) gives "w3h4".
     */
    fun concatMixedFive(capacity: Int, text: String?, number: Int, suffix: String?, extra: Int): String {
        return StringBuilder(capacity).apply {
            append(text)
            append(number)
            append(suffix)
            append(extra)
        }.toString()
    }

    fun concatThreeParts(capacity: Int, first: String?, second: String?): String {
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
        }.toString()
    }

    fun concatFourParts(capacity: Int, first: String?, second: String?, third: String?): String {
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
            append(third)
        }.toString()
    }

    fun concatFiveParts(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): String {
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
            append(third)
            append(fourth)
        }.toString()
    }

    fun appendViewDescription(view: RecyclerView, builder: StringBuilder): String {
        builder.append(view.A())
        return builder.toString()
    }

    /**
     * This shifts value by start, scales it, then offsets it: (5 - 1) * 2 + 3 = 11.
     */
    fun lerpScaled(value: Float, start: Float, factor: Float, offset: Float): Float {
        return (value - start) * factor + offset
    }

    /**
     * Multiplication happens before the truncating division, and overflow wraps silently. (7, 3,
     * 2, 1) gives 21 / 2 + 1 = 11. A divisor of 0 throws ArithmeticException.
     */
    fun scaleInt(value: Int, multiplier: Int, divisor: Int, offset: Int): Int {
        return value * multiplier / divisor + offset
    }

    fun concatStringInt(text: String?, number: Int): String {
        return text + number
    }

    fun concatStringIntString(text: String?, number: Int, suffix: String?): String {
        return text + number + suffix
    }

    fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?): String {
        return prefix + fragment + suffix
    }

    fun concatObject(text: String?, obj: Any?): String {
        return text + obj
    }

    fun concatStrings(first: String?, second: String?): String {
        return first + second
    }

    fun concatThreeStrings(first: String?, second: String?, third: String?): String {
        return first + second + third
    }

    /**
     * The caller's builder keeps the appended text after the call.
     */
    fun appendIntAndString(builder: StringBuilder, number: Int, text: String?): String {
        builder.append(number)
        builder.append(text)
        return builder.toString()
    }

    fun appendTwoStrings(builder: StringBuilder, first: String?, second: String?): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    fun appendThreeStrings(builder: StringBuilder, first: String?, second: String?, third: String?): String {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        return builder.toString()
    }

    /**
     * This appends the runtime KClass, not obj's own toString.
     */
    fun appendObjectClassName(obj: h_2, builder: StringBuilder): String {
        builder.append(obj::class)
        return builder.toString()
    }

    /**
     * A null text becomes "null", so lengthPlusInt(null, 2) returns 6.
     */
    fun lengthPlusInt(text: String?, number: Int): Int {
        val size = text.toString().length
        return size + number
    }

    fun appendLambdaClassName(value: l, builder: StringBuilder): String {
        builder.append(value::class)
        return builder.toString()
    }

    fun appendParserPosition(parser: XmlPullParser, builder: StringBuilder, text: String?): String {
        builder.append(parser.getPositionDescription())
        builder.append(text)
        return builder.toString()
    }

    /**
     * The Char overload appends the character itself, not its numeric code.
     */
    fun newBuilderFromChar(c: Char): StringBuilder {
        return StringBuilder().append(c)
    }

    fun newBuilderFromFour(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): StringBuilder {
        return StringBuilder(capacity).apply {
            append(first)
            append(second)
            append(third)
            append(fourth)
        }
    }

    fun newBuilderFromString(text: String?): StringBuilder {
        return StringBuilder().append(text)
    }

    fun newBuilderStringIntString(text: String?, number: Int, suffix: String?): StringBuilder {
        return StringBuilder().apply {
            append(text)
            append(number)
            append(suffix)
        }
    }

    fun newBuilderTwoStrings(first: String?, second: String?): StringBuilder {
        return StringBuilder().apply {
            append(first)
            append(second)
        }
    }

    fun newBuilderThreeStrings(first: String?, second: String?, third: String?): StringBuilder {
        return StringBuilder().apply {
            append(first)
            append(second)
            append(third)
        }
    }

    fun newBuilderWithObject(prefix: String?, obj: h_2?, suffix: String?): StringBuilder {
        return StringBuilder().apply {
            append(prefix)
            append(obj)
            append(suffix)
        }
    }

    fun newBuilderWithLambda(prefix: String?, value: l?, suffix: String?): StringBuilder {
        return StringBuilder().apply {
            append(prefix)
            append(value)
            append(suffix)
        }
    }

    /**
     * begin is inclusive and first + second is the exclusive end: (2, 3, "abcdefg", 1) returns
     * "bcde". Out-of-range bounds throw IndexOutOfBoundsException.
     */
    fun substringRange(first: Int, second: Int, text: String, begin: Int): String {
        val end = first + second
        return text.subSequence(begin, end).toString()
    }

    /**
     * value goes only to MediaSessionCompat.V2; the returned ref is fresh, and its element starts
     * at 0.
     */
    fun createIntRef(value: Any?): Ref.IntRef {
        MediaSessionCompat.V2(value)
        return Ref.IntRef()
    }

    fun createObjectRef(value: Any?): Ref.ObjectRef<Any?> {
        // The returned ref does not hold value; its element starts at null.
        MediaSessionCompat.V2(value)
        return Ref.ObjectRef<Any?>()
    }
}
