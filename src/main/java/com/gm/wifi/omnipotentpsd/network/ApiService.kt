package com.gm.wifi.omnipotentpsd.network

import com.gm.wifi.omnipotentpsd.bean.MRAgreementEntry
import com.gm.wifi.omnipotentpsd.bean.MRFeedbackBean
import com.gm.wifi.omnipotentpsd.bean.MRUpdateBean
import com.gm.wifi.omnipotentpsd.bean.MRUpdateRequest
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * The app's backend calls. Paths are relative to the base URL set in [ApiClient].
 */
interface ApiService {

    /**
     * Sends one feedback entry; data is the server's receipt text.
     */
    @POST("api/feedback")
    suspend fun feedback(@Body bean: MRFeedbackBean): ApiResponse<String>

    /**
     * Reads the config entry named in the request (the version info for the update check).
     */
    @POST("api/config/update")
    suspend fun updateConfig(@Body request: MRUpdateRequest): ApiResponse<MRUpdateBean>

    /**
     * The agreement pages: one item per protocolType with its URL.
     */
    @GET("api/agreement/list")
    suspend fun getAgreementList(): ApiResponse<List<MRAgreementEntry?>>

    /**
     * A small request whose round trip is the speed test's latency.
     */
    @GET("api/speed/ping")
    suspend fun ping(): ApiResponse<Long>

    /**
     * Streams [size] bytes for the download measurement; the body is read as it arrives.
     */
    @Streaming
    @GET("api/speed/download")
    suspend fun download(@Query("size") size: Long): ResponseBody
}
