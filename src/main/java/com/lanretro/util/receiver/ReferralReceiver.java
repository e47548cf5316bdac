/*
 * Receives the Play Store install-referrer broadcast. It stores the raw referrer string, then
 * URL-decodes its query-style pairs into the "ReferralParams.prefs" file. A utm_content value is
 * kept as is and also parsed again as its own query string. Its pairs are stored flat in the same
 * file.
 */
package com.lanretro.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.support.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferralReceiver extends BroadcastReceiver
{

    private static final String LogTag = "ReferralReceiver";

    public static final String PREF_NAME = "ReferralParams.prefs";
    /**
     * This is the name of a separate preferences file, not a key.
     */
    public static final String PREF_COOKIE = "ReferralString";

    /**
     * The utm_content edits are committed through their own editors before the outer commit. On a
     * key clash the outer pair's value is written last and wins.
     */
    private void storeReferralParams(Context context, Map<String, String> params) 
    {
        DebugLog.verbose (LogTag, "storeReferralParams()");
        SharedPreferences.Editor editor = context.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : params.entrySet ())
        {
            String val = entry.getValue ();
            if (entry.getKey ().equals ("utm_content"))
            {
                SharedPreferences.Editor ed = context.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE).edit ();
                ed.putString ("utm_content", val);
                ed.commit();

                // Example: the raw "utm_content=a%3D1%26b%3D2" was already decoded to "a=1&b=2",
                // so this adds a=1 and b=2.
                Map<String, String> utmContentParams = parseParams (val);
                storeUtmContentParams (context, utmContentParams);
            }
            else
            {
                editor.putString (entry.getKey (), val);
            }
        }
        editor.commit();
    }

    private void storeUtmContentParams (Context context, Map<String, String> params)
    {
        DebugLog.verbose (LogTag, "storeUtmContentParams()");
        SharedPreferences.Editor editor = context.getSharedPreferences (PREF_NAME, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : params.entrySet ())
        {
            String val = entry.getValue ();
            editor.putString (entry.getKey (), val);
        }
        editor.commit();
    }

    /**
     * Splits on '&' and then on the first '=', so "k=a=b" gives k → "a=b". Pairs without '=' or
     * with an empty key are dropped. Both sides are decoded as UTF-8, so '+' becomes a space. A
     * bad escape such as "%zz" is logged and its pair skipped, and a repeated key keeps its last
     * value.
     */
    public static Map<String, String> parseParams (String input)
    {
        Map<String, String> map = new HashMap<String, String> ();
        String[] parts = input.split ("&");

        for (String keyVal : parts)
        {
            int i = keyVal.indexOf ("=");
            if (i > 0)
            {
                try
                {
                    String key = URLDecoder.decode (keyVal.substring (0, i), "UTF-8");
                    String val = URLDecoder.decode (keyVal.substring (i + 1), "UTF-8");

                    DebugLog.verbose (LogTag, String.format ("refer param: %s = %s", key, val));
                    map.put (key, val);
                }
                catch (UnsupportedEncodingException enc)
                {
                    Log.e (LogTag, "UnsupportedEncodingException: decode failed: " + keyVal, enc);
                }
                catch (IllegalArgumentException illegal)
                {
                    Log.e (LogTag, "decode failed: " + keyVal, illegal);
                }
            }
        }
        return map;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        DebugLog.verbose (LogTag, "onReceive()");

        try
        {
            Bundle extras = intent.getExtras ();
            if (extras != null)
            {
                // Reading the extras throws if the bundle cannot be unparcelled
                extras.containsKey (null);
            }
        }
        catch (Exception e)
        {
            // A bundle that cannot be read ends handling silently, before anything is stored.
            return;
        }

        String action = intent.getAction ();
        if (action == null)
        {
            return;
        }

        if (!action.equals ("com.android.vending.INSTALL_REFERRER"))
        {
            return;
        }

        String raw_referral_str = intent.getStringExtra ("referrer");
        DebugLog.debug (LogTag, "raw referrer: " + raw_referral_str);

        // A null or empty referrer returns before any preference is written.
        if (TextUtils.isEmpty (raw_referral_str))
        {
            DebugLog.debug (LogTag, "no referrer, return");
            return;
        }

        Map<String, String> ref_params = parseParams (raw_referral_str);

        // store the raw referrer string to shared preference
        SharedPreferences.Editor ed = context.getSharedPreferences (PREF_COOKIE, Context.MODE_PRIVATE).edit();
        // The raw string is stored even when no pair in it parses.
        ed.putString ("referral_string", raw_referral_str);
        ed.commit ();

        storeReferralParams (context, ref_params);
    } 
}
