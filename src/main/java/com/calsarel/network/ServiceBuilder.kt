/*
 * Builds one shared Retrofit instance when the object is first used, then hands out typed API
 * implementations from it. A lenient Gson feeds the JSON converter, an OkHttp client with logging
 * and long timeouts carries requests, and an RxJava 3 adapter lets interface methods return
 * reactive types as well as Call.
 */
package com.calsarel.network

import com.calsarel.utils.Constants
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceBuilder {
    /**
     * The value is in seconds and is applied separately to connect, read and write.
     */
    private const val REQUEST_TIMEOUT = 120L

    var gson: Gson = GsonBuilder()
        .setLenient()
        .create()

    private val okHttp = OkHttpClient.Builder()
        .addInterceptor(HttpLoggingInterceptor().apply {
            // keep auth tokens out of the request log
            redactHeader("Authorization")
            // request and status lines only: bodies carry tokens and personal data
        }.setLevel(HttpLoggingInterceptor.Level.BASIC))
        .connectTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(REQUEST_TIMEOUT, TimeUnit.SECONDS)

    private val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(Constants.serverUrl("https://www.api.sample.example"))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .client(okHttp.build())

    private val retrofit = builder.build()

    /**
     * Each call creates a new proxy, but every proxy shares this one client and converter; pass an
     * interface class such as APIServices::class.java.
     */
    fun <T> buildService(serviceType: Class<T>): T {
        return retrofit.create(serviceType)
    }
}
