package com.logic.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.net.text.ApiException
import app.text.MessageHelper
import appkit.network.base.ApiClient
import com.data.bean.FeedbackRequest
import kotlinx.coroutines.launch

/**
 * Sends the feedback form to the feedback server. The server's answer to an accepted form is
 * emitted through [feedbackResult]; a refusal or a failed request is only shown, so the form stays.
 */
class FeedbackViewModel : ViewModel() {
    private val result = MutableLiveData<String>()

    fun feedbackResult(): LiveData<String> = result

    fun submit(request: FeedbackRequest) {
        viewModelScope.launch {
            try {
                val response = ApiClient(1).getService().submitFeedback(request)
                result.value = response.apiData() ?: response.message
            } catch (e: ApiException) {
                MessageHelper.show(e.message)
            } catch (e: Exception) {
                MessageHelper.show("提交失败，请检查网络")
            }
        }
    }
}
