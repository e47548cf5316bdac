// Stand-in for the measurement class of Google Play services (play-services-measurement-impl), which no
// registry here serves. It holds only what the app calls: zzau() gives the logger whose zzb()/zze()/zzk()
// channels (info, error, warning) write a message with zza(String) to the Android log.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfp {
    private static final String TAG = "Measurement";

    public Logger zzau() {
        return new Logger();
    }

    public static class Logger {
        public Channel zzb() {
            return new Channel(Log.INFO);
        }

        public Channel zze() {
            return new Channel(Log.ERROR);
        }

        public Channel zzk() {
            return new Channel(Log.WARN);
        }
    }

    public static class Channel {
        private final int priority;

        Channel(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            Log.println(priority, TAG, String.valueOf(message));
        }
    }
}
