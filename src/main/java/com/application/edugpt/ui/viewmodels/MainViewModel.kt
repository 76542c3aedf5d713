/*
 * Holds the app's chat screen data: chat history, the ten latest chats, prompt replies and like or
 * dislike results, all fetched through MainRepository. Each request method stores the LiveData the
 * repository returns in a source field and attaches a permanent observer to it. That observer
 * copies every value into a public LiveData, which the UI observes. onCleared detaches each
 * observer from the source held in its field at that moment.
 */
package com.application.edugpt.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.application.edugpt.data.models.ChatHistoryResponse
import com.application.edugpt.data.models.ChatPromptBody
import com.application.edugpt.data.models.ChatPromptResponse
import com.application.edugpt.repository.MainRepository
import com.application.edugpt.utils.SingleLiveEvent

import retrofit2.Response

class MainViewModel (private val mainRepository: MainRepository): ViewModel() {

    /**
     * Replaces chatsHistoryData with the repository's new LiveData, then observes it forever. The
     * result reaches the UI through chatsHistoryLiveData, not through the return value.
     */
    fun getChatsHistory(token: String) {
        chatsHistoryData = mainRepository.fetchChatsHistory(token)
        chatsHistoryData.observeForever(chatsHistoryObserver)
    }

    fun getTenLatestChatsHistory(token: String) {
        tenLatestChatsHistoryData = mainRepository.fetchTenLatestChatsHistory(token)
        tenLatestChatsHistoryData.observeForever(tenLatestChatsHistoryObserver)
    }

    /**
     * Public outputs for the UI, fed only by the private observers below. A null response is
     * passed on as null, so observers must handle a null list or Response.
     */
    var chatsHistoryLiveData: MutableLiveData<List<ChatHistoryResponse>> = MutableLiveData()
    var tenLatestChatsHistoryLiveData: MutableLiveData<List<ChatHistoryResponse>> = MutableLiveData()
    var likeLiveData: MutableLiveData<Response<Void>> = MutableLiveData()
    var dislikeLiveData: MutableLiveData<Response<Void>> = MutableLiveData()

    /**
     * Property initializers run in declaration order during construction, so every observer exists
     * before any request method can be called.
     */
    private val chatsHistoryObserver = Observer<List<ChatHistoryResponse>> { chatHistoryResponse ->
        if(chatHistoryResponse != null) {
            chatsHistoryLiveData.value = chatHistoryResponse
        } else {
            chatsHistoryLiveData.value = null
        }
    }

    private val tenLatestChatsHistoryObserver = Observer<List<ChatHistoryResponse>> { tenLatestChatsHistoryResponse ->
        if(tenLatestChatsHistoryResponse != null) {
            tenLatestChatsHistoryLiveData.value = tenLatestChatsHistoryResponse
        } else {
            tenLatestChatsHistoryLiveData.value = null
        }
    }


    /**
     * Prompt replies go to the UI through this SingleLiveEvent, and are copied into it with no
     * null check.
     */
    var sendPromptLiveData: SingleLiveEvent<ChatPromptResponse> = SingleLiveEvent()

    private val chatPromptResponseObserver = Observer<ChatPromptResponse> { chatPromptResponse ->
        sendPromptLiveData.value = chatPromptResponse
    }

    /**
     * Wired the same way as getChatsHistory: sendPromptData is replaced, then
     * chatPromptResponseObserver is attached to it.
     */
    fun sendPrompt(token: String, chatPromptBody: ChatPromptBody) {
        sendPromptData = mainRepository.sendPrompt(token, chatPromptBody)
        sendPromptData.observeForever(chatPromptResponseObserver)
    }

    private val likeResponseObserver = Observer<Response<Void>> { likeResponse ->
        if(likeResponse != null) {
            likeLiveData.value = likeResponse
        } else {
            likeLiveData.value = null
        }
    }

    private val dislikeResponseObserver = Observer<Response<Void>> { dislikeResponse ->
        if(dislikeResponse != null) {
            dislikeLiveData.value = dislikeResponse
        } else {
            dislikeLiveData.value = null
        }
    }

    /**
     * Source for prompt replies, replaced on every sendPrompt call; onCleared detaches its
     * observer.
     */
    var sendPromptData: SingleLiveEvent<ChatPromptResponse> = SingleLiveEvent()

    /**
     * The like and dislike requests both take the token and an Int id. Each result arrives in
     * likeLiveData or dislikeLiveData as the raw Retrofit Response, so callers can read its status
     * code.
     */
    fun likePrompt(token: String, id: Int) {
        likeData = mainRepository.likePrompt(token, id)
        likeData.observeForever(likeResponseObserver)
    }

    fun dislikePrompt(token: String, id: Int) {
        dislikeData = mainRepository.dislikePrompt(token, id)
        dislikeData.observeForever(dislikeResponseObserver)
    }

    /**
     * Hold the latest repository LiveData for each request type. The initial empty instances make
     * the removeObserver calls in onCleared work even if no request was ever made.
     */
    var likeData: MutableLiveData<Response<Void>> = MutableLiveData()
    var dislikeData: MutableLiveData<Response<Void>> = MutableLiveData()
    var chatsHistoryData: MutableLiveData<List<ChatHistoryResponse>> = MutableLiveData()
    var tenLatestChatsHistoryData: MutableLiveData<List<ChatHistoryResponse>> = MutableLiveData()

    /**
     * observeForever has no lifecycle owner to remove it, so each observer is removed here by
     * hand.
     */
    override fun onCleared() {
        super.onCleared()
        chatsHistoryData.removeObserver(chatsHistoryObserver)
        tenLatestChatsHistoryData.removeObserver(tenLatestChatsHistoryObserver)
        sendPromptData.removeObserver(chatPromptResponseObserver)
        likeData.removeObserver(likeResponseObserver)
        dislikeData.removeObserver(dislikeResponseObserver)
    }
}
