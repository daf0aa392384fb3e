/*
 * Uploads an image file to Cloudinary through a Retrofit client built once per instance. The
 * client uses a copy of the shared OkHttp client, a Gson converter and an Rx error-handling call
 * adapter. uploadImage builds the two multipart form parts and returns the Single from the
 * interface, which sends nothing until it is subscribed.
 */
package com.misaren.networking

import com.misaren.util.Environment
import com.misaren.util.RxErrorHandlingCallAdapterFactory
import com.google.gson.Gson

import io.reactivex.Single

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CloudinaryService(baseOkHttpClient: OkHttpClient, private val gson: Gson) {

    private val retrofit = Retrofit.Builder()
        .baseUrl(Environment.url("https://api.cloudinary.com/v1_1/example-cloud/"))
        .client(baseOkHttpClient.newBuilder().build())
        .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    private val retrofitService = retrofit.create(CloudinaryRetrofitInterface::class
        .java)

    fun uploadImage(imageFile: File, uploadPresetKey: String, isPNG: Boolean): Single<CloudinaryResponse> {
        // Only the part's filename and MIME type follow isPNG, and the file bytes are sent
        // unchanged. A JPEG passed with isPNG true is therefore labelled image/png.
        val (fileName, fileMediaType) = if (isPNG) "image.png" to "image/png" else "image.jpg" to "image/jpeg"
        val uploadPresetPart = MultipartBody.Part.createFormData("upload_preset", uploadPresetKey)
        val fileMultipart = MultipartBody.Part.createFormData("file", fileName,
            RequestBody.create(fileMediaType.toMediaTypeOrNull(), imageFile)
        )
        return retrofitService.uploadImage(uploadPresetPart, fileMultipart)
    }
}
