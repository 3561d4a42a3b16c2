/*
 * Lists an exhibitor's documents by name from the DocumentList given. Tapping a row starts an
 * ACTION_VIEW intent on the document's URL, which leaves the choice of app to the system.
 */
package io.aida.plato.activities.exhibitors

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.DocumentList
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R

/** An exhibitor's brochures by name; a tap opens the brochure's URL. */
class DocumentsAdapter(private val activity: Activity, private val documents: DocumentList, appComponent: AppComponent) :
        RecyclerView.Adapter<DocumentsAdapter.DocumentHolder>() {

    class DocumentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DocumentHolder(LayoutInflater.from(activity).inflate(R.layout.document_item, parent, false))

    override fun onBindViewHolder(holder: DocumentHolder, position: Int) {
        val document = documents[position]
        holder.name.text = document.name
        // The URL is read when the row is bound and captured by the listener. That listener
        // replaces any listener set on this holder for another document.
        holder.itemView.setOnClickListener { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(document.url))) }
    }

    override fun getItemCount() = documents.size
}
