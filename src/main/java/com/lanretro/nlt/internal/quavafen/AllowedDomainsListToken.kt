/*
 * Captures the List<String> type so Gson can deserialize a JSON string list.
 */
package com.lanretro.nlt.internal.quavafen

import com.google.gson.reflect.TypeToken

class AllowedDomainsListToken : TypeToken<List<String>>()
