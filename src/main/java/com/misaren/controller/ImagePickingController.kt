/*
 * Lets a subclass ask the user for a picture from the camera or from the system document picker,
 * and hands the result to onImagePicked. pickImage first checks a media permission:
 * READ_MEDIA_IMAGES on Android 13 and later, WRITE_EXTERNAL_STORAGE before that. If the permission
 * is missing, it requests it and runs again from onRequestPermissionsResult once the permission is
 * granted. Otherwise it shows a two-item dialog. The camera path creates an output file first and
 * keeps its Uri and filename in fields, which are saved in the instance state so onActivityResult
 * can still find them. scaleImage is a separate helper that downsamples a picked image, corrects
 * its EXIF rotation and writes it as a JPEG file.
 */
package com.misaren.controller

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.exifinterface.media.ExifInterface
import com.misaren.extensions.createFileUri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

abstract class ImagePickingController<Binding : ViewDataBinding> : BaseInjectedController<Binding>() {

    companion object {
        /**
         * These request codes separate this class's activity and permission results from the ones
         * passed on to super.
         */
        private const val REQUEST_CODE_GALLERY = 3
        private const val REQUEST_CODE_CAMERA = 4
        private const val REQUEST_CODE_PERMISSION_STORAGE = 9
    }

    /**
     * Set in launchCamera just before the camera starts and read back in onActivityResult. If it
     * is null there, the camera result is passed to super instead of being handled.
     */
    private var cameraFileUri: Uri? = null
    private var cameraFileFilename: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera activity can outlive this controller's state, so the target path is saved to
        // survive recreation.
        outState.putParcelable("ImagePickingController.cameraFileUri", cameraFileUri)
        outState.putString("ImagePickingController.cameraFileFilename", cameraFileFilename)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        cameraFileUri = savedInstanceState.getParcelable("ImagePickingController.cameraFileUri")
        cameraFileFilename = savedInstanceState.getString("ImagePickingController.cameraFileFilename")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The camera returns no data Uri; the picture is read from the Uri that was passed as
        // EXTRA_OUTPUT.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && cameraFileUri != null)
            handlePickedImage(cameraFileFilename, cameraFileUri!!)
        else if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null )
            // The !! throws if an OK gallery result carries no data Uri.
            handlePickedImage(null, data.data!!)
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a single granted permission retries pickImage, using the PNG choice remembered from
        // the first call. A denial falls through to super and no dialog is shown.
        if (requestCode == REQUEST_CODE_PERMISSION_STORAGE && grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            pickImage(savingPNG)
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Kept in a field because the permission request is asynchronous and the retry needs the
     * original asPNG value.
     */
    private var savingPNG = false
    fun pickImage(asPNG: Boolean) {
        val activity = activity ?: return

        savingPNG = asPNG

        val permission =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                Manifest.permission.READ_MEDIA_IMAGES
            else
                Manifest.permission.WRITE_EXTERNAL_STORAGE

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(arrayOf(permission), REQUEST_CODE_PERMISSION_STORAGE)
        else {
            // The dialog index maps to the order of options: 0 opens the camera and 1 opens the
            // gallery.
            val options = arrayOf<CharSequence>("Take Photo with Camera", "Choose from Gallery")
            AlertDialog.Builder(activity)
                .setTitle("Select Picture")
                .setItems(options) { _, which ->
                    when (which) {
                        0 -> launchCamera()
                        1 -> launchGallery()
                    }
                }
                .show()
        }
    }

    private fun launchCamera() {
        // If no file could be created this is null, and the camera gets a null EXTRA_OUTPUT.
        cameraFileUri = createFileUriAfterPermissions()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri)
        startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    private fun launchGallery() {
        // Asks the document picker for a single local image and requests read and persistable
        // grants on the returned Uri.
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_GALLERY)
    }

    private fun createFileUriAfterPermissions(): Uri? {
        // The first element of the pair is kept as the filename for onImagePicked; the second is
        // the Uri handed to the camera.
        val pair = createFileUri("src", true, savingPNG)
        pair?.let {
            cameraFileFilename = it.first
            return it.second
        }
        return null
    }

    private fun handlePickedImage(filename: String?, uri: Uri) {
        onImagePicked(filename, uri)
    }

    /**
     * Override this method to receive the file or uri of a picked image
     * @param filename: the filename, only available if the image was taken with the camera
     * @param uri: the uri of the picked image
     */
    abstract fun onImagePicked(filename: String?, uri: Uri)

    /**
     * Returns null if the source cannot be opened, no output file can be created, or decoding
     * fails. The output is always JPEG at quality 80; savingPNG only reaches createFileUri.
     */
    fun scaleImage(context: Context, uri: Uri, maxSize: Int): File? {
        val inputStream = context.contentResolver.openInputStream(uri) ?: return null

        // Get the dimensions of the bitmap
        val bmpFactoryOptions = BitmapFactory.Options()

        // inSampleSize stays a power of two so BitmapFactory can subsample by whole steps.
        var inSampleSize = 1

        val savingPNG = savingPNG
        val pathAndUri = createFileUri("src", true, savingPNG)
        // The already-open stream is closed here because the early return skips the use block
        // below.
        val file = pathAndUri?.first?.let { File(it) } ?: run { inputStream.close(); return null }

        // Decodes only the bounds, filling outWidth and outHeight without allocating pixels.
        bmpFactoryOptions.inJustDecodeBounds = true

        inputStream.use { BitmapFactory.decodeStream(it, null, bmpFactoryOptions) }

        // Determine how much to scale down the image
        while (bmpFactoryOptions.outWidth / inSampleSize / 2 >= maxSize
            || bmpFactoryOptions.outHeight / inSampleSize / 2 >= maxSize)
            inSampleSize *= 2

        val sampledFactoryOptions = BitmapFactory.Options()
        sampledFactoryOptions.inSampleSize = inSampleSize

        // A fresh stream is needed because the bounds pass consumed and closed the first one.
        val tempSrcBitmap = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, sampledFactoryOptions) } ?: return null

        // Scale the bitmap further if needed
        var width: Int
        var height: Int
        // The target size comes from the original bounds, not the sampled bitmap. For 4000x3000
        // and maxSize 1000 the landscape branch gives 1000x750. A square source takes the portrait
        // branch.
        width = bmpFactoryOptions.outWidth
        height = bmpFactoryOptions.outHeight
        if (width > maxSize || height > maxSize) {
            if (width > height) {
                // landscape
                height = (maxSize.toFloat() / width * height).toInt()
                width = maxSize
            } else {
                // portrait
                width = (maxSize.toFloat() / height * width).toInt()
                height = maxSize
            }
        }

        val srcBitmap = Bitmap.createScaledBitmap(tempSrcBitmap, width, height, false)
        // Rotation happens after scaling, so a 90 or 270 degree turn swaps the final width and
        // height.
        val correctedBmp = rotateImageIfRequired(context, srcBitmap, uri)

        val bytes = ByteArrayOutputStream()
        correctedBmp.compress(Bitmap.CompressFormat.JPEG, 80, bytes)
        val fo = FileOutputStream(file)
        fo.write(bytes.toByteArray())
        fo.flush()
        fo.close()

        return file
    }

    private fun rotateImageIfRequired(context: Context, img: Bitmap, selectedImage: Uri): Bitmap {
        // A third stream on the same Uri is opened just to read the EXIF header.
        val ei = context.contentResolver.openInputStream(selectedImage)!!.use { ExifInterface(it) }
        val orientation: Int = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Only the three plain rotations are corrected; mirrored and other orientations are
        // returned unchanged.
        val rotatedImage = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
            else -> img
        }
        return rotatedImage
    }

    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        // The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
        img.recycle()
        return rotatedImg
    }
}
