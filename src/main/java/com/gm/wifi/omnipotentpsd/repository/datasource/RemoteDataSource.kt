/*
 * Sends feedback through a freshly created API service and turns the response code into a success
 * or error result.
 */
package com.gm.wifi.omnipotentpsd.repository.datasource

import com.gm.wifi.omnipotentpsd.bean.MRFeedbackBean
import com.gm.wifi.omnipotentpsd.bean.base.MRResultData

import com.gm.wifi.omnipotentpsd.network.ApiClient
import com.gm.wifi.omnipotentpsd.util.ApiCallWrapper

import java.io.IOException

class RemoteDataSource {

    private suspend fun requestFeedback(bean: MRFeedbackBean): MRResultData<String> {
        val api = ApiClient(1).createService()
        val response = api.feedback(bean)
        // Only code 200 counts as success; any other code becomes an IOException carrying the
        // server's message.
        return if (response.code == 200) {
            MRResultData.Success(response.data)
        } else {
            MRResultData.Error(IOException("Failed to get feedback" + response.message))
        }
    }

    suspend fun feedback(bean: MRFeedbackBean): MRResultData<String> {
        // The wrapper runs the request.
        return ApiCallWrapper.safeApiCall { requestFeedback(bean) }
    }

}
