/*
 * Lists shared prayers in a RecyclerView, each row showing a prayer title and a "Shared by" line.
 * That line uses one sender name shared by the whole list. Only the pray button in each row
 * reports clicks, to an optional listener, with the position captured at bind time. setData
 * replaces both the list and the sender name, then redraws every row.
 */
package com.misaren.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cloversites.echo.R
import com.misaren.datamodel.SharedPrayerData

/**
 * sharedBy is one name that is shown on every row, not a value per item.
 */
class SharedWithMeItemsDetailsAdapter(private var dataList: List<SharedPrayerData>, private var sharedBy : String)
    : RecyclerView.Adapter<SharedWithMeItemsDetailsAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTV: TextView = itemView.findViewById<View>(R.id.tvTitle) as TextView
        val descriptionTV: TextView = itemView.findViewById<View>(R.id.tvDescription) as TextView
        val prayParentBtn: RelativeLayout = itemView.findViewById(R.id.prayParentBtn) as RelativeLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.row_prayer_guided, parent, false)
        return ViewHolder(view)
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var data: SharedPrayerData = dataList[position]
        holder.titleTV.text = data.title
        // For example, a sharedBy of "Group" yields "Shared by Group" on every row.
        holder.descriptionTV.text = "Shared by $sharedBy"
        // Only the pray button is clickable here, not the whole row.
        holder.prayParentBtn.setOnClickListener{
            onItemClickListener?.onItemClick(it, position)
        }
    }

    override fun getItemCount(): Int {
        Log.d("sizeOf", "items = " + dataList.size)
        return dataList.size
    }

    /**
     * Both fields are updated before the redraw, so rows never pair the new list with the old
     * sender name.
     */
    fun setData(data: List<SharedPrayerData>, sharedBy: String) {
        dataList = data
        this.sharedBy = sharedBy
        Log.d("sizeOf", "itemsSize = " + dataList.size)
        notifyDataSetChanged()
    }

}
