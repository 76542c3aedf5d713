/*
 * Describes the app's HTTP endpoints as a Retrofit interface, which RetrofitClient turns into a
 * working implementation. Auth calls sit under /api/users and the billing, completion, example and
 * history calls under /v1. Every route starts with a slash, so Retrofit resolves it from the host
 * root of the base URL. Methods returning Observable run once subscribed, while those returning
 * Call do nothing until the caller executes or enqueues them. Calls made after sign-in take the
 * Authorization header value as a plain string argument, so callers pass the full header text
 * themselves.
 */
package com.application.edugpt.data.network

import com.application.edugpt.data.models.Auth
import com.application.edugpt.data.models.Billing
import com.application.edugpt.data.models.ChatExample
import com.application.edugpt.data.models.ChatHistoryResponse
import com.application.edugpt.data.models.ChatPromptBody
import com.application.edugpt.data.models.ChatPromptResponse

import io.reactivex.Observable

import kotlin.Unit

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitApi {

//    AUTH
    @POST("/api/users/sign-up")
    fun sendVerificationCode(
        @Body body : Auth.SignUpBody
    ) : Observable<Response<Auth.SignUpResponse>>

    @POST("/api/users/sign-in")
    fun signInUser(
        @Body body : Auth.SignInBody
    ) : Observable<Response<Auth.SignInResponse>>

    /**
     * Without a Response wrapper, the RxJava adapter delivers only the bodies of 2xx replies, and
     * any other status arrives as an HttpException in onError.
     */
    @POST("/api/users/sign-in/resetPassword")
    fun sendResetPasswordCode(
        @Body body : Auth.ResetPasswordBody
    ) : Observable<JSONObject>

    @POST("/api/users/sign-in/resetPassword/confirm")
    fun confirmResetPassword(
        @Body body : Auth.ResetPasswordConfirmBody
    ) : Observable<Response<Auth.ResetPasswordConfirmResponse>>


    @POST("/api/users/sign-up/confirm")
    fun signupUser(
        @Body body : Auth.SignUpConfirmBody
    ) : Observable<Response<Auth.SignUpConfirmResponse>>

    /**
     * Void means the body is discarded, so the caller learns the outcome only from the status
     * code.
     */
    @GET("/api/users/verifyAuth")
    fun verifyToken(
        @Header("Authorization") token: String
    ) : Call<Void>

    @GET("/api/users/logout")
    fun signout(
        @Header("Authorization") token: String
    ) : Call<Unit>

    /**
     * Returns the same token bundle type as sign-up confirmation, and takes no Authorization
     * header, only the refresh token in the body.
     */
    @POST("/api/users/sign-in/refreshToken")
    fun refreshToken(
        @Body refreshTokenBody: Auth.RefreshTokenBody
    ) : Call<Auth.SignUpConfirmResponse>


//  BILLING
    @GET("/v1/billing")
    fun billingHistory(
        @Header("Authorization") token: String
    ) : Call<List<Billing.BillingHistoryItem>>

    @GET("/v1/billing/balance")
    fun billingBalance(
        @Header("Authorization") token: String
    ) : Call<Billing.BillingBalance>

    @GET("/v1/billing/plans")
    fun billingPlans(
        @Header("Authorization") token: String
    ) : Call<List<Billing.BillingPlan>>

    @GET("/v1/billing/pay")
    fun billingPay(
        @Header("Authorization") token: String,
        @Query("plandID") planID : Int
    ) : Call<Billing.BillingPayResponse>

//    DATA
    @POST("/v1/completion")
    fun sendPrompt(
        @Header("Authorization") token: String,
        @Body chatPromptBody: ChatPromptBody
    ) : Observable<Response<ChatPromptResponse>>

    @GET("/v1/examples/{code}")
    fun fetchExamples(
        @Header("Authorization") token: String,
        @Path("code") code: String
    ) : Call<List<ChatExample>>

    @GET("/v1/history")
    fun getChatsHistory(
        @Header("Authorization") token: String
    ) : Observable<List<ChatHistoryResponse>>

    @GET("/v1/completion/{id}/like")
    fun likePrompt(
        @Header("Authorization") token: String,
        @Path("id") id : Int
    ) : Observable<Response<Void>>

    @GET("/v1/completion/{id}/dislike")
    fun dislikePrompt(
        @Header("Authorization") token: String,
        @Path("id") id : Int
    ) : Observable<Response<Void>>

    /**
     * Hits the same /v1/history route as getChatsHistory but adds the pageSize and sortBy queries.
     * The page size is a string, so a caller asks for ten items by passing "10".
     */
    @GET("/v1/history")
    fun getTenLatestChatsHistory(
        @Header("Authorization") token: String,
        @Query("pageSize") pageSize: String,
        @Query("sortBy") sortBy: String
    ) : Observable<List<ChatHistoryResponse>>
}
