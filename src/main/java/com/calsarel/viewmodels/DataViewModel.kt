/*
 * Wraps the app's data requests in one ViewModel. Each public method builds a Retrofit call,
 * enqueues it, and posts the outcome into a MutableLiveData that a matching getter exposes.
 * Authenticated calls read the token from AppSharedPreferences on every request and send it as a
 * Bearer header; emergencyTypeAPI and getHospitals send none. Failures never throw to the caller:
 * list endpoints post an empty list, typed responses post null, and action endpoints post a
 * CompleteTransactionResponse with false and a message. getOtp and updateProfile share commonData,
 * so an observer of it cannot tell which of the two produced a result.
 */
package com.calsarel.viewmodels

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsarel.R
import com.calsarel.models.ActiveUserResponse
import com.calsarel.models.ActiveUserResponseData
import com.calsarel.models.CancelReasonResponse
import com.calsarel.models.CompleteTransactionResponse
import com.calsarel.models.EmergencyTypeResponse
import com.calsarel.models.ErrorResponse
import com.calsarel.models.HospitalResponse
import com.calsarel.models.HospitalResponseData
import com.calsarel.models.MessageResponse
import com.calsarel.models.MessageResponseData
import com.calsarel.models.MiniProfile
import com.calsarel.network.APIServices
import com.calsarel.network.ServiceBuilder
import com.calsarel.utils.AppSharedPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DataViewModel : ViewModel() {

    /**
     * getOtp and updateProfile both post here, so results arrive in completion order and an
     * observer must know which call it made.
     */
    private var commonData = MutableLiveData<CompleteTransactionResponse>()
    /**
     * Only otpVerify posts here, keeping verification results apart from getOtp's.
     */
    private var otpData = MutableLiveData<CompleteTransactionResponse>()
    /**
     * The three list streams get the response's data list on 200 and an empty list on any error or
     * failure.
     */
    private var userData = MutableLiveData<List<ActiveUserResponseData>>()
    /**
     * These two get the whole response on 200 and null otherwise, so observers must null-check.
     */
    private var emergencyData = MutableLiveData<EmergencyTypeResponse>()
    private var reasonsData = MutableLiveData<CancelReasonResponse>()
    private var hospitalsData = MutableLiveData<List<HospitalResponseData>>()
    private var messageData = MutableLiveData<List<MessageResponseData>>()


    /**
     * Each getter returns the mutable instance itself, not a read-only LiveData, so a caller can
     * also post into it.
     */
    fun getCommonDataObserver(): MutableLiveData<CompleteTransactionResponse> {
        return commonData
    }

    /**
     * Asks the server for an OTP using the stored token; the outcome goes to commonData with true
     * and the body's message, or false and an error text.
     */
    fun getOtp(activity: Activity) {

        ServiceBuilder.buildService(APIServices::class.java)
            .getOTP("Bearer ${AppSharedPreferences(activity).getToken()}")
            .enqueue(
                object : Callback<ErrorResponse> {
                    override fun onResponse(
                        call: Call<ErrorResponse>,
                        response: Response<ErrorResponse>
                    ) {
                        // Only 200 counts as success; the !! means a 200 with an empty body throws
                        // inside the callback instead of posting.
                        if (response.code() == 200) {
                            val result = response.body()

                            commonData.postValue(
                                CompleteTransactionResponse(
                                    true,
                                    result!!.message
                                )
                            )
                        } else {
                            // A non-200 body is read as ErrorResponse so the server's own message
                            // reaches the user; a body without one, such as a gateway's error page,
                            // gives the no-internet message.
                            commonData.postValue(
                                CompleteTransactionResponse(
                                    false,
                                    ErrorResponse.messageOf(response.errorBody())
                                        ?: activity.getString(R.string.no_internet)
                                )
                            )
                        }


                    }

                    // Any transport or parse failure posts false with the no-internet text.
                    override fun onFailure(call: Call<ErrorResponse>, t: Throwable) {
                        commonData.postValue(
                            CompleteTransactionResponse(
                                false,
                                activity.getString(R.string.no_internet)
                            )
                        )
                    }
                }
            )
    }

    fun getOtpDataObserver(): MutableLiveData<CompleteTransactionResponse> {
        return otpData
    }

    /**
     * Sends the entered code with the Bearer token; e.g. otpVerify(a, "1234") posts true and the
     * server's message to otpData on 200.
     */
    fun otpVerify(activity: Activity, otp: String) {

        val data = HashMap<String, Any>()
        // The key comes from a string resource, so the request field name is defined in resources,
        // not here.
        data[activity.getString(R.string.param_otp)] = otp

        ServiceBuilder.buildService(APIServices::class.java)
            .verifyOTP("Bearer ${AppSharedPreferences(activity).getToken()}", data)
            .enqueue(
                object : Callback<ErrorResponse> {
                    override fun onResponse(
                        call: Call<ErrorResponse>,
                        response: Response<ErrorResponse>
                    ) {
                        if (response.code() == 200) {
                            val result = response.body()

                            otpData.postValue(
                                CompleteTransactionResponse(
                                    true,
                                    result!!.message
                                )
                            )
                        } else {
                            // Same error rule as getOtp: the server's message if the error body
                            // carries one, otherwise the no-internet text.
                            otpData.postValue(
                                CompleteTransactionResponse(
                                    false,
                                    ErrorResponse.messageOf(response.errorBody())
                                        ?: activity.getString(R.string.no_internet)
                                )
                            )
                        }


                    }

                    override fun onFailure(call: Call<ErrorResponse>, t: Throwable) {
                        otpData.postValue(
                            CompleteTransactionResponse(
                                false,
                                activity.getString(R.string.no_internet)
                            )
                        )
                    }
                }
            )

    }

    fun userDataObserver(): MutableLiveData<List<ActiveUserResponseData>> {
        return userData
    }

    /**
     * Fetches active users for userType, passed straight to activeUsers, and posts only the data
     * list, dropping the wrapper around it.
     */
    fun userAPI(activity: Activity, userType: Int) {

        ServiceBuilder.buildService(APIServices::class.java)
            .activeUsers("Bearer ${AppSharedPreferences(activity).getToken()}", userType)
            .enqueue(
                object : Callback<ActiveUserResponse> {
                    override fun onResponse(
                        call: Call<ActiveUserResponse>,
                        response: Response<ActiveUserResponse>
                    ) {
                        if (response.code() == 200) {
                            userData.postValue(response.body()!!.data)

                        } else {
                            // A non-200 status and a failed request both post an empty list, so to
                            // an observer an error looks the same as no users.
                            userData.postValue(emptyList())
                        }
                    }

                    override fun onFailure(call: Call<ActiveUserResponse>, t: Throwable) {
                        userData.postValue(emptyList())
                    }
                }
            )
    }

    fun emergencyDataObserver(): MutableLiveData<EmergencyTypeResponse> {
        return emergencyData
    }

    /**
     * Along with getHospitals, the only call here that sends no Bearer token; it posts the whole
     * response body.
     */
    fun emergencyTypeAPI() {

        ServiceBuilder.buildService(APIServices::class.java)
            .emergencyTypes()
            .enqueue(object : Callback<EmergencyTypeResponse> {
                override fun onResponse(
                    call: Call<EmergencyTypeResponse>,
                    response: Response<EmergencyTypeResponse>
                ) {
                    if (response.code() == 200) {
                        // A 200 must carry a body because !! throws otherwise, so null on this
                        // stream only ever means an error or a failure.
                        emergencyData.postValue(response.body()!!)

                    } else {

                        // null stands for both an error status and a failed request.
                        emergencyData.postValue(null)
                    }
                }

                override fun onFailure(call: Call<EmergencyTypeResponse>, t: Throwable) {
                    emergencyData.postValue(null)
                }
            })
    }

    fun reasonsDataObserver(): MutableLiveData<CancelReasonResponse> {
        return reasonsData
    }

    /**
     * Authenticated, with the call kept in a local before enqueue; it follows the same 200-or-null
     * rule as emergencyTypeAPI.
     */
    fun reasonsAPI(activity: Activity) {

        val call = ServiceBuilder.buildService(APIServices::class.java).cancelReasons(
            "Bearer ${AppSharedPreferences(activity).getToken()}"
        )

        call.enqueue(object : Callback<CancelReasonResponse> {
            override fun onResponse(
                call: Call<CancelReasonResponse>,
                response: Response<CancelReasonResponse>
            ) {
                if (response.code() == 200) {
                    reasonsData.postValue(response.body()!!)
                } else {
                    reasonsData.postValue(null)
                }
            }

            override fun onFailure(call: Call<CancelReasonResponse>, t: Throwable) {
                reasonsData.postValue(null)
            }
        })
    }

    /**
     * Sends seven MiniProfile fields in a map keyed by string resources, then posts the result to
     * commonData, the same stream getOtp uses.
     */
    fun updateProfile(
        activity: Activity, profile: MiniProfile
    ) {
        val data = HashMap<String, Any>()

        data[activity.getString(R.string.param_fname)] = profile.fname
        data[activity.getString(R.string.param_lname)] = profile.lname
        data[activity.getString(R.string.param_photo)] = profile.photo
        data[activity.getString(R.string.param_condition)] = profile.condition
        data[activity.getString(R.string.param_contact_name)] = profile.contact_name
        data[activity.getString(R.string.param_contact_phone)] = profile.contact_phone
        data[activity.getString(R.string.param_contact_relationship)] = profile.contact_relationship

        ServiceBuilder.buildService(APIServices::class.java)
            .updateProfile(
                "Bearer ${AppSharedPreferences(activity).getToken()}", data
            )
            .enqueue(
                object : Callback<ErrorResponse> {
                    override fun onResponse(
                        call: Call<ErrorResponse>,
                        response: Response<ErrorResponse>
                    ) {
                        if (response.code() == 200) {
                            val result = response.body()

                            commonData.postValue(
                                CompleteTransactionResponse(
                                    true,
                                    result!!.message
                                )
                            )
                        } else {
                            // Error text is chosen as in getOtp.
                            commonData.postValue(
                                CompleteTransactionResponse(
                                    false,
                                    ErrorResponse.messageOf(response.errorBody())
                                        ?: activity.getString(R.string.no_internet)
                                )
                            )
                        }


                    }

                    // A failed request posts false with the no-internet text, as getOtp does.
                    override fun onFailure(call: Call<ErrorResponse>, t: Throwable) {
                        commonData.postValue(
                            CompleteTransactionResponse(
                                false,
                                activity.getString(R.string.no_internet)
                            )
                        )
                    }
                }
            )
    }

    fun hospitalsObserver(): MutableLiveData<List<HospitalResponseData>> {
        return hospitalsData
    }

    /**
     * Unauthenticated; posts the hospital list on 200 and an empty list otherwise, so observers
     * cannot tell an empty result from an error.
     */
    fun getHospitals() {

        ServiceBuilder.buildService(APIServices::class.java)
            .hospitals()
            .enqueue(
                object : Callback<HospitalResponse> {
                    override fun onResponse(
                        call: Call<HospitalResponse>,
                        response: Response<HospitalResponse>
                    ) {
                        if (response.code() == 200) {
                            // Only the data list is kept; the wrapper around it is dropped.
                            hospitalsData.postValue(response.body()!!.data)

                        } else {
                            hospitalsData.postValue(emptyList())
                        }
                    }

                    override fun onFailure(call: Call<HospitalResponse>, t: Throwable) {
                        hospitalsData.postValue(emptyList())
                    }
                }
            )
    }

    fun messagesObserver(): MutableLiveData<List<MessageResponseData>> {
        return messageData
    }

    /**
     * The map's value type is Any so it can hold tripId as an Int; the messages for that trip go
     * to messageData.
     */
    fun getMessages(activity: Activity, tripId: Int) {

        val data = HashMap<String, Any>()

        data[activity.getString(R.string.param_trip_id)] = tripId

        ServiceBuilder.buildService(APIServices::class.java).messages(
            "Bearer ${AppSharedPreferences(activity).getToken()}", data
        )
            .enqueue(
                object : Callback<MessageResponse> {
                    override fun onResponse(
                        call: Call<MessageResponse>,
                        response: Response<MessageResponse>
                    ) {
                        if (response.code() == 200) {
                            messageData.postValue(response.body()!!.data)

                        } else {
                            // A non-200 status and a failure both give an empty list, as in the
                            // other list calls.
                            messageData.postValue(emptyList())
                        }
                    }

                    override fun onFailure(call: Call<MessageResponse>, t: Throwable) {
                        messageData.postValue(emptyList())
                    }
                }
            )
    }
}
