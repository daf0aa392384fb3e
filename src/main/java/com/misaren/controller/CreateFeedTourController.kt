/*
 * Shows a swipeable five-page tour under a dark green theme, with a page indicator and two buttons
 * below it. Once a context exists the controller sets the theme. In onViewCreated it attaches the
 * nested CreateFeedAdapter to the pager, binds the indicator to that pager and builds the styled
 * invite label. The create button sends subscribers to the feed editor and sends everyone else to
 * an upgrade modal. The invite button opens user selection in invite mode.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.cloversites.echo.R
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerCreateFeedTourBinding
import com.misaren.extensions.context
import com.misaren.extensions.current
import com.misaren.networking.IAPManager
import com.misaren.util.AccountManager
import com.misaren.util.ModalHandler
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.Theme

class CreateFeedTourController : BaseInjectedController<ControllerCreateFeedTourBinding>() {
    val accountManager: AccountManager by inject { accountManager }
    private val iapManager: IAPManager by inject { iapManager }

    override val layoutResId: Int = R.layout.controller_create_feed_tour

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Runs each time a context becomes available, after the base class has handled it, and
        // replaces whatever theme was current.
        theme.current = Theme.DarkGreen(false)
    }

    override fun onViewCreated(view: View, views: ControllerCreateFeedTourBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.viewPager.adapter = CreateFeedAdapter(LayoutInflater.from(views.context))
        // The adapter is set first, so the indicator is bound to a pager that already has its
        // pages.
        views.pageIndicator.setViewPager(views.viewPager)

        views.btnCreateFeed.setOnClickListener { createFeed() }
        views.btnInviteToCreateFeed.setOnClickListener { inviteToCreateFeed() }

        // Builds a two-line label: a 12-size light italic white prompt, then a 14-size regular
        // white call to action. The single "-" character is the text that the trailing Image span
        // is applied to, which puts the caret after the label.
        views.btnInviteToCreateFeed.text = Spans()
            .appendSpans("Want a prayer feed for your church?\n", Span.Font(
                view.context,
                R.font.brandon_text_light_italic
            ), Span.TextSize(view.context, 12f), Span.Color(Color.WHITE))
            .appendSpans("SHARE ECHO FEEDS  ", Span.Font(
                view.context,
                R.font.brandon_text_regular
            ), Span.TextSize(view.context, 14f), Span.Color(Color.WHITE))
            .appendSpans("-", Span.Image(view.context, R.drawable.ic_caret_white, -4f))
    }

    private fun createFeed() {
        // Subscription status picks the route: subscribers get the editor pushed with both
        // arguments null, and others get the upgrade screen shown as a modal.
        if (accountManager.isEchoPlusSubscriber()) {
            navigatorFactory.createEditFeedNavigator(null, null).push(PushHandler())
        } else {
            navigatorFactory.echoPlusUpgradeNavigator().push(ModalHandler())
        }
    }

    private fun inviteToCreateFeed() {
        // Reuses the user-selection screen, putting it in its invite-to-create-feed mode.
        navigatorFactory.selectUserNavigator(SelectUserController.ViewType.INVITE_TO_CREATE_FEED, null, null).push(PushHandler())
    }

    companion object {
        fun instance(): CreateFeedTourController {
            return CreateFeedTourController()
        }
    }

    class CreateFeedAdapter(private val layoutInflater: LayoutInflater) : PagerAdapter() {
        /**
         * All five pages share one layout and differ only in image and text, so this list alone
         * sets the page order and the count that getCount reports.
         */
        private val pages = listOf(
            Page(
                R.layout.page_feed_tour,
                R.drawable.img_feed_tour_page_1,
                R.string.feed_tour_value_prop_1
            ),
            Page(
                R.layout.page_feed_tour,
                R.drawable.img_feed_tour_page_2,
                R.string.feed_tour_value_prop_2
            ),
            Page(
                R.layout.page_feed_tour,
                R.drawable.img_feed_tour_page_3,
                R.string.feed_tour_value_prop_3
            ),
            Page(
                R.layout.page_feed_tour,
                R.drawable.img_feed_tour_page_4,
                R.string.feed_tour_value_prop_4
            ),
            Page(
                R.layout.page_feed_tour,
                R.drawable.img_feed_tour_page_5,
                R.string.feed_tour_value_prop_5
            )
        )

        /**
         * Inflates without attaching, then adds the view to the pager itself. The same view is
         * returned as the page key, which isViewFromObject compares against.
         */
        override fun instantiateItem(pager: ViewGroup, position: Int): Any {
            if (position < pages.size) {
                val page = pages[position]
                val pageView = layoutInflater.inflate(page.layoutResId, pager, false)
                pageView.findViewById<ImageView>(R.id.imgTour).setImageResource(page.imageResId)
                pageView.findViewById<TextView>(R.id.tvValueProp).setText(page.valueProp)

                pager.addView(pageView)
                return pageView
            }
            // Positions past the last page get no view
            return Unit
        }

        override fun destroyItem(pager: ViewGroup, position: Int, view: Any) {
            // Casts the key from instantiateItem back to a View before removing it.
            pager.removeView(view as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Since each page's key is its own view, a view matches only the key it was returned
            // as.
            return view == obj
        }

        override fun getCount(): Int {
            return pages.size
        }

        /**
         * Update hooks do nothing, and saveState returns null, so no pager state is saved or
         * restored.
         */
        override fun finishUpdate(view: ViewGroup) {}
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun saveState(): Nothing? = null
        override fun startUpdate(view: ViewGroup) {}
    }

    /**
     * Holds the resource ids for one tour page: the layout to inflate, the drawable and the text
     * string.
     */
    data class Page(val layoutResId: Int, val imageResId: Int, val valueProp: Int)
}
