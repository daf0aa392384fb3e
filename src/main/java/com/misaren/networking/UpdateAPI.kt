/*
 * Declares the Retrofit endpoints for version checks, organization links, shared prayers and
 * subscription details. Each method returns an unexecuted Call, and Retrofit converts its response
 * to the named data class. Paths are relative to the Retrofit base URL, and every method except
 * getVersionData sends the user's api_key as a query parameter. Placeholders in braces are filled
 * from the matching @Path argument.
 */
package com.misaren.networking

import com.misaren.datamodel.JsonRequestFeedClass
import com.misaren.datamodel.JsonRequestGroupClass
import com.misaren.datamodel.Link
import com.misaren.datamodel.OrganizationResponseDataClass
import com.misaren.datamodel.PaymentLink
import com.misaren.datamodel.RequestLinkResponseDataClass
import com.misaren.datamodel.SearchOrganizationDataClass
import com.misaren.datamodel.SharedPrayerSet
import com.misaren.datamodel.SharedWithMeBatchResponseDataClass
import com.misaren.datamodel.SharedWithMeDataClass
import com.misaren.datamodel.SubscriptionData
import com.misaren.datamodel.UpdateDataClass
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface UpdateAPI {
    /**
     * The only endpoint here that sends no api_key.
     */
    @GET("versions")
    fun getVersionData(): Call<UpdateDataClass>

    @GET("user/organizations/list")
    fun getOrganizations(@Query("api_key") api_key: String): Call<OrganizationResponseDataClass>


    /**
     * Takes a Long feed id, while getSharedPrayersBatches takes its feed id as an Int.
     */
    @GET("user/organization-links/feed/{feed_id}")
    fun requestFeedOrganizationLinks(@Path("feed_id") feed_id: Long,
                                 @Query("api_key") api_key: String): Call<Link>

    /**
     * Uses the same path as requestLinkFeedToOrganization; the two differ only in the body type
     * sent.
     */
    @POST("user/organization-links/request/{org_id}")
    fun requestLinkGroupToOrganization(@Path("org_id") org_id: Int,
                                       @Query("api_key") api_key: String,
                                       @Body requestBody: JsonRequestGroupClass): Call<RequestLinkResponseDataClass>

    /**
     * pageSize is nullable, and Retrofit leaves a null query parameter out of the URL.
     */
    @GET("user/organizations/search")
    fun searchOrganizations(@Query("api_key") api_key: String,
                            @Query("search") search: String,
                            @Query("pageSize") pageSize: Int?): Call<SearchOrganizationDataClass>

    /**
     * Sends a feed body to the same request path that requestLinkGroupToOrganization uses for
     * groups.
     */
    @POST("user/organization-links/request/{org_id}")
    fun requestLinkFeedToOrganization(@Path("org_id") org_id: Int,
                                      @Query("api_key") api_key: String,
                                      @Body requestBody: JsonRequestFeedClass): Call<RequestLinkResponseDataClass>

    @GET("user/organization-links/group/{group_id}")
    fun requestGroupOrganizationLinks(@Path("group_id") group_id: Long,
                                 @Query("api_key") api_key: String): Call<Link>

    /**
     * Sent as PATCH with no body, so only the link id and key reach the server.
     */
    @PATCH("user/organization-links/cancel/{link_id}")
    fun cancelOrganizationLink(@Path("link_id") link_id: Int,
                               @Query("api_key") api_key: String): Call<RequestLinkResponseDataClass>

    @GET("user/shared_prayers/batch/feeds")
    fun getSharedPrayersFeed(@Query("api_key") api_key: String): Call<SharedWithMeDataClass>

    /**
     * The shared-prayer paths nest from feeds to batches to associations: this call takes a feed
     * id, and getSharedWithMePrayers takes a batch id.
     */
    @GET("user/shared_prayers/feeds/{feed_id}/batches")
    fun getSharedPrayersBatches(@Path("feed_id") feed_id: Int,
                                @Query("api_key") api_key: String): Call<SharedWithMeBatchResponseDataClass>

    @GET("user/shared_prayers/batch/{batch_id}/associations")
    fun getSharedWithMePrayers(@Path("batch_id") batch_id: Int,
                                @Query("api_key") api_key: String): Call<SharedPrayerSet>


    /**
     * Returns the user's subscription data, parsed into SubscriptionData.
     */
    @GET("user/subscriptions/list")
    fun getUserSubscription(@Query("api_key") api_key: String): Call<SubscriptionData>

    /**
     * Reads the customer-link path and parses the response as a PaymentLink.
     */
    @GET("user/subscriptions/customer-link")
    fun getMinistriesLink(@Query("api_key") api_key: String): Call<PaymentLink>
}
