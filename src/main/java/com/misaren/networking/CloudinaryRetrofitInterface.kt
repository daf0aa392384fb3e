/*
 * Retrofit declaration of a multipart POST to image/upload that sends a preset part and an image
 * part and returns one parsed response.
 */
package com.misaren.networking

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CloudinaryRetrofitInterface {
    @POST("image/upload")
    @Multipart
    fun uploadImage(
        @Part uploadPreset: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Single<CloudinaryResponse>
}
