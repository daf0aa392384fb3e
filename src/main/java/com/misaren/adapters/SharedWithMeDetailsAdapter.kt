/*
 * Shows shared batches in a RecyclerView, one row per batch with its subject, its send date
 * formatted as month/day/year, and its message. A tap on a row's parent layout is passed to an
 * optional listener along with the position at bind time. The pray button in each row is hidden.
 * setData swaps in a whole new list and redraws every row.
 */
package com.misaren.adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cloversites.echo.R
import com.misaren.datamodel.SharedWithMeBatchDataClass
import com.misaren.extensions.gone

import java.text.SimpleDateFormat

class SharedWithMeDetailsAdapter(private val context: Context, private var dataList: List<SharedWithMeBatchDataClass>)
    : RecyclerView.Adapter<SharedWithMeDetailsAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * Stays null until setOnItemClickListener is called, so taps made before then are dropped by
     * the safe call.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTV: TextView = itemView.findViewById<View>(R.id.tvTitle) as TextView
        val dateTV: TextView = itemView.findViewById<View>(R.id.tvDate) as TextView
        val descriptionTV: TextView = itemView.findViewById<View>(R.id.tvDescription) as TextView
        val parent: LinearLayout = itemView.findViewById<View>(R.id.parent) as LinearLayout
        val prayParentBtn: RelativeLayout = itemView.findViewById(R.id.prayParentBtn) as RelativeLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.row_shared_details, parent, false)
        return ViewHolder(view)
    }

    override
    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val batch: SharedWithMeBatchDataClass = dataList[position]
        // A new formatter is built on each bind, with the pattern's two-digit month and day and
        // four-digit year, using the device's default locale and time zone.
        val sendDate = SimpleDateFormat("MM/dd/yyyy").format(batch.send_date)
        holder.titleTV.text = batch.subject
        holder.dateTV.text = sendDate
        holder.descriptionTV.text = batch.message
        holder.parent.setOnClickListener{
            // The position passed on is the one captured when this row was last bound.
            onItemClickListener?.onItemClick(it, position)
        }
        // Set on every bind so that a recycled row never shows the pray button.
        holder.prayParentBtn.gone = true
    }

    override fun getItemCount(): Int {
        Log.d("sizeOf", "items = " + dataList.size)
        return dataList.size
    }

    /**
     * Replaces the list reference and asks RecyclerView to rebind all rows, with no item-level
     * diffing.
     */
    fun setData(newOrganizations: List<SharedWithMeBatchDataClass>) {
        dataList = newOrganizations
        Log.d("sizeOf", "itemsSize = " + dataList.size)
        notifyDataSetChanged()
    }
}
