/*
 * Receiver that prunes the domain white list whenever the system clock is changed. It builds a
 * DomainWhiteList from the context and removes every entry whose isValid() is false. It then
 * serializes the remaining map with Gson and writes it under "domain.white.list" in the "SafeWeb"
 * preferences.
 */
package com.lanretro.urlreputation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import app.core.SafeLog;
import app.whitelist.DomainMapType;
import app.whitelist.DomainWhiteList;

import java.util.Iterator;
import java.util.Map;

public class SystemEventListener extends BroadcastReceiver {

    public final static String TAG = SystemEventListener.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Only ACTION_TIME_CHANGED does any work; every other action falls out of the switch with
        // nothing done.
        switch(intent.getAction()) {
            case Intent.ACTION_TIME_CHANGED :
                DomainWhiteList whiteList = new DomainWhiteList(context);
                SafeLog.debug(DomainWhiteList.TAG, "Start cleaning up white list...");
                // Entries are dropped through the iterator rather than the map, so the map can
                // shrink during the walk.
                Iterator<Map.Entry<String, DomainWhiteList.Entry>> it = whiteList.domains.entrySet().iterator();
                while (it.hasNext()) {
                    DomainWhiteList.Entry e = it.next().getValue();
                    if (!e.isValid()) it.remove();
                }
                SafeLog.debug(DomainWhiteList.TAG, "Cleaning up finished!");
                SafeLog.debug(DomainWhiteList.TAG, "Saving domain white list to shared preference.");
                // The Type from DomainMapType gives Gson the map's generic key and value types, so
                // the entries are written with their own fields.
                String domain = new Gson().toJson(whiteList.domains, new DomainMapType(whiteList).getType());
                // apply() queues the write asynchronously, so the broadcast returns without
                // waiting for the disk.
                whiteList.context.getSharedPreferences("SafeWeb", Context.MODE_PRIVATE).edit().putString("domain.white.list", domain).apply();
                SafeLog.debug(DomainWhiteList.TAG, "Saving finished!");
        }
    }
}
