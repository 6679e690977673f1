/*
 * Loads trips, patients, the current emergency and a single trip from the backend, and exposes
 * each result through its own LiveData. Every loader follows the same path: it reads the token
 * from AppSharedPreferences, builds the APIServices client, enqueues an asynchronous Retrofit call
 * with a "Bearer " value, and then posts the response data into its LiveData. Only HTTP 200 counts
 * as success. Any other code or a transport failure posts an empty list for the list loaders and
 * null for the single-object loaders, so observers always get a value and never an error. The
 * loaders share no state and can be called in any order.
 */
package com.calsarel.viewmodels

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calsarel.models.CurrentEmergencyResponse
import com.calsarel.models.CurrentEmergencyResponseData
import com.calsarel.models.PatientResponse
import com.calsarel.models.PatientResponseData
import com.calsarel.models.TripResponse
import com.calsarel.models.TripsResponse
import com.calsarel.models.TripsResponseData
import com.calsarel.network.APIServices
import com.calsarel.network.ServiceBuilder
import com.calsarel.utils.AppSharedPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TripViewModel : ViewModel() {

    private val tripsData = MutableLiveData<List<TripsResponseData>>()

    /**
     * Returns the mutable holder itself rather than a read-only LiveData, so any caller can also
     * write into it.
     */
    fun tripsDataObserver() : MutableLiveData<List<TripsResponseData>> {
        return tripsData
    }

    /**
     * Each call builds a new service and reads the token at call time, so a token changed in
     * preferences is used on the next call. The result arrives later through tripsData, not as a
     * return value.
     */
    fun getTrips(activity: Activity) {
        val appSharedPreferences = AppSharedPreferences(activity)

        val service = ServiceBuilder.buildService(APIServices::class.java)

        // The fixed arguments 0 and 20 are sent on every call, so repeated calls send the same
        // request and replace the previous list rather than adding to it.
        service.trips("Bearer ${appSharedPreferences.getToken()}",0, 20).enqueue(
            object : Callback<TripsResponse> {
                override fun onResponse(
                    call: Call<TripsResponse>,
                    response: Response<TripsResponse>
                ) {
                    if (response.code() == 200) {
                        // filterNotNull drops null entries, so observers see only non-null trips.
                        // postValue hands the value to the main thread, and if several posts
                        // happen before it runs, only the last one is delivered.
                        tripsData.postValue(response.body()!!.data.filterNotNull())
                    } else {
                        tripsData.postValue(listOf())
                    }
                }
                override fun onFailure(call: Call<TripsResponse>, t: Throwable) {
                    tripsData.postValue(listOf())
                }
            })
    }

    private val patientsData = MutableLiveData<List<PatientResponseData>>()

    fun patientsDataObserver() : MutableLiveData<List<PatientResponseData>> {
        return patientsData
    }

    fun getPatients(activity: Activity) {
        val appSharedPreferences = AppSharedPreferences(activity)

        val service = ServiceBuilder.buildService(APIServices::class.java)

        service.patients("Bearer ${appSharedPreferences.getToken()}",0, 20).enqueue(
            object : Callback<PatientResponse> {
                override fun onResponse(
                    call: Call<PatientResponse>,
                    response: Response<PatientResponse>
                ) {
                    if (response.code() == 200) {
                        // Unlike the trips list, this list is posted as received, without removing
                        // null entries.
                        patientsData.postValue(response.body()!!.data)
                    } else {
                        patientsData.postValue(listOf())
                    }
                }
                override fun onFailure(call: Call<PatientResponse>, t: Throwable) {
                    patientsData.postValue(listOf())
                }
            })
    }

    private val currentEmergency = MutableLiveData<CurrentEmergencyResponseData?>()
    fun currentEmergencyObserver() : MutableLiveData<CurrentEmergencyResponseData?> {
        return currentEmergency
    }

    fun currentTripApi(activity: Activity) {
        val appSharedPreferences = AppSharedPreferences(activity)

        val service = ServiceBuilder.buildService(APIServices::class.java)

        service.currentEmergency("Bearer ${appSharedPreferences.getToken()}").enqueue(
            object : Callback<CurrentEmergencyResponse> {
                override fun onResponse(
                    call: Call<CurrentEmergencyResponse>,
                    response: Response<CurrentEmergencyResponse>
                ) {
                    if (response.code() == 200) {
                        currentEmergency.postValue(response.body()!!.data)
                    } else {
                        // Null is posted on any non-200 code and also on failure, so an observer
                        // receiving null cannot tell which happened.
                        currentEmergency.postValue(null)
                    }
                }
                override fun onFailure(call: Call<CurrentEmergencyResponse>, t: Throwable) {
                    currentEmergency.postValue(null)
                }
            })
    }

    private val tripData = MutableLiveData<TripsResponseData?>()
    fun tripDataObserver() : MutableLiveData<TripsResponseData?> {
        return tripData
    }

    /**
     * id is passed straight to the trip endpoint. All calls share tripData, so with overlapping
     * calls the observer ends up with whichever response finishes last.
     */
    fun getTrip(activity: Activity, id : Int) {
        val appSharedPreferences = AppSharedPreferences(activity)

        val service = ServiceBuilder.buildService(APIServices::class.java)

        service.trip("Bearer ${appSharedPreferences.getToken()}", id).enqueue(
            object : Callback<TripResponse> {
                override fun onResponse(
                    call: Call<TripResponse>,
                    response: Response<TripResponse>
                ) {
                    if (response.code() == 200) {
                        tripData.postValue(response.body()!!.data)
                    } else {
                        tripData.postValue(null)
                    }
                }
                override fun onFailure(call: Call<TripResponse>, t: Throwable) {
                    tripData.postValue(null)
                }
            })
    }
}
