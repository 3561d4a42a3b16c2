/*
 * Holds one static helper that adds a vertical divider decoration to a RecyclerView, using the
 * list's own context. The class cannot be instantiated.
 */
package io.aida.plato.utils;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewUtils {
    private RecyclerViewUtils() {
    }

    /** Divides the rows of a vertical list. */
    public static void configure(RecyclerView list) {
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));
    }
}
