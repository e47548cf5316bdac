/*
 * Declares a final holder class with fourteen empty static nested classes. None of these classes
 * has fields, constants or methods, so they hold no state and no keys.
 */
package app.analytics;

public final class AnalyticsKeys {

    public static final class Action {
    }

    public static final class Channel {
    }

    public static final class Status {
    }

    public static final class Region {
    }

    public static final class Market {
    }

    public static final class Locale2 {
    }

    public static final class Platform {
    }

    public static final class Product {
    }

    public static final class Tier {
    }

    public static final class Currency {
    }

    public static final class Brand {
    }

    public static final class Device {
    }

    public static final class Session {
    }

    public static final class Campaign {
    }
}
