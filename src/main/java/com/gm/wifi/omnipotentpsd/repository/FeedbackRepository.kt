/*
 * Passes a feedback bean to the remote data source and returns its result unchanged, so both
 * success and error reach the caller as given.
 */
package com.gm.wifi.omnipotentpsd.repository

import com.gm.wifi.omnipotentpsd.bean.MRFeedbackBean
import com.gm.wifi.omnipotentpsd.bean.base.MRResultData

import com.gm.wifi.omnipotentpsd.repository.datasource.RemoteDataSource

class FeedbackRepository(val feedbackRemoteDataSource: RemoteDataSource) {

    suspend fun feedback(bean: MRFeedbackBean): MRResultData<String> {
        val data = feedbackRemoteDataSource.feedback(bean);
        if (data is MRResultData.Success) {
        }
        return data
    }

}
