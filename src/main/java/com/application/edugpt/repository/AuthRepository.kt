/*
 * Runs the sign-up, verification, sign-in and password-reset requests against RetrofitApi and
 * turns each reply into a value posted on LiveData. Each method subscribes on the io scheduler,
 * delivers on the main thread and splits replies by status: 200 and 202 count as success, and Gson
 * parses the error body of any other code into the same response type. All subscribe handles land
 * in the one shared disposable field, so it holds only the most recent request. Callers observe
 * the returned LiveData, because each method returns before its request finishes.
 */
package com.application.edugpt.repository

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.application.edugpt.data.models.Auth.ResetPasswordBody
import com.application.edugpt.data.models.Auth.ResetPasswordConfirmBody
import com.application.edugpt.data.models.Auth.ResetPasswordConfirmResponse
import com.application.edugpt.data.models.Auth.SignInBody
import com.application.edugpt.data.models.Auth.SignInResponse
import com.application.edugpt.data.models.Auth.SignUpBody
import com.application.edugpt.data.models.Auth.SignUpConfirmBody
import com.application.edugpt.data.models.Auth.SignUpConfirmResponse
import com.application.edugpt.data.models.Auth.SignUpResponse
import com.application.edugpt.data.network.RetrofitClient
import com.google.gson.Gson

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.Response

/**
 * Each method returns the same LiveData field on every call, so repeated requests share one stream
 * and observers see only the latest result. A null value means a network failure, an error body
 * that is not JSON or an exception while subscribing. A non-null failure value came from a parsed
 * error body.
 */
class AuthRepository {

    /**
     * Holds one RetrofitApi per repository, built through RetrofitClient.create, so each
     * repository carries its own OkHttp client and connection pool.
     */
    private val retrofit = RetrofitClient.create();
    private val signInLiveData = MutableLiveData<SignInResponse>()

    private val sendVerificationCodeLiveData = MutableLiveData<SignUpResponse>()

    /**
     * Holds a Boolean rather than a response because the reset-code endpoint yields no Response
     * wrapper. It is true once a body is emitted, and false on onError or on a failure while
     * subscribing.
     */
    private val sendResetPasswordVerificationCodeLiveData = MutableLiveData<Boolean>()

    private val confirmResetPasswordLiveData = MutableLiveData<ResetPasswordConfirmResponse>()
    private val signupLiveData = MutableLiveData<SignUpConfirmResponse>()

    /**
     * Overwritten in every onSubscribe, so after two requests only the second can be disposed.
     * Reading it before any request has been made throws UninitializedPropertyAccessException.
     */
    lateinit var disposable: Disposable

    fun signupUser(body: SignUpConfirmBody) : MutableLiveData<SignUpConfirmResponse> {
        try {
            // The catch below only gets exceptions thrown while building or subscribing; failures
            // after subscription come through onError instead.
            retrofit.signupUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<SignUpConfirmResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        Log.d("TAG", "onSubscribe: ")
                        disposable = d
                    }

                    override fun onNext(t: Response<SignUpConfirmResponse>) {
                        Log.d("TAG", "onNext: ${t.errorBody()}")
                        Log.d("TAG", "onNext: ${t.code()}")
                        var response : SignUpConfirmResponse? = null
                        // Only these two codes count as success. A 201, say, falls to the else
                        // branch, where errorBody() is null for a successful reply, so Gson
                        // returns null and observers receive null as if the network had failed.
                        if(t.code() == 200 || t.code() == 202 ) {
                            // status is forced to true whatever the body says. The token fields
                            // stay null if the body is null.
                            response = SignUpConfirmResponse(
                                accessToken = t.body()?.accessToken,
                                idToken = t.body()?.idToken,
                                refreshToken = t.body()?.refreshToken,
                                tokenType = t.body()?.tokenType,
                                expiresIn = t.body()?.expiresIn,
                                message = t.body()?.message,
                                status = true
                            )
                            // postValue hands the value to the main thread, and if two posts land
                            // before it runs, observers see only the second.
                            signupLiveData.postValue(response)
                        } else {
                            val gson = Gson()
                            response = try {
                                // An error body can be read only once. A reply with no error body
                                // passes null to Gson, which returns null, and that null is posted
                                // like a failure.
                                gson.fromJson(t.errorBody()?.string(), SignUpConfirmResponse::class.java)
                            } catch (e: Exception) {
                                onError(e) // a body that is not JSON, such as a gateway's error page
                                // Leaving onNext here stops the post below from running after
                                // onError has already posted null.
                                return
                            }
                            signupLiveData.postValue(response)
                        }
                    }
                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: ")
                        // Null here covers I/O failures and timeouts under the 50-second OkHttp
                        // limits, as well as parse failures passed in from onNext.
                        signupLiveData.postValue(null)
                    }
                    override fun onComplete() {
                    }
                })

        } catch (e: Exception) {
            Log.d("TAG", "signupUser: ${e.message}")
            signupLiveData.postValue(null)
        }
        // Returned right after subscribing, so the value arrives later. An observer that attaches
        // late still gets whatever the field last held, which may be a previous request's result.
        return signupLiveData
    }

    fun sendVerificationCode(body : SignUpBody) : MutableLiveData<SignUpResponse> {
        try {
            retrofit.sendVerificationCode(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<SignUpResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onNext(t: Response<SignUpResponse>) {
                        var response : SignUpResponse? = null
                        if(t.code() == 200 || t.code() == 202 ) {
                            // On success the reply is reduced to its message, with status forced
                            // to true as in signupUser. Any other body fields are dropped.
                            response = SignUpResponse(
                                message = t.body()?.message,
                                status = true
                            )
                            Log.d("TAG", "onNext: $response")
                            sendVerificationCodeLiveData.postValue(response)
                        } else {
                            val gson = Gson()
                            response = try {
                                // Parses the same way as signupUser: a non-JSON body goes to
                                // onError, and a missing body posts null.
                                gson.fromJson(t.errorBody()?.string(), SignUpResponse::class.java)
                            } catch (e: Exception) {
                                onError(e) // a body that is not JSON, such as a gateway's error page
                                return
                            }
                            sendVerificationCodeLiveData.postValue(response)
                        }
                    }
                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: $e")
                        sendVerificationCodeLiveData.postValue(null)
                    }

                    override fun onComplete() {
                    }

                })
        } catch (e: Exception) {
            // Reached only for synchronous failures. The shared LiveData then gets null, the same
            // value that network errors produce.
            sendVerificationCodeLiveData.postValue(null)
        }
        return sendVerificationCodeLiveData
    }

    fun signInUser(body : SignInBody) : MutableLiveData<SignInResponse> {
        try {
            retrofit.signInUser(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<SignInResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        Log.d("TAG", "onSubscribe: ")
                        disposable = d
                    }

                    override fun onNext(t: Response<SignInResponse>) {
                        var response : SignInResponse? = null
                        if(t.code() == 200 || t.code() == 202 ) {
                            // Unlike signup, the body is posted unchanged, so its status flag
                            // comes from the server.
                            signInLiveData.postValue(t.body())
                        } else {
                            val gson = Gson()
                            response = try {
                                gson.fromJson(t.errorBody()?.string(), SignInResponse::class.java)
                            } catch (e: Exception) {
                                onError(e) // a body that is not JSON, such as a gateway's error page
                                return
                            }
                            signInLiveData.postValue(response)
                        }
                    }
                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: ")
                        signInLiveData.postValue(null)
                    }
                    override fun onComplete() {
                        Log.d("TAG", "onComplete: ")
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
            signInLiveData.postValue(null)
        }
        return signInLiveData
    }

    /**
     * Because the Observable carries only bodies, the adapter sends non-2xx replies and body
     * conversion failures to onError. So the returned LiveData reads true only for a 2xx reply
     * whose body Gson could convert to JSONObject.
     */
    fun sendResetPasswordVerificationCode(body: ResetPasswordBody) : MutableLiveData<Boolean> {
        try {
            retrofit.sendResetPasswordCode(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<JSONObject>{
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }
                    override fun onNext(t: JSONObject) {
                        Log.d("TAG", "onNext: data -> $t")
                        // The JSON content is logged and then ignored, because any emitted body
                        // counts as success.
                        sendResetPasswordVerificationCodeLiveData.postValue(true)
                    }
                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: ")
                        // Failure is marked by false here rather than null, unlike the other
                        // methods in this repository.
                        sendResetPasswordVerificationCodeLiveData.postValue(false)
                    }
                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            sendResetPasswordVerificationCodeLiveData.postValue(false)
        }
        return sendResetPasswordVerificationCodeLiveData
    }

    fun confirmResetPassword(body: ResetPasswordConfirmBody) : MutableLiveData<ResetPasswordConfirmResponse> {
        try {
            retrofit.confirmResetPassword(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Observer<Response<ResetPasswordConfirmResponse>>{
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }
                    override fun onNext(t: Response<ResetPasswordConfirmResponse>) {
                        Log.d("TAG", "onNext: data -> $t")
                        var response : ResetPasswordConfirmResponse? = null
                        // Success posts the server body as is, like signInUser, so its fields,
                        // including any status, come straight from the server.
                        if(t.code() == 200 || t.code() == 202 ) {
                            confirmResetPasswordLiveData.postValue(t.body())
                        } else {
                            val gson = Gson()
                            response = try {
                                // Failure statuses are parsed into the same type, so observers
                                // handle both success and rejection through one value type.
                                gson.fromJson(t.errorBody()?.string(), ResetPasswordConfirmResponse::class.java)
                            } catch (e: Exception) {
                                onError(e) // a body that is not JSON, such as a gateway's error page
                                return
                            }
                            confirmResetPasswordLiveData.postValue(response)
                        }
                    }
                    override fun onError(e: Throwable) {
                        Log.d("TAG", "onError: ")
                        confirmResetPasswordLiveData.postValue(null)
                    }
                    override fun onComplete() {

                    }

                })
        } catch (e: Exception) {
            confirmResetPasswordLiveData.postValue(null)
        }
        return confirmResetPasswordLiveData
    }
}
