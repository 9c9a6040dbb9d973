package com.valvoto.bahar_ul_islam.data

import android.os.Handler
import android.os.Looper

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * The backend's address. It defaults to this machine; the start and the tests point it at
     * their server.
     */
    var baseUrl: String = "http://localhost:8080/"

    /**
     * Each call builds a new Retrofit and reads baseUrl at that moment. A service created before
     * baseUrl changes keeps the old address. Retrofit requires the trailing '/'.
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks set LiveData values and touch views, so they run on the main thread.
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
            .create(serviceClass)
    }
}
