package app.quavafen.di

import com.google.gson.reflect.TypeToken

/**
 * Type token for a [Map] of [String] to [String].
 */
class StringMapTypeToken : TypeToken<Map<String, String>>()
