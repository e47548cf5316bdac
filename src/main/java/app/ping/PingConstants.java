package app.ping;

/**
 * Constants used in creating and scheduling the Ping work.
 */
public final class PingConstants {

    /**
     * Name of the key used to store the task type in the worker's input data.
     */
    static final String KEY_WRITE_TAG = "Ping_Task";

    /**
     * Name of the tag associated with the ping upload work request
     */
    static final String TAG_UPLOAD = "Ping_Upload_Task";

    /**
     * Name of the tag associated with the ping insert work request
     */
    static final String TAG_INSERT = "Ping_Insert_Task";

    /**
     * Key used to store an encoded ping in the work manager input.
     */
    static final String KEY_PING = "Ping_EncodedPingData";

    /**
     * Key used to store urgency type in the work manager input.
     */
    static final String KEY_URGENCY_TYPE = "Ping_UrgencyType";

    /**
     * Key used to store boolean preference for wifi only ping uploads in shared preferences
     */
    static final String KEY_SEND_ON_WIFI_ONLY = "Ping_WifiOnly";

    /**
     * Key used to store boolean preference for battery not low ping uploads in shared preferences
     */
    static final String KEY_REQUIRES_BATTERY_NOT_LOW = "Ping_RequiresBatteryNotLow";

    /**
     * Key used to store boolean preference for require not roaming ping uploads in shared
     * preferences
     */
    static final String KEY_REQUIRES_NOT_ROAMING = "Ping_RequiresNotRoaming";

    /**
     * Name of the shared preference used to store ping upload preferences
     */
    static final String PING_SHARED_PREFERENCES = "Ping_Shared_Preferences";

    /**
     * Tag used to mark work as required to be uploaded in a non-urgent way.
     */
    static final String TAG_NON_URGENT = "ping.upload_work.non_urgent";

    /**
     * Tag used to mark work as required to be uploaded in an urgent way.
     */
    static final String TAG_URGENT = "ping.upload_work.urgent";
}
