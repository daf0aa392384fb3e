/*
 * Shows the Echo+ upgrade screen: a six-page image tour, styled header text priced from the yearly
 * subscription, a purchase button, and links to web pages and purchase restore. onViewCreated
 * wires the buttons and pager, then builds the texts and the price button from whatever IAPManager
 * already holds. If no products are loaded yet, it asks IAPManager for them and rebuilds both
 * parts in the callback. Purchase and restore outcomes are shown with PopupAlertController on
 * popupRouter, and a success pops this controller off the main router.
 */
package com.misaren.controller

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.android.billingclient.api.SkuDetails
import com.cloversites.echo.R
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerEchoPlusUpgradeBinding
import com.misaren.extensions.context
import com.misaren.extensions.gone
import com.misaren.networking.IAPManager
import com.misaren.util.ModalHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.widget.LoadingIndicatorView
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class EchoPlusUpgradeController : BaseInjectedController<ControllerEchoPlusUpgradeBinding>() {

    companion object {
        fun instance() = EchoPlusUpgradeController()
    }

    override val layoutResId = R.layout.controller_echo_plus_upgrade
    override val title = ""
    override val hasToolbar = false

    /**
     * IAPManager supplies the product list, the yearly subscription and the purchase and restore
     * flows used below.
     */
    private val iapManager: IAPManager by inject { this.iapManager }

    override fun onViewCreated(view: View, views: ControllerEchoPlusUpgradeBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        views.btnClose.setOnClickListener {
            router.popController(this@EchoPlusUpgradeController)
        }

        views.btnLearnMore.setOnClickListener {
            navigatorFactory.learnMoreAboutEchoPlusWebViewNavigator().push(ModalHandler(false))
        }

        views.btnRestorePurchases.setOnClickListener {
            restorePurchases()
        }

        views.btnTOS.setOnClickListener {
            navigatorFactory.tosWebViewNavigator().push(ModalHandler(false))
        }

        views.btnPrivacy.setOnClickListener {
            navigatorFactory.privacyWebViewNavigator().push(ModalHandler(false))
        }

        views.viewPager.adapter = EchoPlusAdapter(LayoutInflater.from(views.context))
        views.pageIndicator.setViewPager(views.viewPager)

        // The first pass uses cached products; with no yearly subscription, the button shows a
        // spinner and the header shows the fallback price.
        setupTextViews()
        setupPrices(views)

        // The query runs only when nothing is cached, and its callback rebuilds text and button so
        // the spinner gives way to the real price and button label.
        if (iapManager.products.isEmpty()) {
            iapManager.querySkuDetails {
                setupTextViews()
                setupPrices(views)
            }
        }
    }

    private fun setupTextViews() {
        // Returns early once the view is gone, for example when the product query finishes after
        // the screen closed.
        val views = this.views ?: return
        val context = views.context

        views.tvTitle.text = Spans()
            .appendSpans("BECOME AN ",
                Span.Font(context, R.font.brandon_text_regular_italic)
            )
            .appendSpans("ECHO+",
                Span.Font(context, R.font.brandon_text_medium_italic)
            )
            .appendSpans("\nMEMBER TODAY!",
                Span.Font(context, R.font.brandon_text_regular_italic)
            )

        val inAppPurchase = iapManager.yearlySubscription
        // Divides the yearly price into 12 monthly parts: 39990000 micros gives 3.3325, formatted
        // as $3.33 in a US locale; "$3.33" is the fixed text when no yearly product is known.
        val priceString = inAppPurchase
            ?.let { getPriceString(it, 12) }
            ?: "$3.33"

        views.tvHeaderDetail.text = Spans()
            .appendSpans("Get access to all the features of\nEcho for just ",
                Span.Font(context, R.font.brandon_text_regular),
                Span.TextSize(context, 15.5f)
            )
            .appendSpans("$priceString/month",
                Span.Font(context, R.font.brandon_text_medium),
                Span.TextSize(context, 15.5f)
            )
            .appendSpans(" (billed annually).",
                Span.Font(context, R.font.brandon_text_regular),
                Span.TextSize(context, 15.5f)
            )

        views.tvPurchaseTitle.text = Spans()

            .appendSpans("7 DAY FREE TRIAL!\n",
                Span.Font(context, R.font.brandon_text_medium_italic),
                Span.TextSize(context, 18.5f)
            )
            .appendSpans("Then your annual subscription will start.",
                Span.Font(context, R.font.brandon_text_regular_italic),
                Span.TextSize(context, 14.5f)
            )

        // With a divider of 1 the store string is the full yearly price, so this line reads
        // "($3.33/month, billed as $39.99 annually)" in the example above.
        val yearlySubscription = iapManager.yearlySubscription
        if (yearlySubscription != null) {
            val monthlyPrice = getPriceString(yearlySubscription, 1)
            views.tvSavings.text = "($priceString/month, billed as $monthlyPrice annually)"
        } else {
            views.tvSavings.text = Spans("---",
                Span.Font(context, R.font.brandon_text_medium_italic),
                Span.TextSize(context, 13f)
            )
        }
    }

    // A divider of 1 returns the store's price as is; otherwise the price is split into `divider` parts.
    private fun getPriceString(sku: SkuDetails, divider: Int): String {
        if (divider == 1) return sku.price

        // The formatter follows the device locale's layout but shows the SKU's own currency, with
        // at most two decimals.
        try {
            val formatter = (NumberFormat.getCurrencyInstance())
                .apply { maximumFractionDigits = 2 }
                .apply { currency = Currency.getInstance(sku.priceCurrencyCode) }

            // Micros are millionths of the currency unit, so the amount is split by the divider
            // first and then scaled by 1,000,000; Float keeps only about seven significant digits.
            val monthlyPrice = sku.priceAmountMicros.toFloat() / divider / 1000000f
            return formatter.format(monthlyPrice)

        } catch (e: Exception) {
            val formatter = NumberFormat.getCurrencyInstance(Locale.getDefault())
            val monthlyPrice = sku.priceAmountMicros.toFloat() / divider / 1000000f
            return formatter.format(monthlyPrice)
        }
    }

    private fun setupPrices(views: ControllerEchoPlusUpgradeBinding) {
        val context = views.context

        // A null skuDetails means the product is not loaded yet, so the spinner runs and the
        // button text is left as it is; otherwise the spinner stops and the label is set.
        fun transformPriceViews(skuDetails: SkuDetails?, btn: Button, spinner: LoadingIndicatorView) {
            if (skuDetails == null) {
                spinner.gone = false
                spinner.startAnimation()

            } else {
                spinner.stopAnimation()
                spinner.gone = true

                btn.text = Spans("START FREE TRIAL",
                    Span.Font(context, R.font.brandon_text_bold)
                )
            }
            // The listener is replaced on every call, so a rebuild after the query binds the
            // button to the newly loaded product.
            btn.setOnClickListener {
                purchaseProduct(skuDetails)
            }
        }

        transformPriceViews(iapManager.yearlySubscription,
            views.btnPurchase, views.purchaseSpinner
        )
    }

    private fun restorePurchases() {
        val context = views?.context ?: return
        // The progress HUD stays on screen until the restore callback turns it into a success or
        // error alert.
        val alert = PopupAlertController()
            .setIsProgressHud(true)
            .present(popupRouter)

        iapManager.restorePurchases { success ->
            if (success) {
                alert.setIcon(R.drawable.ic_echo_plus_alert)
                    .setTitle("THANKS FOR BEING A PART OF THE ECHO+ FAMILY!")
                    .setDetail("Enjoy all the benefits of being an Echo+ Member.")
                    .setTapToDismis(true)
                    .transform()

                // The alert lives on popupRouter, so it stays visible after this screen is popped.
                router.popController(this@EchoPlusUpgradeController)
            } else {
                alert.setError(context, "Couldn't restore purchases")
                    .transform()
            }
        }
    }

    internal fun purchaseProduct(skuDetails: SkuDetails?) {
        // The billing flow needs a host activity; a controller that is not attached does nothing.
        val activity = this.activity ?: return

        iapManager.initiatePurchaseFlow(activity, skuDetails) { success ->
            if (success) {
                val title = Spans()
                    .appendSpans("WELCOME TO THE",
                        Span.Font(activity, R.font.brandon_text_regular_italic),
                        Span.TextSize(activity, 19.5f)
                    )
                    .appendSpans(" ECHO+ ",
                        Span.Font(activity, R.font.brandon_text_medium_italic),
                        Span.TextSize(activity, 19.5f)
                    )
                    .appendSpans("FAMILY!",
                        Span.Font(activity, R.font.brandon_text_regular_italic),
                        Span.TextSize(activity, 19.5f)
                    )

                // The welcome popup is presented before this controller is popped, so the user
                // lands on the previous screen with the popup on top.
                PopupAlertController()
                    .setIcon("\ud83c\udf89")
                    .setTitle(title)
                    .setDetail("Enjoy all the benefits of being an Echo+ Member today!")
                    .setButtons(PopupAlertController
                        .Button("GET STARTED!", true, false)
                    )
                    .present(popupRouter)
                router.popController(this)

            } else {
                PopupAlertController()
                    .setError(activity, "An error occurred while trying to process your subscription. Please try again!")
                    .present(popupRouter)
            }
        }
    }

    /**
     * Each page is a freshly inflated tour layout whose image comes from pages at the same
     * position.
     */
    class EchoPlusAdapter(private val layoutInflater: LayoutInflater) : PagerAdapter() {

        override fun getCount() = pages.size
        /**
         * instantiateItem returns the page view itself as its key, so plain equality identifies a
         * page.
         */
        override fun isViewFromObject(view: View, `object`: Any) = (view == `object`)
        override fun instantiateItem(pager: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(R.layout.page_plus_tour, pager, false)
            view.findViewById<ImageView>(R.id.imageView)
                .setImageResource(pages[position])
            pager.addView(view)
            return view
        }
        override fun destroyItem(pager: ViewGroup, position: Int, view: Any) {
            // Removes the same view that instantiateItem added, since that view is the key the
            // pager passes back.
            pager.removeView(view as View)
        }

        /**
         * These hooks do nothing, and saveState returns null, so pager state is not saved across
         * recreation.
         */
        override fun startUpdate(view: ViewGroup) {}
        override fun finishUpdate(view: ViewGroup) {}
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
        override fun saveState(): Parcelable? = null

        /**
         * The list order sets the page order, and its size sets the page count reported by
         * getCount.
         */
        private val pages = listOf(
            R.drawable.echo_plus_tour_1_new,
            R.drawable.echo_plus_tour_2_new,
            R.drawable.echo_plus_tour_3_new,
            R.drawable.echo_plus_tour_4_new,
            R.drawable.echo_plus_tour_5_new,
            R.drawable.echo_plus_tour_6_new
        )
    }
}
