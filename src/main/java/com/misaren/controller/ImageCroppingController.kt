/*
 * Shows a picture in a crop view with a fixed aspect ratio and, when the done menu item is tapped,
 * crops it to a file and returns that file's Uri to the controller that opened this one. The
 * instance factory stores the picture Uri, the crop limits and an optional background color as
 * controller arguments, and sets the caller as targetController. The caller must implement
 * CropImageListener. A blocking view and a progress bar cover the screen while the picture loads
 * and while the crop runs. Whether a background color was given decides both the output format and
 * the third argument passed to createFileUri.
 */
package com.misaren.controller

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.bluelinelabs.conductor.Controller
import com.cloversites.echo.R
import com.misaren.echoprayer.databinding.ControllerImageCroppingBinding
import com.misaren.extensions.createFileUri
import com.misaren.extensions.current
import com.misaren.extensions.gone
import com.misaren.util.ControllerArg
import com.misaren.util.Theme
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.TransformImageView

/**
 * Tapping the item from the done menu is the only thing that starts a crop.
 */
class ImageCroppingController : BaseInjectedController<ControllerImageCroppingBinding>() {
    override val layoutResId = R.layout.controller_image_cropping
    override val menuResId: Int? = R.menu.done

    /**
     * These are stored as controller arguments, so they must be set before the view is created;
     * instance does this.
     */
    var imageUri: Uri by ControllerArg()
    var aspectRatio: Float by ControllerArg()
    var maxWidth: Int by ControllerArg()
    var maxHeight: Int by ControllerArg()
    var imageBackgroundColor: Int? by ControllerArg()

    companion object {
        // The type bounds make every caller both a Controller and a CropImageListener, which is
        // what lets onBitmapCropped cast targetController without a check.
        fun <T> instance(
            target: T,
            imageUri: Uri,
            aspectRatio: Float,
            maxWidth: Int,
            maxHeight: Int,
            imageBackgroundColor: Int?
        ) where T: Controller, T: CropImageListener =
            ImageCroppingController().apply {
                this.imageUri = imageUri
                this.aspectRatio = aspectRatio
                this.maxWidth = maxWidth
                this.maxHeight = maxHeight
                this.imageBackgroundColor = imageBackgroundColor

                targetController = target
            }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        theme.current = Theme.Green(false, true)
    }

    override fun onViewCreated(view: View, views: ControllerImageCroppingBinding, savedViewState: Bundle?) {
        super.onViewCreated(view, views, savedViewState)

        // The spinner starts before the picture is set and stops only in onLoadComplete; the
        // blocking view is hidden at the same point.
        views.progressBar.startAnimation()
        views.cropView.cropImageView.setTransformImageListener(object : TransformImageView.TransformImageListener {
            override fun onLoadComplete() {
                views.blockingView.gone = true
                views.progressBar.stopAnimation()
                views.progressBar.gone = true
            }
            override fun onLoadFailure(e: Exception) {
                // A load failure closes the screen without calling the target listener, so the
                // caller gets no result.
                router.popController(this@ImageCroppingController)
            }

            override fun onRotate(currentAngle: Float) { }
            override fun onScale(currentScale: Float) { }
        })
        // The listener is set before the image Uri so load callbacks are not missed. The second
        // element of the pair from createFileUri is the output Uri, and the !! throws if no file
        // could be created.
        views.cropView.cropImageView.setImageUri(imageUri, createFileUri("cropped", false, imageBackgroundColor == null)!!.second)
        views.cropView.cropImageView.setTargetAspectRatio(aspectRatio)
        // Output is capped at maxWidth by maxHeight pixels.
        views.cropView.cropImageView.setMaxResultImageSizeX(maxWidth)
        views.cropView.cropImageView.setMaxResultImageSizeY(maxHeight)
        views.cropView.cropImageView.setScaleEnabled(true)
        views.cropView.cropImageView.setRotateEnabled(false)
        // The background color is only applied when one was passed.
        imageBackgroundColor?.let { views.cropView.cropImageView.setBackgroundColor(it) }
        views.cropView.overlayView.setShowCropGrid(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.done -> {
                crop()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    private fun crop() {
        // If the view is already gone, tapping done does nothing.
        val views = views ?: return
        views.blockingView.gone = false
        views.progressBar.gone = false
        views.progressBar.startAnimation()

        // No background color gives PNG at quality 100; a background color gives JPEG at quality
        // 80.
        val (imageFormat, imageCompressionQuality) =
            if (imageBackgroundColor == null)
                Bitmap.CompressFormat.PNG to 100
            else
                Bitmap.CompressFormat.JPEG to 80

        views.cropView.cropImageView.cropAndSaveImage(
            imageFormat,
            imageCompressionQuality,
            object : BitmapCropCallback {
                override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                    // The crop finishes asynchronously, so a result that arrives after the
                    // controller is detached is dropped without notifying the target or popping.
                    if (isAttached) {
                        val cropImageListener = targetController as CropImageListener
                        cropImageListener.onImageCropped(resultUri)

                        router.popController(this@ImageCroppingController)
                    }
                }

                override fun onCropFailure(t: Throwable) {
                    // On failure only the overlays are hidden, so the user can tap done again; the
                    // error itself is not reported.
                    if (isAttached) {
                        views.progressBar.stopAnimation()
                        views.progressBar.gone = true
                        views.blockingView.gone = true
                    }
                }
            }
        )
    }
}
