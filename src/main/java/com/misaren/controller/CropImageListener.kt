/*
 * Callback that receives the Uri of an image once it has been cropped.
 */
package com.misaren.controller

import android.net.Uri

interface CropImageListener {

    fun onImageCropped(imageUri: Uri)
}
