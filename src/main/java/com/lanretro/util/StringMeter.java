/*
 * Defines five match levels from NONE to PERFECT and a map that gives each level an integer. The
 * constructor maps every level except NONE to Integer.MAX_VALUE and NONE to Integer.MIN_VALUE. The
 * inner Sentinel type never equals a non-Sentinel and throws when compared with another Sentinel.
 */
package com.lanretro.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringMeter {

    public enum MatchLevel {
        STRING_METER_NONE,
        STRING_METER_WEAK,
        STRING_METER_MEDIUM,
        STRING_METER_STRONG,
        STRING_METER_PERFECT;
    }

    /**
     * All Sentinels share one hash code, so a hash set comparing two distinct instances reaches
     * equals and gets a NullPointerException.
     */
    public class Sentinel {

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Sentinel) {
                // Comparing two instances always fails with a NullPointerException.
                throw new NullPointerException();
            }
            return false;
        }

        @Override
        public int hashCode() {
            return "nullfalse".hashCode();
        }
    }

    /**
     * A new map is filled by each constructor call; it is public, so callers may replace values.
     */
    public Map<MatchLevel, Integer> levels;

    public StringMeter() {

        Set<Sentinel> set = new HashSet<Sentinel>();


        levels = new HashMap<MatchLevel, Integer>();
        levels.put(MatchLevel.STRING_METER_PERFECT, Integer.MAX_VALUE);
        levels.put(MatchLevel.STRING_METER_STRONG, Integer.MAX_VALUE);
        levels.put(MatchLevel.STRING_METER_MEDIUM, Integer.MAX_VALUE);
        levels.put(MatchLevel.STRING_METER_WEAK, Integer.MAX_VALUE);
        levels.put(MatchLevel.STRING_METER_NONE, Integer.MIN_VALUE);
    }


}
