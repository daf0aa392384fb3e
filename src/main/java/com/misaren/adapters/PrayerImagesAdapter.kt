/*
 * Lists image URLs, loading each one into its row's image button with the given Glide
 * RequestManager. Tapping the image passes its URL to viewListener. The delete button is hidden
 * unless editable is true, and tapping it passes the URL to deleteListener.
 */
package com.misaren.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.RowPrayerImageBinding
import com.misaren.extensions.loadPrayerImageRow
import com.misaren.extensions.gone
import com.misaren.util.DataBindingViewHolder
import kotlin.properties.Delegates

class PrayerImagesAdapter(
    private val viewListener: (String) -> Unit,
    private val deleteListener: (String) -> Unit,
    private val requestManager: RequestManager,
    private val editable: Boolean
) : RecyclerView.Adapter<DataBindingViewHolder<RowPrayerImageBinding>>() {

    /**
     * Every assignment calls notifyDataSetChanged, even when the new list is the same, so all rows
     * rebind. The adapter learns of changes only when urls is reassigned.
     */
    var urls by Delegates.observable(emptyList<String>()) { _, _, _ ->
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBindingViewHolder<RowPrayerImageBinding> {
        return DataBindingViewHolder(
            DataBindingUtil.inflate<RowPrayerImageBinding>(
                LayoutInflater.from(parent.context),
                R.layout.row_prayer_image,
                parent,
                false
            )
        )
    }

    override fun getItemCount() = urls.size

    override fun onBindViewHolder(holder: DataBindingViewHolder<RowPrayerImageBinding>, position: Int) {
        holder.views.btnImage.loadPrayerImageRow(urls[position], requestManager)

        with(holder.views) {
            // The listeners capture position when the row is bound, but read urls when clicked, so
            // they pass the URL at that index in the list current at click time.
            btnImage.setOnClickListener { viewListener(urls[position]) }
            btnDeletePhoto.gone = !editable
            btnDeletePhoto.setOnClickListener { deleteListener(urls[position]) }
        }
    }
}
