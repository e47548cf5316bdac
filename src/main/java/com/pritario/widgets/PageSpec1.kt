package com.pritario.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pritario.safesearch.R

import app.widget.LinkClickListener

/**
 * Information page: logo, title, labelled subtitles (such as the version), a list of links and a
 * footer.
 */
class PageSpec1 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    /** A label and its value, shown on one line. */
    data class Subtitle(val label: String, val value: String)

    /** A link's text and what a tap on it does. */
    class LinkItem(val text: String, val action: () -> Unit)

    /** Shows each link as one row; a tap runs the link's action. */
    class LinkListAdapter : RecyclerView.Adapter<LinkListAdapter.LinkViewHolder>() {
        var links: List<LinkItem> = emptyList()

        class LinkViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun getItemCount(): Int = links.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder =
            LinkViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_page_spec1_link, parent, false) as TextView)

        override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
            holder.textView.text = links[position].text
            holder.textView.setOnClickListener(LinkClickListener(this, position))
        }
    }

    private val linkListAdapter = LinkListAdapter()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_page_spec1, this)
        findViewById<RecyclerView>(R.id.page_spec1_links).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = linkListAdapter
        }
    }

    var title: CharSequence?
        get() = findViewById<TextView>(R.id.page_spec1_title).text
        set(value) {
            findViewById<TextView>(R.id.page_spec1_title).text = value
        }

    var logo2: Drawable?
        get() = findViewById<ImageView>(R.id.page_spec1_logo).drawable
        set(value) {
            findViewById<ImageView>(R.id.page_spec1_logo).setImageDrawable(value)
        }

    var subtitles: List<Subtitle> = emptyList()
        set(value) {
            field = value
            findViewById<TextView>(R.id.page_spec1_subtitles).text =
                value.joinToString("\n") { "${it.label} ${it.value}" }
        }

    var links: List<LinkItem>
        get() = linkListAdapter.links
        set(value) {
            linkListAdapter.links = value
            linkListAdapter.notifyDataSetChanged()
        }

    var footer: CharSequence?
        get() = findViewById<TextView>(R.id.page_spec1_footer).text
        set(value) {
            findViewById<TextView>(R.id.page_spec1_footer).text = value
        }
}
