package d.d.h.h.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pritario.safesearch.R
import com.pritario.widgets.CardSpec2

/**
 * Adapter used to bind the list of cards to the cards list in the custom views.
 */
abstract class CardListAdapter(val cardItems: List<CardItem>) : RecyclerView.Adapter<CardListAdapter.CardViewHolder>() {

    override fun getItemCount(): Int = this.cardItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return this.createViewHolder(parent)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val file = cardItems[position]
        // Cleared on every bind so a recycled holder does not keep the type from an earlier item.
        holder.cardSpec.type = null
        // A fresh listener per bind captures this item and its bind-time position.
        holder.cardSpec.actionClickListener = CardClickListener(this, file, position)
        holder.cardView.tag = file
    }

    fun createViewHolder(parent: ViewGroup): CardViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val root = LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false)
        return CardViewHolder(root)
    }

    /**
     * Called when a card is clicked.
     *
     * @param model    the model for that card
     * @param position the position in the adapter
     */
    abstract fun onCardClicked(model: CardItem, position: Int)

    inner class CardViewHolder : RecyclerView.ViewHolder {
        val cardView: View
        val cardSpec: CardSpec2

        constructor(cardView: View) : super(cardView) {
            this.cardView = cardView
            this.cardSpec = cardView.findViewById(R.id.card_list_item) as CardSpec2
        }

    }
}
