/*
 * Shows organizations as RecyclerView rows and passes each row's action button tap to a listener
 * the host registers. onCreateViewHolder inflates the row and keeps the parent's context.
 * onBindViewHolder later uses that context for status strings and icon loading, so binding depends
 * on an earlier create. A non-null status switches a row to a requested or linked state with a red
 * Cancel or Unlink button. A null status shows a white Link button instead. setData replaces the
 * list and redraws every row.
 */
package com.misaren.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cloversites.echo.R
import com.misaren.datamodel.OrganizationDataClass
import com.misaren.extensions.gone

class LinkToOrganizationAdapter(
    private var dataList: List<OrganizationDataClass>
) : RecyclerView.Adapter<LinkToOrganizationAdapter.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder and null until the first row is created.
     */
    private var context: Context? = null
    /**
     * Optional; while unset, action button taps do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.organization_row, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val odc = dataList[position]
        holder.titleTV.text = odc.name
        // A missing contact name falls back to the literal "Manager".
        holder.contactTV.text = odc.contact_name ?: "Manager"

        // Both branches set the visibility, text, color and background, because recycled holders
        // otherwise keep the previous row's look.
        if (odc.status != null) {
            // Any non-null status other than "requested" is shown as linked.
            val requested = odc.status.equals("requested")
            holder.statusLay.gone = false

            holder.statusTV.text = if (requested)
                context?.getString(R.string.link_request_sent)
            else
                context?.getString(R.string.linked_to_organization)

            holder.statusImg.setImageResource(if (requested) R.drawable.link_requested else R.drawable.link_accepted)
            holder.actionBtn.text = if (requested) "Cancel" else "Unlink"
            holder.actionBtn.setTextColor(Color.parseColor("#CC3340"))
            holder.actionBtn.setBackgroundResource(R.drawable.organization_bg)
        } else {
            holder.statusLay.gone = true
            holder.actionBtn.text = "Link"
            holder.actionBtn.setTextColor(Color.WHITE)
            holder.actionBtn.setBackgroundResource(R.drawable.link_bg)
        }

        // Depends on context having been set by onCreateViewHolder. Icons are center-cropped, then
        // rounded with a 12-pixel corner radius, and show a placeholder while loading.
        Glide.with(context!!)
            .load(odc.icon_url)
            .placeholder(R.drawable.placeholder_org_img)
            .transform(CenterCrop(), RoundedCorners(12))
            .into(holder.icon)

        // The listener is read when the tap happens, so a listener registered after binding still
        // receives it. The organization is the one captured at bind time.
        holder.actionBtn.setOnClickListener {
            onItemClickListener?. onItemClick(it, odc)
        }
    }

    override fun getItemCount() : Int {
        Log.d("sizeOf", "items = "+dataList.size)
        return dataList.size
    }

    /**
     * Holds the given list directly and redraws all rows, since no per-item change is computed.
     */
    fun setData(newOrganizations: List<OrganizationDataClass>) {
        dataList = newOrganizations
        Log.d("sizeOf", "itemsSize = "+dataList.size)
        notifyDataSetChanged()
    }
    /**
     * Looks up the child views once per holder so that binding does not repeat findViewById. The
     * casts throw if a layout id refers to a different view type.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val titleTV: TextView
        val contactTV: TextView
        val actionBtn: TextView
        val statusTV: TextView
        val statusImg: ImageView
        val statusLay: LinearLayout
        val icon: ImageView

        init {
            titleTV = itemView.findViewById<View>(R.id.tvTitle) as TextView
            contactTV = itemView.findViewById<View>(R.id.tvContact) as TextView
            actionBtn = itemView.findViewById<View>(R.id.actionBtn) as TextView
            statusTV = itemView.findViewById<View>(R.id.statusTV) as TextView
            statusImg = itemView.findViewById<View>(R.id.statusImg) as ImageView
            statusLay = itemView.findViewById<View>(R.id.statusLay) as LinearLayout
            icon = itemView.findViewById<View>(R.id.icon) as ImageView
        }
    }

    /**
     * The host implements this and receives the tapped button view along with its organization.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, item: OrganizationDataClass)
    }

}
