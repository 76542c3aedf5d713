/*
 * Builds the Retrofit implementation of RetrofitApi over an OkHttp client with 50-second connect
 * and read timeouts, Gson for bodies and the RxJava2 adapter for Observable return types. Each
 * create call makes a new client and Retrofit instead of reusing one.
 */
package com.application.edugpt.data.network

import com.application.edugpt.utils.Constants

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    fun create() : RetrofitApi {
        val client = OkHttpClient
            .Builder()
            .readTimeout(50, TimeUnit.SECONDS)
            .connectTimeout(50, TimeUnit.SECONDS)
            .build()

        val retrofit = Retrofit
            .Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Constants.BASE_URL)
            .client(client)
            .build()
        return retrofit.create(RetrofitApi::class.java)
    }
}
