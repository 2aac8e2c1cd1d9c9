package com.gm.wifi.omnipotentpsd.util

import com.gm.wifi.omnipotentpsd.bean.base.MRResultData
import kotlinx.coroutines.CancellationException
import java.io.IOException

object ApiCallWrapper {

    /**
     * Runs a backend call and turns any exception (no connection, bad answer) into an Error, so
     * callers only ever see an [MRResultData]. Cancellation is passed on unchanged.
     */
    suspend fun <T> safeApiCall(call: suspend () -> MRResultData<T>): MRResultData<T> {
        return try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MRResultData.Error(IOException("Request failed: " + e.message, e))
        }
    }
}
