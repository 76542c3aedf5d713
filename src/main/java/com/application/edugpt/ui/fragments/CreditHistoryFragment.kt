/*
 * Loads the user's payment history and shows it in a RecyclerView through
 * PaymentsHistoryRVAdapter. onCreateView binds the list view. onViewCreated then creates the API
 * client and the MainActivity reference before calling getPaymentsHistory, which needs both. The
 * history is requested once each time the view is created, not on every resume, and every error
 * path ends in the same generic toast.
 */
package com.application.edugpt.ui.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.Billing
import com.application.edugpt.data.network.RetrofitApi
import com.application.edugpt.data.network.RetrofitClient
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.adapters.PaymentsHistoryRVAdapter
import com.application.edugpt.utils.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreditHistoryFragment : Fragment() {

    private lateinit var paymentsRV: RecyclerView
    /**
     * Assigned only when a non-empty history list arrives, so it stays uninitialized otherwise.
     */
    private lateinit var paymentsHistoryRVAdapter: PaymentsHistoryRVAdapter
    private lateinit var retrofit: RetrofitApi
    private lateinit var activity: MainActivity

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_credit_history, container, false)

        paymentsRV = view.findViewById(R.id.paymentsRV)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        retrofit = RetrofitClient.create()

        // The cast throws ClassCastException if the host activity is not MainActivity.
        activity = requireActivity() as MainActivity

        // Runs after retrofit and activity are set, because the request and its toasts depend on
        // them.
        getPaymentsHistory()
    }

    private fun getPaymentsHistory() {
        try {

            // The request is asynchronous and authorized with the stored user token; its callbacks
            // arrive on the main thread, so the list can be updated directly.
            retrofit.billingHistory(Constants.getUserToken(activity))
                .enqueue(object : Callback<List<Billing.BillingHistoryItem>> {
                    override fun onResponse(
                        call: Call<List<Billing.BillingHistoryItem>>,
                        response: Response<List<Billing.BillingHistoryItem>>
                    ) {
                        // A failing HTTP status and a missing body both show the same toast and
                        // leave the list unchanged.
                        if (!response.isSuccessful) {

                            Constants.showToast(
                                activity,
                                "Something went wrong"
                            )
                            return
                        }

                        if (response.body() == null) {
                            Constants.showToast(
                                activity,
                                "Something went wrong"
                            )
                            return
                        }

                        Log.d("TAG", "onResponse: ${response.body()}")

                        if (response.body() != null) {
                            // An empty history sets no adapter, so the list shows nothing and no
                            // message appears.
                            if (response.body()!!.isNotEmpty()) {
                                // The adapter receives the response list as it is, with no sorting
                                // or filtering applied here.
                                paymentsHistoryRVAdapter = PaymentsHistoryRVAdapter(
                                    response.body()!!,
                                    activity
                                )
                                paymentsRV.adapter = paymentsHistoryRVAdapter
                            }
                        }
                    }

                    // Transport failures, such as no network, are logged and reported with the
                    // generic toast.
                    override fun onFailure(call: Call<List<Billing.BillingHistoryItem>>, t: Throwable) {
                        Log.d("TAG", "onFailure: ${t.message}")
                        t.printStackTrace()
                        Constants.showToast(
                            activity,
                            "Something went wrong"
                        )
                    }

                })
        } catch (e: Exception) {
            // Covers exceptions thrown while building or enqueueing the request; errors raised
            // inside the callbacks are not caught here.
            Log.d("TAG", "getPaymentsHistory: ${e.message}")
            Constants.showToast(
                activity,
                "Something went wrong"
            )
        }
    }

}
