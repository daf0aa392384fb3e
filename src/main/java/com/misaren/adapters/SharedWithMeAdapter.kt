/*
 * Shows feed entries shared with the user in a RecyclerView with a hand-written ViewHolder.
 * setData swaps the list and refreshes every row. Each row's label and icon depend only on whether
 * the entry's individual flag is true. Clicks are passed to an optional listener, along with the
 * position the row was bound at.
 */
package com.misaren.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cloversites.echo.R
import com.misaren.datamodel.SharedWithMeFeedDataClass

class SharedWithMeAdapter(private var dataList: List<SharedWithMeFeedDataClass>) :
    RecyclerView.Adapter<SharedWithMeAdapter.ViewHolder>() {

    /**
     * Stays null until set, and clicks before then do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflator = LayoutInflater.from(context)
        val view =
            inflator.inflate(R.layout.row_shared_with_me, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataList[position]

        // Only a value of exactly true counts as individual. Any other value gets the "Ministry
        // updates" label and, below, the other icon.
        holder.descriptionTV.text = if (item.individual == true) {
            "Shared with me"
        } else {
            "Ministry updates"


        }
        holder.titleTV.text = item.title
        if (item.individual == true) {
            holder.icon.setImageResource(R.drawable.shared_with_me_menu)
        } else {
            holder.icon.setImageResource(R.drawable.my_prayers_menu)
        }

        holder.itemView.setOnClickListener {
            // Reports the position from bind time, not the holder's current adapter position.
            onItemClickListener?.onItemClick(it, position)
        }


    }


    override fun getItemCount(): Int {
        Log.d("sizeOf", "items = ${dataList.size}")
        return dataList.size
    }

    fun setData(data: List<SharedWithMeFeedDataClass>) {
        // Stores the given list reference as is and rebinds all rows, with no item-level diffing.
        this.dataList = data
        Log.d("sizeOf", "itemsSize = ${dataList.size}")
        notifyDataSetChanged()
    }


    /**
     * Looks up the three views once per holder so that binding does not search the hierarchy
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTV: TextView = itemView.findViewById(R.id.tvTitle)
        val descriptionTV: TextView = itemView.findViewById(R.id.tvDescription)
        val icon: ImageView = itemView.findViewById(R.id.icon)

    }

}
