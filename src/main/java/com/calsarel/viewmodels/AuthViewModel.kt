/*
 * Sends one of three auth requests (register, email login or phone login) through Retrofit and
 * publishes each outcome as a LoginResponse in one LiveData. authAPICall picks the endpoint by
 * which arguments are non-null, fills a request map whose keys come from string resources, and
 * enqueues the call. Observers get the LiveData from getAuthDataObserver. Success and failure both
 * arrive there, posted with postValue from the callback.
 */
package com.calsarel.viewmodels

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsarel.R
import com.calsarel.models.ErrorResponse
import com.calsarel.models.LoginResponse
import com.calsarel.models.RegisterData
import com.calsarel.network.APIServices
import com.calsarel.network.ServiceBuilder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthViewModel : ViewModel() {

    private var authData = MutableLiveData<LoginResponse>()

    fun getAuthDataObserver(): MutableLiveData<LoginResponse> {
        return authData
    }

    fun authAPICall(
        activity: Activity,
        phone: String? = null,
        email: String? = null,
        register: RegisterData? = null
    ) {
        val data = HashMap<String, Any>()

        // Phone login is the default call; the branches below replace it for register or email,
        // and every path fills data before enqueue.
        var call: Call<LoginResponse> =
            ServiceBuilder.buildService(APIServices::class.java).phone(data)

        // Register wins over the other arguments: authAPICall(a, phone = p, register = r) sends
        // r's ten fields to register and ignores p.
        if (register != null) {
            data[activity.getString(R.string.param_fname)] = register.fname
            data[activity.getString(R.string.param_lname)] = register.lname
            data[activity.getString(R.string.param_email)] = register.email
            data[activity.getString(R.string.param_dob)] = register.dob
            data[activity.getString(R.string.param_gender)] = register.gender
            data[activity.getString(R.string.param_condition)] = register.condition
            data[activity.getString(R.string.param_contact_name)] = register.contact_name
            data[activity.getString(R.string.param_contact_phone)] = register.contact_phone
            data[activity.getString(R.string.param_contact_relationship)] =
                register.contact_relationship
            data[activity.getString(R.string.param_phone)] = register.phone

            call = ServiceBuilder.buildService(APIServices::class.java).register(data)

        } else {
            // With neither register nor phone, email is used; a null email is sent as the text
            // "null" by toString().
            if (phone == null) {

                data[activity.getString(R.string.param_email)] = email.toString()
                call = ServiceBuilder.buildService(APIServices::class.java).email(data)

            } else {
                data[activity.getString(R.string.param_phone)] = phone.toString()
            }
        }

        call.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                // Only status 200 is success; any other code, other 2xx codes included, takes the
                // error branch, and the !! requires a body on 200.
                if (response.code() == 200) {
                    val result = response.body()
                    authData.postValue(result!!)

                } else {
                    // The error body is parsed as ErrorResponse, and its message is wrapped in a
                    // LoginResponse so observers handle one type for both success and failure. A
                    // body that holds no such message, such as a gateway's error page, is reported
                    // as the no-internet message.
                    val errResp = LoginResponse(
                        null,
                        ErrorResponse.messageOf(response.errorBody())
                            ?: activity.getString(R.string.no_internet),
                        null
                    )

                    authData.postValue(errResp)
                }
            }

            // Transport failures such as no connection, and failures to parse the body, are
            // reported with the no-internet message.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {

                val errResp =
                    LoginResponse(null, activity.getString(R.string.no_internet), null)

                authData.postValue(errResp)
            }

        })

    }

}
