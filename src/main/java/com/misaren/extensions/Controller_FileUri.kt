/*
 * Creates an empty image file in the activity's external cache directory and returns its path with
 * a Uri: a FileProvider content Uri when shared, otherwise a plain file Uri.
 */
package com.misaren.extensions

import android.net.Uri
import androidx.core.content.FileProvider
import com.bluelinelabs.conductor.Controller
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Controller.createFileUri(suffix: String, shared: Boolean, isPNG: Boolean): Pair<String, Uri>? {
    // Returns null when the controller is not attached to an activity.
    val activity = activity ?: return null
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    val fileName = "${timeStamp}-$suffix.${if (isPNG) "png" else "jpg"}"
    val path = activity.externalCacheDir!!.absolutePath + "/$fileName"
    File(path).createNewFile()
    // getUriForFile throws if the cache path is not among the provider's configured paths.
    return if (shared) {
        Pair(path, FileProvider.getUriForFile(activity, "com.cloversites.echo.provider", File(path)))
    } else {
        Pair(path, Uri.fromFile(File(path)))
    }
}
