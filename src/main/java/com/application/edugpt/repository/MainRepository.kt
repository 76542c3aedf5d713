/*
 * Wraps the network API's chat history, prompt and like/dislike requests so their results arrive
 * through LiveData. Each method gets an Observable from RetrofitApi, runs it on the io scheduler,
 * receives callbacks on the main thread and posts the result into a LiveData field owned by the
 * repository. It returns that same field at once, before any result exists. Because each field
 * lives as long as the repository, repeated calls reuse one LiveData, so observers see the latest
 * result of any call. Failures post null, or a fallback response for prompts, instead of throwing
 * to the caller.
 */
package com.application.edugpt.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.application.edugpt.data.models.ChatHistoryResponse
import com.application.edugpt.data.models.ChatPromptBody
import com.application.edugpt.data.models.ChatPromptResponse
import com.application.edugpt.data.network.RetrofitApi
import com.application.edugpt.data.network.RetrofitClient
import com.application.edugpt.utils.SingleLiveEvent
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class MainRepository {


    /**
     * One API instance is shared by every request method.
     */
    private val retrofit: RetrofitApi = RetrofitClient.create()
    /**
     * Holds the full history list, or null after a failed request.
     */
    private val chatsHistoryLiveData: MutableLiveData<List<ChatHistoryResponse>> =
        MutableLiveData()
    /**
     * Kept apart from the full history so both lists can be observed at the same time without
     * overwriting each other.
     */
    private val tenLatestChatsHistoryLiveData: MutableLiveData<List<ChatHistoryResponse>> =
        MutableLiveData()
    /**
     * Holds the raw Response so callers can check the status code; null means the request failed
     * before any response arrived.
     */
    private val likeLiveData = MutableLiveData<Response<Void>>()
    private val dislikeLiveData = MutableLiveData<Response<Void>>()
    /**
     * Holds either the body of a successful reply, the parsed error body, or the fallback response
     * built in onError.
     */
    private val sendPromptLiveData: SingleLiveEvent<ChatPromptResponse> =
        SingleLiveEvent<ChatPromptResponse>()
    /**
     * Every subscription overwrites this, so it refers only to the most recently started request;
     * reading it before any call has subscribed throws, since it is lateinit.
     */
    lateinit var disposable: Disposable


    /**
     * The returned LiveData is still empty when this returns; the list arrives later through
     * postValue, so callers must observe it rather than read its value.
     */
    fun fetchChatsHistory(token: String): MutableLiveData<List<ChatHistoryResponse>> {
        var call: Observable<List<ChatHistoryResponse>>
        try {
            call = retrofit.getChatsHistory(token)

            // subscribeOn moves the network work to an io thread, and observeOn delivers onNext
            // and onError on the main thread.
            call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<ChatHistoryResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: List<ChatHistoryResponse>) {
                        chatsHistoryLiveData.postValue(t)
                    }

                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: $e")
                        chatsHistoryLiveData.postValue(null)
                    }

                    override fun onComplete() {

                    }

                })
        } catch (e: Exception) {
            chatsHistoryLiveData.postValue(null)
        }

        return chatsHistoryLiveData
    }

    fun fetchTenLatestChatsHistory(token: String): MutableLiveData<List<ChatHistoryResponse>> {
        var call: Observable<List<ChatHistoryResponse>>
        try {
            // The fixed arguments "10" and "desc" are passed with the token on every call.
            call = retrofit.getTenLatestChatsHistory(token, "10", "desc")

            call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<ChatHistoryResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: List<ChatHistoryResponse>) {
                        tenLatestChatsHistoryLiveData.postValue(t)
                    }

                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: $e")
                        tenLatestChatsHistoryLiveData.postValue(null)
                    }

                    override fun onComplete() {

                    }

                })
        } catch (e: Exception) {
            tenLatestChatsHistoryLiveData.postValue(null)
        }

        return tenLatestChatsHistoryLiveData
    }

    fun sendPrompt(
        token: String,
        chatPromptBody: ChatPromptBody
    ): SingleLiveEvent<ChatPromptResponse> {
        var call: Observable<Response<ChatPromptResponse>>
        try {
            call = retrofit.sendPrompt(token, chatPromptBody)
            call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<ChatPromptResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Response<ChatPromptResponse>) {
                        Log.d("TAG", "onNext: ${t.isSuccessful}")
                        // Both 200 and 202 count as success; t.body() may still be null, and that
                        // null is posted as is.
                        if (t.code() == 200 || t.code() == 202) {
                            sendPromptLiveData.postValue(t.body())
                        } else {
                            // Any other status has its error body parsed into the same
                            // ChatPromptResponse shape, so the observer receives the server's
                            // error the same way as a reply.
                            val gson = Gson()
                            val body = t.errorBody()
                            val response = try {
                                // With no error body, body?.string() is null and Gson returns null
                                // for null input, so null is posted.
                                gson.fromJson(body?.string(), ChatPromptResponse::class.java)
                            } catch (e: Exception) {
                                onError(e) // a body that is not JSON, such as a gateway's error page
                                // Returning here skips the logging and the second post, since
                                // onError has already posted the fallback.
                                return
                            }
                            Log.d("TAG", "onNext: $response")
                            sendPromptLiveData.postValue(response)
                        }
                    }

                    // Both transport failures and unparseable error bodies from onNext end here
                    // with the same fixed fallback response.
                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: sendPrompt $e")
                        sendPromptLiveData.postValue(
                            ChatPromptResponse(
                                null,
                                15,
                                "We're experiencing high request volume. Please bear with us as we scale and improve performance",
                                null,
                                null
                            )
                        )
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            // The same fallback is posted when building or subscribing throws synchronously.
            sendPromptLiveData.postValue(
                ChatPromptResponse(
                    null,
                    15,
                    "We're experiencing high request volume. Please bear with us as we scale and improve performance",
                    null,
                    null
                )
            )
        }

        return sendPromptLiveData
    }

    /**
     * Posts the Response for any status code, so a 4xx or 5xx still arrives as a non-null value;
     * only a failed request yields null.
     */
    fun likePrompt(token: String, id: Int): MutableLiveData<Response<Void>> {
        var call: Observable<Response<Void>>
        try {
            call = retrofit.likePrompt(token, id)
            call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<Void>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Response<Void>) {
                        Log.d("TAG", "onNext: ${t.code()}")
                        likeLiveData.postValue(t)
                    }

                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: $e")
                        e.printStackTrace()
                        likeLiveData.postValue(null)
                    }

                    override fun onComplete() {

                    }

                })
        } catch (e: Exception) {
            likeLiveData.postValue(null)
        }

        return likeLiveData
    }

    /**
     * Same flow as likePrompt, but results go to dislikeLiveData.
     */
    fun dislikePrompt(token: String,id : Int): MutableLiveData<Response<Void>> {
        var call: Observable<Response<Void>>
        try {
            call = retrofit.dislikePrompt(token, id)
            call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<Void>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Response<Void>) {
                        Log.d("TAG", "onNext: ${t.code()}")
                        dislikeLiveData.postValue(t)
                    }

                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: $e")
                        dislikeLiveData.postValue(null)
                    }

                    override fun onComplete() {

                    }

                })
        } catch (e: Exception) {
            dislikeLiveData.postValue(null)
        }

        return dislikeLiveData
    }
}
