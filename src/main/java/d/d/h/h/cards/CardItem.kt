/*
 * Card model for the list. Only extraData and badgeIcon can change after construction, and
 * changing them also changes equals and hashCode.
 */
package d.d.h.h.cards

data class CardItem(
    val title: String,
    val icon: Int? = null,
    val appStatusIcon: Int? = null,
    val appActionTitle: String? = null,
    val type: String? = null,
    var extraData: String? = null,
    var badgeIcon: Int? = null
)
