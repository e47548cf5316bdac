package com.pritario.appsdk

/**
 * Holder of the feature event types.
 */
class FeatureEvent {
    /**
     * Marker interface with no members.
     */
    interface EventProvider

    /**
     * Marker interface with no members; its nested item class holds no state.
     */
    interface EventHolder {
        class EventHolderItem {

        }
    }

    /**
     * FeatureEvent result code
     *
     * OK  OK
     * NO_NETWORK Network not available
     * SERVER_ERROR Error occurred on server
     * TOKEN_EXPIRED Token expired
     */
    enum class ResultCode {
        /**
         * Declaration order fixes ordinal() and compareTo, so reordering these constants changes
         * both.
         */
        OK,
        NO_NETWORK,
        SERVER_ERROR,
        TOKEN_EXPIRED
    }

    /**
     * Marker interface with no members.
     */
    interface EventItem

    /**
     * FeatureEvent type
     *
     * UNRESOLVED_ALERT FeatureEvent type that is not fixed
     * DISPUTED_ALERT FeatureEvent that is disputed
     * ARCHIVED_ALERT FeatureEvent which is archived
     * MESSAGE FeatureEvent message
     */
    enum class Type {
        /**
         * Declaration order fixes ordinal() and compareTo, so reordering these constants changes
         * both.
         */
        UNRESOLVED_ALERT,
        DISPUTED_ALERT,
        ARCHIVED_ALERT,
        MESSAGE
    }

    /**
     * FeatureEvent trigger
     *
     * SWIPE_LEFT Swipe left on UI to trigger a FeatureEvent action
     * SWIPE_RIGHT Swipe right on UI to trigger a FeatureEvent action
     * CLICK User clicks on FeatureEvent UI to trigger a FeatureEvent action
     * LONG_CLICK User long clicks on FeatureEvent UI to trigger a FeatureEvent action
     */
    enum class Trigger {
        /**
         * Declaration order fixes ordinal() and compareTo, so reordering these constants changes
         * both.
         */
        SWIPE_LEFT,
        SWIPE_RIGHT,
        CLICK,
        LONG_CLICK
    }

    /**
     * FeatureEvent action
     *
     * @property id Identifier of the action
     * @property text FeatureEvents label
     * @property textColor FeatureEvent text color
     * @property background FeatureEvent background color
     * @property icon FeatureEvent icon
     */
    data class Action(val id: String? = null,
                      val text: String? = null,
                      val textColor: Int = 0,
                      val background: Int = 0,
                      val icon: Int = 0)

    /**
     * A summary data class is used to show FeatureEvent title and description
     *
     * @param id Identifier of the FeatureEvent
     * @param featureId featureId is used to identify in which feature this summary came from
     * @param type FeatureEvent type
     * @param createdAt The time when FeatureEvent is created
     * @param title FeatureEvent title text
     * @param description FeatureEvent description text
     * @param isRead FeatureEvent unread/read state
     * @param actions FeatureEvent available actions for selection
     */
    data class Summary(
        val id: String? = null,
        val featureId: String? = null,
        val type: Type? = null,
        val createdAt: Long = 0,
        val title: String? = null,
        val description: String? = null,
        val isRead: Boolean = false,
        val actions: List<Action>? = null
    )

    /**
     * Number of unread FeatureEvents of a type
     *
     * @param type FeatureEvent type
     * @param count number of unread FeatureEvents
     */
    data class UnreadEventCount(
        val type: Type? = null,
        val count: Long = 0
    )
}
