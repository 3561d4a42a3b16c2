/*
 * Keeps entries in a TreeSet ordered by TimelineEntry's comparison, so adding and merging keep the
 * order without re-sorting.
 */
package io.aida.plato.models

import java.util.TreeSet

/** A timeline's entries, newest first, each once. */
class TimelineItems @JvmOverloads constructor(entries: Collection<TimelineEntry> = emptyList()) {
    private val entries = TreeSet(entries)

    fun size() = entries.size

    /**
     * elementAt walks the set from its start, so each lookup takes time linear in position.
     */
    operator fun get(position: Int) = entries.elementAt(position)

    fun add(entry: TimelineEntry) = entries.add(entry)

    fun addAll(items: TimelineItems) = entries.addAll(items.entries)

    fun remove(entry: TimelineEntry) = entries.remove(entry)
}
