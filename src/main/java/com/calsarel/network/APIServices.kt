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
 * Every path starts with "/", so Retrofit resolves it from the root of the base URL. Methods
 * return Call, so callers enqueue or execute them.
 */
interface APIServices {

    @GET(
        value = "/data/emergency"
    )
    /**
     * Lookup data is requested with no Authorization header.
     */
    fun emergencyTypes(): Call<EmergencyTypeResponse>

    @GET(
        value = "/data/hospitals"
    )
    fun hospitals(): Call<HospitalResponse>

    @GET(
        value = "/data/reasons"
    )
    fun cancelReasons(@Header("Authorization") token: String = ""): Call<CancelReasonResponse>

    @GET(
        value = "/verification/otp"
    )
    fun getOTP(@Header("Authorization") token: String = ""): Call<ErrorResponse>

    @PATCH(
        value = "/user"
    )
    /**
     * Gson serializes the map into a JSON object, so only the keys the caller puts in are sent.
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
    /**
     * The auth calls send no Authorization header. They return a LoginResponse rather than an
     * ErrorResponse.
     */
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
     * userType is sent as an integer query parameter on the same "/user" path that updateProfile
     * patches.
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
     * The paging query keys are offset and items. The Kotlin parameter is named item, so renaming
     * it leaves the query key unchanged.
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
     * The raw RequestBody is sent as-is, so the caller sets its content type. No Authorization
     * header is sent.
     */
    fun uploadPic(@Body file: RequestBody): Call<ErrorResponse>
    /*Data Api End*/

}
