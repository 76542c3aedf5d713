/*
 * Shows a full-screen splash and, after two seconds, decides where the app goes from the stored
 * session. onCreate reads the saved access token: with none it opens login, otherwise verifyToken
 * asks the server. A 401 leads to callRefreshTokenApi when a refresh token is stored. Success
 * opens MainActivity, and other outcomes go through goToLogin, which clears the stored access
 * token. The network callbacks call finish after navigating.
 */
package com.application.edugpt.ui

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.application.edugpt.R
import com.application.edugpt.data.models.Auth
import com.application.edugpt.data.network.RetrofitApi
import com.application.edugpt.data.network.RetrofitClient
import com.application.edugpt.ui.auth.LoginActivity
import com.application.edugpt.utils.SharedPrefHandler
import retrofit2.Call
import retrofit2.Callback

class SplashActivity : AppCompatActivity() {

    /**
     * Created in onCreate, so verifyToken and callRefreshTokenApi must only run after that.
     */
    private lateinit var retrofit: RetrofitApi


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_splash)
        retrofit = RetrofitClient.create()

        val layout: RelativeLayout = findViewById(R.id.parentLayout)

        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TR_BL, intArrayOf(
                ContextCompat.getColor(this@SplashActivity, R.color.color1),
                ContextCompat.getColor(this@SplashActivity, R.color.color2),
                ContextCompat.getColor(this@SplashActivity, R.color.color3),
                ContextCompat.getColor(this@SplashActivity, R.color.color4),
                ContextCompat.getColor(this@SplashActivity, R.color.color5),
            )
        )



        val sharedPref = SharedPrefHandler.getInstance(
            this@SplashActivity,
            SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
        )
        // Null when no token is saved, the only case that skips the server check.
        val accessToken = sharedPref?.getValue("access_token")
        Log.d("TAG", "onCreate: has token ${accessToken != null}")

        val mainLooper = Looper.getMainLooper()
        // The lambda runs on the main thread after 2000 ms, so the splash stays visible at least
        // that long.
        Handler(mainLooper).postDelayed({
            if (accessToken == null) {
                startActivity(
                    Intent(
                        this@SplashActivity,
                        LoginActivity::class.java
                    )
                )
                finish()
            } else {
                verifyToken(accessToken)
            }
        }, 2000)
    }


    /**
     * Sends the token with a "Bearer " prefix and queues the call asynchronously; Retrofit
     * delivers the callbacks on the main thread.
     */
    private fun verifyToken(token: String) {
        try {
            retrofit.verifyToken("Bearer $token")
                .enqueue(object : Callback<Void> {
                    override fun onResponse(
                        call: Call<Void>,
                        response: retrofit2.Response<Void>
                    ) {
                        Log.d("TAG", "verifyToken onResponse: ${response.code()}")
                        // Only 202 counts as valid; a 200, for example, falls into else and opens
                        // login.
                        when (response.code()) {
                            401 -> {
                                val sharedPrefHandler = SharedPrefHandler.getInstance(
                                    this@SplashActivity,
                                    SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
                                )
                                // The refresh runs only when a refresh token is stored; the elvis
                                // branch covers both a missing preference handler and a missing
                                // token.
                                sharedPrefHandler?.getValue("refresh_token")
                                    ?.let { callRefreshTokenApi(it, token) } ?: run {
                                    goToLogin()
                                }
                            }
                            202 -> {
                                goToHome()
                            }
                            else -> {
                                goToLogin()
                            }
                        }
                        // Runs in every branch, including right after the refresh request is
                        // queued, so the activity finishes before that request answers.
                        finish()
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        t.printStackTrace()
                        goToLogin()
                        finish()
                        Log.e("TAG", "onFailure: ", t)
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
            goToLogin()
            finish()
            // After opening login, the exception is rethrown, so it still propagates out of the
            // delayed lambda.
            throw e
        }
    }

    /**
     * A null token goes straight to login without calling the server.
     */
    private fun callRefreshTokenApi(refreshToken: String, token: String?) {
        try {
            if (token == null) {
                goToLogin()
                finish()
                return
            }

            // The body carries the refresh token together with the old access token in "Bearer"
            // form.
            retrofit.refreshToken(Auth.RefreshTokenBody(refreshToken, "Bearer $token"))
                .enqueue(object : Callback<Auth.SignUpConfirmResponse> {
                    override fun onResponse(
                        call: Call<Auth.SignUpConfirmResponse>,
                        response: retrofit2.Response<Auth.SignUpConfirmResponse>
                    ) {
                        Log.d("TAG", "callRefreshTokenApi: ${response.code()}")
                        when (response.code()) {
                            401 -> {
                                goToLogin()
                            }
                            202 -> {
                                // The new access token replaces the expired one.
                                SharedPrefHandler.getInstance(
                                    this@SplashActivity,
                                    SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
                                )?.add("access_token", response.body()?.accessToken)
                                goToHome()
                            }
                            else -> {
                                goToLogin()
                            }
                        }
                        finish()
                    }

                    override fun onFailure(call: Call<Auth.SignUpConfirmResponse>, t: Throwable) {
                        t.printStackTrace()
                        goToLogin()
                        finish()
                    }

                })
        } catch (e: Exception) {
            // Exceptions here are only printed; no navigation or finish happens on this path.
            e.printStackTrace()
        }
    }

    /**
     * Writes null under access_token before opening login; it does not finish the activity, so
     * callers do that.
     */
    private fun goToLogin() {
        val sharedPrefHandler = SharedPrefHandler.getInstance(
            this@SplashActivity,
            SharedPrefHandler.PrefFiles.USER_DETAILS_PREF
        )
        sharedPrefHandler?.add("access_token", null)
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * Only starts MainActivity; finishing is left to the caller.
     */
    private fun goToHome() {
        startActivity(Intent(this, MainActivity::class.java))
    }
}
