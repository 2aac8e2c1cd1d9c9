package com.gm.wifi.omnipotentpsd.network

import com.gm.wifi.omnipotentpsd.R
import com.gm.wifi.omnipotentpsd.app.MRAthoughtApplication
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit service for the app's backend. The base URL is the string resource
 * api_base_url, so it can be changed without touching code.
 *
 * @param type the backend to talk to; 1 is the app's API server, the only one there is.
 */
class ApiClient(val type: Int) {

    /**
     * A new service for each call, with Gson reading the JSON answers.
     */
    fun createService(): ApiService {
        return Retrofit.Builder()
            .baseUrl(MRAthoughtApplication.getAppContext().getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
