/*
 * Declares the app's HTTP endpoints for Retrofit, which builds an implementation at runtime
 * through ServiceBuilder.buildService and decodes each response body into the named type. Each
 * method returns a Call that sends nothing until it is executed or enqueued. Most endpoints take a
 * token in the Authorization header; sign-in, registration, emergency types, hospitals and image
 * upload take none.
 */
package com.calsarel.network

import com.calsarel.models.ActiveUserResponse
import com.calsarel.models.CancelReasonResponse
import com.calsarel.models.CurrentEmergencyResponse
import com.calsarel.models.EmergencyTypeResponse
import com.calsarel.models.ErrorResponse
import com.calsarel.models.HospitalResponse
import com.calsarel.models.LoginResponse
import com.calsarel.models.MessageResponse
import com.calsarel.models.PatientResponse
import com.calsarel.models.TripResponse
import com.calsarel.models.TripsResponse

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root of the base URL
 * and drops any path segment the base URL carries.
 */
interface APIServices {

    @GET(
        value = "/data/emergency"
    )
    fun emergencyTypes(): Call<EmergencyTypeResponse>

    @GET(
        value = "/data/hospitals"
    )
    fun hospitals(): Call<HospitalResponse>

    @GET(
        value = "/data/reasons"
    )
    /**
     * The token defaults to an empty string, so Kotlin callers can leave it out and an empty
     * string is passed in its place.
     */
    fun cancelReasons(@Header("Authorization") token: String = ""): Call<CancelReasonResponse>

    @GET(
        value = "/verification/otp"
    )
    fun getOTP(@Header("Authorization") token: String = ""): Call<ErrorResponse>

    @PATCH(
        value = "/user"
    )
    /**
     * The Gson converter writes the map as a JSON object, so its keys become the field names the
     * server receives, and values typed Any are written by their runtime type.
     */
    fun updateProfile(
        @Header("Authorization") token: String = "",
        @Body req: HashMap<String, Any>
    ): Call<ErrorResponse>

    @GET(
        value = "/trip/current_emergency"
    )
    fun currentEmergency(@Header("Authorization") token: String = ""): Call<CurrentEmergencyResponse>

    /*Auth Api Started*/
    @POST(
        value = "/auth/phone"
    )
    fun phone(@Body req: HashMap<String, Any>): Call<LoginResponse>

    @POST(
        value = "/auth/email"
    )
    fun email(@Body req: HashMap<String, Any>): Call<LoginResponse>

    @POST(
        value = "/auth/register"
    )
    fun register(@Body req: HashMap<String, Any>): Call<LoginResponse>
    /*Auth Api End*/

    /*Verification Api Started*/
    @POST(
        value = "/verification/verify"
    )
    fun verifyOTP(
        @Header("Authorization") token: String = "",
        @Body req: HashMap<String, Any>
    ): Call<ErrorResponse>
    /*Verification Api End*/

    /*Message Api Started*/
    @POST(
        value = "/data/messages"
    )
    fun messages(
        @Header("Authorization") token: String = "",
        @Body req: HashMap<String, Any>
    ): Call<MessageResponse>
    /*Message Api End*/

    /*User Api Started*/
    @GET(
        value = "/user"
    )
    /**
     * userType goes into the query string, giving GET /user?userType=2 for a value of 2; this path
     * is shared with updateProfile, which uses PATCH instead.
     */
    fun activeUsers(
        @Header("Authorization") token: String = "",
        @Query("userType") userType: Int
    ): Call<ActiveUserResponse>
    /*User Api End*/

    /*Patient Api Started*/
    @GET(
        value = "/trip/patients"
    )
    /**
     * The two values page through results: offset=20 and item=10 give a URL ending in
     * ?offset=20&items=10, and the Kotlin name item maps to the query key items.
     */
    fun patients(
        @Header("Authorization") token: String = "",
        @Query("offset") offset: Int,
        @Query("items") item: Int
    ): Call<PatientResponse>
    /*Patient Api End*/

    /*Trip Api Started*/
    @GET(
        value = "/trip"
    )
    /**
     * The id travels as a query parameter, so id=5 requests /trip?id=5.
     */
    fun trip(
        @Header("Authorization") token: String = "",
        @Query("id") id: Int
    ): Call<TripResponse>

    @GET(
        value = "/trip/trips"
    )
    fun trips(
        @Header("Authorization") token: String = "",
        @Query("offset") offset: Int,
        @Query("items") item: Int
    ): Call<TripsResponse>
    /*Trip Api End*/

    /*Data Api Started*/
    @POST(
        value = "/data/image_upload"
    )
    /**
     * The RequestBody is sent as given without passing through Gson, so the caller sets its
     * content and media type.
     */
    fun uploadPic(@Body file: RequestBody): Call<ErrorResponse>
    /*Data Api End*/

}
