/*
 * Lets a user add, remove and view the images attached to a prayer, keeping their URLs in a relay
 * that each subclass supplies. addImage checks connectivity, subscription status and the image
 * count before opening the picker. A picked image is scaled and uploaded behind a progress popup,
 * and on success its URL is put at the front of the list before the subclass hook runs. Deleting
 * asks for confirmation, then drops the URL and calls the deletion hook.
 */
package com.misaren.controller

import android.net.Uri
import android.view.View
import androidx.databinding.ViewDataBinding
import com.cloversites.echo.R
import com.misaren.controller.PopupAlertController.Button
import com.misaren.dependencyinjection.inject
import com.misaren.extensions.current
import com.misaren.extensions.hideKeyboard
import com.misaren.networking.CloudinaryService
import com.misaren.networking.ConnectivityHandler
import com.misaren.util.AccountManager
import com.misaren.util.ModalHandler
import com.misaren.util.Span
import com.misaren.util.Spans
import com.misaren.util.SupportsGlide
import com.jakewharton.rxrelay2.BehaviorRelay
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File

abstract class PrayerImagePickingController<Binding : ViewDataBinding> : ImagePickingController<Binding>(), SupportsGlide {
  private val cloudinaryService: CloudinaryService by inject { cloudinaryService }
  val connectivityHandler: ConnectivityHandler by inject { connectivityHandler }
  val accountManager: AccountManager by inject { accountManager }

  /**
   * Holds the image URLs, newest upload first; every read and write here goes through current.
   */
  abstract val prayerImages: BehaviorRelay<List<String>>

  override fun onImagePicked(filename: String?, uri: Uri) {
    val view: View = view ?: return
    // A picked file path is used in preference to the content URI; if scaling yields null, nothing
    // is uploaded and no popup is shown.
    val file = scaleImage(view.context, filename?.let { Uri.fromFile(File(it)) } ?: uri, 4000) ?: return
    val hud = PopupAlertController()
            .setIsProgressHud(true, Spans("UPLOADING…", Span.Font(view.context, R.font.brandon_text_medium_italic), Span.TextSize(view.context, 18f)))
            .present(popupRouter)

    // Results are observed on the main thread because both handlers touch the popup and the relay,
    // and AutoDispose ends the subscription with the controller's scope. On failure the same popup
    // turns into an error message instead of being dismissed.
    cloudinaryService.uploadImage(file, "YOUR_UPLOAD_PRESET", false).map { it.url!! }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({ url -> onImageUploaded(url, hud) }) { _ ->
              hud.setError(view.context, "This image couldn't be uploaded. Please try again.")
                      .transform()
            }
  }

  private fun onImageUploaded(url: String, hud: PopupAlertController) {
    // Prepends the new URL, so a list of a, b becomes u, a, b, and the relay emits the new list.
    prayerImages.current = listOf(url) + prayerImages.current
    hud.dismiss()
    onPrayerImageAdded()
  }

  abstract fun onPrayerImageAdded()

  fun addImage() {
    // Being offline stops everything. Non-subscribers go to the upgrade screen. With 19 images
    // picking is still allowed, which brings the list to the cap of 20.
    if (!connectivityHandler.isNetworkConnected.current) {
      PopupAlertController.handleConnectionRequired(popupRouter, "add photos.")
      return
    } else if (!accountManager.isEchoPlusSubscriber()) {
      navigatorFactory.echoPlusUpgradeNavigator().push(ModalHandler())
    } else if (prayerImages.current.size < 20) {
      pickImage(asPNG = false)
    } else {
      PopupAlertController().setIcon(R.drawable.ic_warning)
              .setDetail("Sorry, you can only add 20 photos to a prayer.")
              .setButtons(Button("OK", roundRect = true))
              .present(popupRouter)
    }
  }

  fun deleteImage(url: String) {
    val view: View = view ?: return
    view.hideKeyboard()

    // Deleting removes only the first matching URL, so a duplicate stays; NEVER MIND just closes
    // the popup.
    PopupAlertController().setIcon(R.drawable.ic_warning)
            .setTitle(Spans("DELETE IMAGE?", Span.Font(view.context, R.font.brandon_text_medium_italic), Span.TextSize(view.context, 20.5f)))
            .setDetail(Spans("Are you sure you want to remove this image?",
                    Span.Font(view.context, R.font.brandon_text_regular_italic), Span.TextSize(view.context, 16.5f)))
            .setButtons(
                    Button("DELETE IMAGE", roundRect = true, onClick = {
                      prayerImages.current = prayerImages.current - url
                      onPrayerImageDeleted()
                    }),
                    Button("or, NEVER MIND", roundRect = false)
            ).setOpaque(true)
            .present(popupRouter)
  }

  abstract fun onPrayerImageDeleted()

  fun viewImage(url: String) {
    // If the URL is not in the list, indexOf gives -1 and the gallery opens at 0; for a, b, c and
    // b it opens at 1.
    val position = prayerImages.current.indexOf(url).takeIf { it >= 0 } ?: 0
    presentModal(navigatorFactory.imageViewerGalleryNavigator(prayerImages.current, initialPosition = position, style = theme.current.style))
  }
}
