/*
 * Lists an exhibitor's products, and each row shows the product's name and its image loaded by
 * Picasso. The items are taken from the ProductList once, at construction.
 */
package io.aida.plato.activities.exhibitors

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.ProductList
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R

/** An exhibitor's products: image and name of each. */
class ProductsAdapter(private val activity: Activity, products: ProductList, appComponent: AppComponent) :
        RecyclerView.Adapter<ProductsAdapter.ProductHolder>() {
    private val items = products.items()

    class ProductHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val name: TextView = view.findViewById(R.id.name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ProductHolder(LayoutInflater.from(activity).inflate(R.layout.product_item, parent, false))

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        holder.name.text = items[position].name
        // An empty image URL becomes null, because Picasso rejects an empty path but accepts null
        // as nothing to load, so no image is requested for that row.
        Picasso.get().load(items[position].imageUrl.ifEmpty { null }).into(holder.image)
    }

    override fun getItemCount() = items.size
}
