/*
 * Binds one subscription per row of a feed admin list into a single-line layout, taking the
 * element at the bound position of the FeedAdminListComponent list. Admin shows the person's full
 * name, or the email when there is none, and styles invited subscriptions in grey italic with an
 * "(invited)" suffix.
 */
package com.misaren.adapters

import android.graphics.Color

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.ViewDataBinding

import com.cloversites.echo.R
import com.misaren.datamodel.SubscriptionStatus
import com.misaren.echoprayer.databinding.RowSingleLineBinding
import com.misaren.extensions.context
import com.misaren.util.RxDataBindingAdapterDelegate
import com.misaren.util.RxDataBindingViewHolder

import kotlin.reflect.KClass

sealed class FeedsAdminListAdapterDelegate<Binding : ViewDataBinding, DataType : Any>(
    layoutResId: Int,
    dataClass: KClass<DataType>
) : RxDataBindingAdapterDelegate<Binding, List<FeedAdminListComponent>, DataType>(
    layoutResId,
    dataClass
) {

  override fun item(
      position: Int,
      items: List<FeedAdminListComponent>
  ) =
      items[position]


  class Admin : FeedsAdminListAdapterDelegate<RowSingleLineBinding, FeedAdminListComponent.Admin>(
      R.layout.row_single_line,
      FeedAdminListComponent.Admin::class
  ) {
    override fun onBindViewHolder(
        item: FeedAdminListComponent.Admin,
        position: Int,
        holder: RxDataBindingViewHolder<out RowSingleLineBinding>,
        payloads: List<Any>
    ) {
      // The shown text falls back to the email only when the full name is null or empty; any
      // non-empty name, even one made of spaces, is shown instead of the email.
      val userFullName = item.subscription.userFullName
      val userEmail =
        if (userFullName.isNullOrEmpty())
          item.subscription.userEmail
        else
          item.subscription.userFullName
      if (item.subscription.status == SubscriptionStatus.INVITED) {
        holder.views.tvTitle.setTextColor(Color.parseColor("#999999"))
        holder.views.tvTitle.typeface = ResourcesCompat.getFont(
            holder.context,
            R.font.brandon_text_regular_italic
        )
        holder.views.tvTitle.text = "$userEmail (invited)"
      }
      else {
        // Every style set in the invited branch is set again here, since a recycled holder last
        // bound to an invited row would otherwise keep its grey italic text.
        holder.views.tvTitle.setTextColor(ContextCompat.getColor(holder.context,
            R.color.text_color_white_bg))
        holder.views.tvTitle.typeface = ResourcesCompat.getFont(
            holder.context,
            R.font.brandon_text_regular
        )
        holder.views.tvTitle.text = userEmail
      }
    }
  }
}
