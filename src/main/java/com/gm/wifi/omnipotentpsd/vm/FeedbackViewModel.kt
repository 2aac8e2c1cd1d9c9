package com.gm.wifi.omnipotentpsd.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gm.wifi.omnipotentpsd.bean.MRFeedbackBean
import com.gm.wifi.omnipotentpsd.bean.base.MRResultData
import com.gm.wifi.omnipotentpsd.repository.FeedbackRepository
import com.gm.wifi.omnipotentpsd.vm.base.BaseViewModel
import kotlinx.coroutines.launch

class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {

    private val resultData = MutableLiveData<String>()

    /**
     * The text to show once a submission has ended, success or failure.
     */
    val result: LiveData<String> get() = resultData

    /**
     * Sends the feedback through the repository and posts the outcome to [result].
     */
    fun submitFeedback(bean: MRFeedbackBean) {
        scope.launch {
            val data = repository.feedback(bean)
            resultData.value = if (data is MRResultData.Success) {
                "提交成功，感谢您的反馈"
            } else {
                "提交失败，请稍后重试"
            }
        }
    }
}
