package d.d.h.h.cards

import android.view.View

/**
 * Listens to all the clicks on the card items within the adapter.
 */
class CardClickListener(
    private val adapter: CardListAdapter,
    private val clickedItem: CardItem,
    private val clickedItemPosition: Int
) : View.OnClickListener {

    /**
     * Reports the item and position captured when the holder was bound.
     */
    override fun onClick(view: View) {
        adapter.onCardClicked(clickedItem, clickedItemPosition)
    }
}
