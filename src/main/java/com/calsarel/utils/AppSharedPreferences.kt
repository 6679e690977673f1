/*
 * Keeps session and cached lookup data in one private SharedPreferences file named after the app,
 * storing each object as Gson JSON under its own key. Setters serialize and write with apply.
 * Getters parse the JSON on every call and fall back to a default when the value is missing or
 * fails to parse. loginData needs setLogin to have run first.
 */
package com.calsarel.utils

import android.content.Context
import android.content.SharedPreferences
import com.calsarel.R
import com.calsarel.models.CancelReasonResponse
import com.calsarel.models.CancelReasonResponseData
import com.calsarel.models.EmergencyTypeResponse
import com.calsarel.models.LocationModel
import com.calsarel.models.LoginResponse
import com.calsarel.models.LoginResponseData
import com.google.gson.Gson

class AppSharedPreferences(context: Context) {

    private val prefs: SharedPreferences
    init {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name),Context.MODE_PRIVATE)
    }

    companion object{
        const val KEY_IS_LOGIN = "KEY_IS_LOGIN"
        const val KEY_LOGIN_DATA = "KEY_LOGIN_DATA"
        const val KEY_TRUCK_LOCATION = "KEY_TRUCK_LOCATION"
        const val KEY_CANCEL_REASON = "KEY_CANCEL_REASON"
        const val KEY_EMERGENCY_TYPE = "KEY_EMERGENCY_TYPE"
    }


    /**
     * The flag is kept apart from the stored login JSON and reads false when it has never been
     * set.
     */
    fun setIsLogin(isLogin: Boolean){
        prefs.edit().putBoolean(KEY_IS_LOGIN, isLogin).apply()
    }
    fun isLogin() : Boolean{
        return prefs.getBoolean(KEY_IS_LOGIN, false)
    }

    fun setLogin(result: LoginResponse){
        prefs.edit().putString(KEY_LOGIN_DATA, Gson().toJson(result)).apply()
    }
    /**
     * Needs a stored, parsable login. When the response's data is null, this returns a record of
     * blank strings and zeros instead.
     */
    val loginData: LoginResponseData get() {
        return getLogin()!!.data?: LoginResponseData("", "", "", "", "", "", "", "", "", "", 0, 0, 0, 0, "", "", "", 0, "")
    }


    /**
     * Any exception while parsing is swallowed and reported as null.
     */
    fun getLogin() : LoginResponse? {
        return try {
            val gson = Gson()
            gson.fromJson(prefs.getString(KEY_LOGIN_DATA, ""), LoginResponse::class.java)
        }catch (e: Exception){
            null
        }
    }

    /**
     * A missing login, or any failure while reading it, gives an empty string rather than an
     * exception.
     */
    fun getToken(): String{
        return try {
            getLogin()!!.token.toString()
        }catch (e: Exception){
            ""
        }

    }

    fun setCurrentLocation(result: LocationModel){
        prefs.edit().putString(KEY_TRUCK_LOCATION, Gson().toJson(result)).apply()
    }

    /**
     * Falls back to an unnamed location at 0.0, 0.0 when nothing usable is stored.
     */
    fun getCurrentLocation(): LocationModel {
        val result = try {
            val gson = Gson()
            gson.fromJson(prefs.getString(KEY_TRUCK_LOCATION, ""), LocationModel::class.java)
        }catch (e: Exception){
            null
        }
        return result ?: LocationModel("", 0.0, 0.0)
    }

    fun setCancelReasons(result: CancelReasonResponse){
        prefs.edit().putString(KEY_CANCEL_REASON, Gson().toJson(result)).apply()
    }

    /**
     * Only the data list of the cached response is exposed. A missing response or a missing list
     * gives an empty list.
     */
    val cancelReasons: List<CancelReasonResponseData> get() {
        val reasonData = try {
            val gson = Gson()
            gson.fromJson(prefs.getString(KEY_CANCEL_REASON, ""), CancelReasonResponse::class.java)
        }catch (e: Exception){
            null
        }
        return reasonData?.data ?: emptyList()
    }

    fun setEmergencyTypes(emergency: EmergencyTypeResponse){
        prefs.edit().putString(KEY_EMERGENCY_TYPE, Gson().toJson(emergency)).apply()
    }

    fun getEmergencyTypes(): EmergencyTypeResponse {
        val information = try {
            val gson = Gson()
            gson.fromJson(prefs.getString(KEY_EMERGENCY_TYPE, ""), EmergencyTypeResponse::class.java)
        }catch (e: Exception){
            null
        }
        return information ?: EmergencyTypeResponse(emptyList(), emptyList(),"")
    }
}
