/*
 * Shows each tag of a TagList as a padded TextView chip, colored by whether it is in the current
 * selection. The adapter holds the selection: a tap replaces it with the toggled list, passes that
 * list to the AddContactFragment and rebinds only that chip. In read-only mode no tap listener is
 * set.
 */
package io.aida.plato.activities.my_contacts

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.components.base.AppComponent
import io.aida.plato.components.base.BaseActivity
import io.aida.plato.models.TagList

/**
 * A chip per tag, the selected ones marked. Unless read only, a tap toggles a tag and hands the
 * new selection to the fragment.
 */
class ContactTagAdapter(private val activity: Activity, private val tags: TagList, private var selected: TagList,
                        appComponent: AppComponent, private val fragment: AddContactFragment, private val readOnly: Boolean) :
        RecyclerView.Adapter<ContactTagAdapter.TagHolder>() {
    private val theme = (activity as BaseActivity).themeHelper

    class TagHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        val chip = TextView(activity)
        /**
         * 8 dp converted to pixels and truncated, so a 2.0-density screen gets 16 px on each side.
         */
        val padding = (8 * activity.resources.displayMetrics.density).toInt()
        chip.setPadding(padding, padding, padding, padding)
        return TagHolder(chip)
    }

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        val tag = tags[position]
        holder.chip.text = tag.name
        val marked = tag in selected
        holder.chip.setBackgroundColor(if (marked) theme.accentColor() else theme.backgroundColor())
        holder.chip.setTextColor(if (marked) theme.iconColor() else theme.textColor)
        if (!readOnly) {
            holder.chip.setOnClickListener {
                selected = selected.toggled(tag)
                fragment.setSelectedTags(selected)
                // The holder's current position is read at tap time, because the position it was
                // bound at may be stale once items move.
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    override fun getItemCount() = tags.size
}
