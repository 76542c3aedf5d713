/*
 * Holds the request bodies and response shapes for sign-in, sign-up, sign-up confirmation,
 * password reset and token refresh, nested as data classes inside an otherwise empty Auth class.
 * Request bodies use non-null vals. Response classes use nullable vars that all have defaults, so
 * each can be built with no arguments.
 */
package com.application.edugpt.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

class Auth {

    data class SignInBody(
        val email: String,
        val password: String
    )

    /**
     * expiresIn defaults to 0 and status to false, so a response built with no arguments reads as
     * unsuccessful.
     */
    data class SignInResponse(
        var accessToken: String? = null,

        var idToken: String? = null,

        var refreshToken: String? = null,

        var tokenType: String? = null,

        var expiresIn: Int? = 0,

        var message: String? = null,

        var status: Boolean? = false
    )

    data class SignUpResponse(
        var message: String? = null,

        var status: Boolean? = false
    )

    data class SignUpConfirmResponse(
        var accessToken: String? = null,

        var idToken: String? = null,

        var refreshToken: String? = null,

        var tokenType: String? = null,

        var expiresIn: Int? = 0,

        var message: String? = null,

        var status: Boolean? = false
    )

    /**
     * Unlike the other token responses, expiresIn defaults to null here and there is no tokenType
     * field.
     */
    data class ResetPasswordConfirmResponse(
        var accessToken: String? = null,

        var idToken: String? = null,

        var refreshToken: String? = null,

        var expiresIn: Int? = null,

        var message: String? = null,

        var status: Boolean? = false
    )

    data class ResetPasswordBody(
            val email: String
    )
    data class ResetPasswordConfirmBody(
        val email: String,
        val password: String,
        val confirmationCode: String
    )
    data class RefreshTokenBody(
        val refreshToken: String,
        val accessToken: String
    )

    data class SignUpConfirmBody(
        val email: String,
        val password: String,
        val confirmationCode: String,
        val country: String
    )

    @Parcelize
    data class SignUpBody(
        val email: String,
        val password: String,
        val country: String
    ): Parcelable
}
