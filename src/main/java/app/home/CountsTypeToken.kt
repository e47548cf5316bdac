/*
 * Gson type token describing a HashMap from String keys to Int counts.
 */
package app.home

import com.google.gson.reflect.TypeToken

import java.util.HashMap

class CountsTypeToken : TypeToken<HashMap<String, Int>>()
