/*
 * Shows a screen for sharing one feed by rendering its icon, title and creator, then offering
 * three paths. The contact-list button pushes a user picker whose mode depends on isAdmin. The
 * social button builds a plain-text link and opens the system share chooser. The public button
 * calls the network service behind a progress popup, then turns that same popup into a success or
 * error message. The companion factory sets feed and isAdmin, which the view setup and click
 * handlers read.
 */
package com.misaren.controller

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import com.cloversites.echo.R
import com.misaren.datamodel.Feed
import com.misaren.datamodel.FeedPrivacy
import com.misaren.dependencyinjection.inject
import com.misaren.echoprayer.databinding.ControllerShareFeedBinding
import com.misaren.extensions.current
import com.misaren.extensions.loadFeedIcon
import com.misaren.extensions.placeholderImageSuffix
import com.misaren.networking.NetworkService
import com.misaren.util.ControllerArg
import com.misaren.util.ControllerRequestManager
import com.misaren.util.GlideSupport
import com.misaren.util.ObjectArgSerializer
import com.misaren.util.PushHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.SupportsGlide
import com.misaren.util.Theme
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers

class ShareFeedController : BaseInjectedController<ControllerShareFeedBinding>(), SupportsGlide {

  override val layoutResId = R.layout.controller_share_feed
  override val title = ""
  override val glideSupport = GlideSupport(this)

  private val networkService: NetworkService by inject { networkService }
  private val accountManager by inject { accountManager }

  /**
   * Stays false until the first willBecomeForeground with a bound view, so only that first
   * appearance gets the delayed, slow fade.
   */
  private var hasAnimatedInHint = false

  var feed: Feed by ControllerArg(ObjectArgSerializer(Feed::class.java))
  var isAdmin: Boolean by ControllerArg()

  override fun onContextAvailable(context: Context) {
    super.onContextAvailable(context)
    theme.current = Theme.DarkGreen(false)
  }

  override fun onViewCreated(
    view: View,
    views: ControllerShareFeedBinding,
    savedViewState: Bundle?
  ) {
    super.onViewCreated(view, views, savedViewState)

    // Needs a non-empty feed title, since first() throws NoSuchElementException on an empty
    // string.
    views.imgIcon.loadFeedIcon(
      url = feed.iconUrl,
      startingLetter = feed.title.first(),
      backgroundSuffix = placeholderImageSuffix(feed.title.first()),
      radius = 7.5f,
      requestManager = ControllerRequestManager.with(this)
    )
    views.tvTitle.text = feed.title
    views.tvDetail.text = feed.creator

    views.btnContactList.setOnClickListener {
      // Admins open the picker to invite users into the feed and others to share it; both modes
      // get the local _id and the remote id.
      val type = if (isAdmin) SelectUserController.ViewType.INVITE_TO_FEED
      else SelectUserController.ViewType.SHARE_FEED
      navigatorFactory.selectUserNavigator(
        viewType = type,
        localObjectId = feed._id,
        remoteObjectId = feed.id
      ).push(PushHandler())
    }

    views.btnSocialMedia.setOnClickListener {
      shareViaIntent()
    }

    views.btnPublic.setOnClickListener {
      sharePublicly()
    }
  }

  override fun willBecomeForeground() {
    super.willBecomeForeground()

    // Returning here also skips setting the flag, so the slow fade still runs on a later
    // appearance.
    val views = views ?: return
    // Fade the hint in slowly the first time, instantly afterwards
    AnimatorSet()
      .apply {
        // On the first call both views reach full alpha over 300 ms after a 2000 ms delay; on
        // later calls they jump there at once.
        duration = if (hasAnimatedInHint) 0L else 300L
        startDelay = if (hasAnimatedInHint) 0L else 2000L
        playTogether(
          ObjectAnimator.ofFloat(views.tvHint, View.ALPHA, 1f),
          ObjectAnimator.ofFloat(views.imgArrow, View.ALPHA, 1f)
        )
        start()
      }

    hasAnimatedInHint = true
  }

  private fun sharePublicly() {
    val context = applicationContext ?: return
    // Keeping the HUD lets both callbacks reuse one popup through transform instead of presenting
    // a second one.
    val controller = PopupAlertController()
      .setIsProgressHud(true)
      .present(popupRouter)

    // Results are observed on the main thread because the callbacks update views, and AutoDispose
    // ties the subscription to the controller's scope.
    networkService.shareFeedPublicly(feed.id!!)
      .observeOn(AndroidSchedulers.mainThread())
      .`as`(AutoDispose.autoDisposable(scopeProvider))
      .subscribe(
        {
          // With no account the address falls back to an empty string; it is coloured with the
          // current theme's text colour.
          controller
            .setIcon(R.drawable.ic_share_feed_email_success)
            .setTitle("CHECK YOUR EMAIL!")
            .setDetail(
              Spans()
                .appendSpans("We've just sent an email to: ")
                .appendSpans(
                  accountManager.account?.email ?: "",
                  Span.Color(ContextCompat.getColor(context, theme.current.textColorResId))
                )
                .appendSpans(
                  "\n\n" +
                      "We've sent example messages, resources for sharing and explaining Echo," +
                      " and a link to this feed's page on the web."
                )
            )
            .setButtons(
                PopupAlertController.Button("OK", roundRect = true)
            )
            .transform()
        },
        { error ->
          controller
            .setError(activity, error)
            .transform()
        })
  }

  private fun shareViaIntent() {
    // A private feed with slug abc and key k gives links.example/abc?auth_key=k, and the
    // invitation text is then placed ahead of the link.
    var text = "links.example/${feed.slug}"
    // Private feeds need the auth key in the link
    if (feed.privacy == FeedPrivacy.PRIVATE) {
      text += "?auth_key=${feed.authKey}"
    }
    text =
      "Be a part of our prayer community! Follow our prayer feed through" +
          " Echo Prayer to stay updated and pray for us.\n" +
          "\n" +
          text
    // activity!! throws if the controller has no activity when the button is tapped.
    ShareCompat.IntentBuilder
      .from(activity!!)
      .setType("text/plain")
      .setChooserTitle(R.string.share_using)
      .setText(text)
      .startChooser()
  }

  companion object {
      fun instance(feed: Feed, isAdmin: Boolean): ShareFeedController {
          val controller = ShareFeedController()
          controller.feed = feed
          controller.isAdmin = isAdmin
          return controller
      }
  }
}
