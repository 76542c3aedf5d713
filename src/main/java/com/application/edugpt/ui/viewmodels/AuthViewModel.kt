/*
 * Runs sign-in, sign-up, verification-code and password-reset requests through AuthRepository and
 * hands their results to the screen. Each request method replaces the matching MutableLiveData
 * field with the one the repository returns and attaches a forever observer to it. That observer
 * copies each result into the matching single-delivery event the screen watches. onCleared
 * detaches each observer from whichever LiveData the field holds at that point.
 */
package com.application.edugpt.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.application.edugpt.data.models.Auth
import com.application.edugpt.repository.AuthRepository
import com.application.edugpt.utils.SingleLiveEvent

class AuthViewModel(private val authRepository: AuthRepository) : ViewModel() {


    /**
     * All five fields start as empty MutableLiveData from init, so onCleared can call
     * removeObserver on them even if a request method never ran.
     */
    var signInData: MutableLiveData<Auth.SignInResponse>
    var signUpData: MutableLiveData<Auth.SignUpResponse>
    var signUpConfirmData: MutableLiveData<Auth.SignUpConfirmResponse>
    var sendResetPasswordVerificationData: MutableLiveData<Boolean>
    var confirmResetPasswordData: MutableLiveData<Auth.ResetPasswordConfirmResponse>

    // Each result is handed to the screen once, so a re-created screen doesn't act on it again.
    var signInLiveData = SingleLiveEvent<Auth.SignInResponse>()
    var sendVerificationLiveData = SingleLiveEvent<Auth.SignUpResponse>()
    var signupLiveData = SingleLiveEvent<Auth.SignUpConfirmResponse>()
    var sendResetPasswordVerificationLiveData = SingleLiveEvent<Boolean>()
    var confirmResetPasswordLiveData = SingleLiveEvent<Auth.ResetPasswordConfirmResponse>()

    init {
        signInData = MutableLiveData()
        signUpData = MutableLiveData()
        signUpConfirmData = MutableLiveData()
        sendResetPasswordVerificationData = MutableLiveData()
        confirmResetPasswordData = MutableLiveData()

    }


    /**
     * Copies each sign-in result into signInLiveData, and a null result goes through as null so
     * the screen sees that case as well.
     */
    private val signInResponseObserver = Observer<Auth.SignInResponse?> { response ->
        if (response != null) signInLiveData.value = response
        else signInLiveData.value = null
    }

    private val signUpResponseObserver = Observer<Auth.SignUpResponse?> { response ->
        if (response != null) sendVerificationLiveData.value = response
        else sendVerificationLiveData.value = null
    }

    private val signUpConfirmResponseObserver = Observer<Auth.SignUpConfirmResponse?> { response ->
        if (response != null) signupLiveData.value = response
        else signupLiveData.value = null
    }
    /**
     * Unlike the other observers, this one passes a null result on as false rather than null.
     */
    private val sendResetPasswordVerificationResponseObserver = Observer<Boolean> { response ->
        if (response != null) sendResetPasswordVerificationLiveData.value = response
        else sendResetPasswordVerificationLiveData.value = false
    }
    private val confirmResetPasswordResponseObserver = Observer<Auth.ResetPasswordConfirmResponse?> { response ->
        if (response != null) confirmResetPasswordLiveData.value = response
        else confirmResetPasswordLiveData.value = null
    }


    /**
     * observeForever is used because a ViewModel has no lifecycle owner of its own, and the
     * observer stays attached until onCleared removes it.
     */
    fun signInUser(body: Auth.SignInBody) {
        signInData = authRepository.signInUser(body)
        signInData.observeForever(signInResponseObserver)
    }


    fun sendVerificationCode(body: Auth.SignUpBody) {
        signUpData = authRepository.sendVerificationCode(body)
        signUpData.observeForever(signUpResponseObserver)
    }

    fun signupUser(body: Auth.SignUpConfirmBody) {
        signUpConfirmData = authRepository.signupUser(body)
        signUpConfirmData.observeForever(signUpConfirmResponseObserver)
    }
    fun sendResetPasswordVerificationCode(body: Auth.ResetPasswordBody){
        sendResetPasswordVerificationData = authRepository.sendResetPasswordVerificationCode(body)
        sendResetPasswordVerificationData.observeForever(sendResetPasswordVerificationResponseObserver)
    }
    fun confirmResetPassword(body: Auth.ResetPasswordConfirmBody){
        confirmResetPasswordData = authRepository.confirmResetPassword(body)
        confirmResetPasswordData.observeForever(confirmResetPasswordResponseObserver)
    }


    /**
     * Forever observers are not removed by any lifecycle, so they are detached here. Each
     * removeObserver acts on the LiveData the field holds now, which is the one from the latest
     * request of that kind or the empty one from init.
     */
    override fun onCleared() {
        super.onCleared()
        signInData.removeObserver(signInResponseObserver)
        signUpData.removeObserver(signUpResponseObserver)
        signUpConfirmData.removeObserver(signUpConfirmResponseObserver)
        sendResetPasswordVerificationData.removeObserver(sendResetPasswordVerificationResponseObserver)
        confirmResetPasswordData.removeObserver(confirmResetPasswordResponseObserver)
    }

}
