/*
 * On each click, runs the action of the adapter's link at the position fixed when this listener
 * was created.
 */
package app.widget

import android.view.View
import com.pritario.widgets.PageSpec1

class LinkClickListener(private val adapter: PageSpec1.LinkListAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.links[position].action.invoke()
    }
}
