/*
 * Shows the user's remaining token balance and a list of billing plans, lets the user pick a plan,
 * and starts a payment by opening a URL returned by the server. Views are bound in onCreateView,
 * and the API client and host activity are set in onViewCreated; balance and plans are then
 * fetched again on every onResume. Picking a plan writes its price into amountText and saves its
 * id through Constants.updatePlanId. A text watcher on amountText enables the buy card once that
 * text is long enough. Clicking buy reads the saved plan id back, disables the card and calls the
 * pay endpoint.
 */
package com.application.edugpt.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.Billing
import com.application.edugpt.data.network.RetrofitApi
import com.application.edugpt.data.network.RetrofitClient
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.adapters.PlansRVAdapter
import com.application.edugpt.utils.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreditFragment : Fragment() {

    private lateinit var pointsText: TextView
    lateinit var amountText: TextView
    private lateinit var buy: CardView
    private lateinit var plansRV: RecyclerView
    private lateinit var retrofit: RetrofitApi
    /**
     * Set in onViewCreated; enableButton and disableButton read colors through it, so they must
     * not run before that point.
     */
    lateinit var activity: MainActivity

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_credit, container, false)

        buy = view.findViewById(R.id.buyCard)
        pointsText = view.findViewById(R.id.pointsText)
        amountText = view.findViewById(R.id.amountText)
        plansRV = view.findViewById(R.id.plansRV)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created here so it exists before onResume runs getBalance and getPlans, which both use
        // it.
        retrofit = RetrofitClient.create()

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        activity = requireActivity() as MainActivity
        amountText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                Log.d("TAG", "onTextChanged: ")
                if (p0 != null) {
                    // Needs at least two characters, so empty or one-character text keeps the card
                    // disabled; for example, a plan with no matching currency and price 5 produces
                    // " 5", whose length is 2, so the card is enabled.
                    if (p0.length > 1) {
                        enableButton()
                    } else {
                        disableButton()
                    }
                } else {
                    disableButton()
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

        buy.setOnClickListener {
            // A null id means no plan has been saved yet; the card stays clickable, so the user
            // can pick a plan and tap again.
            if (Constants.getPlanId(activity) == null) {
                Constants.showToast(requireContext(), "Please select a Plan")
                return@setOnClickListener
            }

            // Turned off before the request so that a second tap is ignored while the payment call
            // is pending.
            disableButton()

            callPayApi()


        }
    }

    override fun onResume() {
        super.onResume()
        // Both lists reload each time the fragment resumes, for example after the user returns
        // from the payment page.
        getBalance()
        getPlans()
    }

    private fun getPlans() {
        Log.d("TAG", "getPlans: ")
        try {
            // The call is asynchronous and authorized with the stored user token; Retrofit on
            // Android delivers the callbacks on the main thread, so views can be touched there.
            retrofit.billingPlans(Constants.getUserToken(requireContext()))
                .enqueue(object : Callback<List<Billing.BillingPlan>> {

                    override fun onResponse(
                        call: Call<List<Billing.BillingPlan>>,
                        response: Response<List<Billing.BillingPlan>>
                    ) {
                        Log.d("TAG", "onResponse: ${response.code()}")
                        // A failed response or a null body returns without changes and leaves any
                        // adapter already set in place.
                        if (!response.isSuccessful) {
                            return
                        }

                        if (response.body() == null) {
                            return
                        }

                        if (response.body() != null) {
                            // An empty list also leaves the previous adapter in place.
                            if (response.body()!!.isNotEmpty()) {
                                val planList = response.body()
                                if (planList != null) {
                                    // The lambda given to PlansRVAdapter receives one plan and
                                    // copies its price and id into this screen.
                                    plansRV.adapter =
                                        PlansRVAdapter(planList, activity) {

                                        val currency = it.currency

                                        // type stays empty for any currency other than INR and
                                        // USD, and also when currency is null, so the amount text
                                        // then begins with a space.
                                        var type = ""

                                        if (currency != null) {
                                                if(it.currency == "INR"){
                                                    type = Constants.INR
                                                }
                                                if(it.currency == "USD"){
                                                    type = Constants.USD
                                                }
                                            }

                                        // If price is null, amountText keeps its old text, but the
                                        // plan id below can still be replaced.
                                        if(it.price != null)
                                        amountText.setText("$type ${it.price}")

                                        if(it.id != null)
                                            // The id is stored as a string, and callPayApi
                                            // converts it back with toInt.
                                            Constants.updatePlanId(activity, it.id.toString())

                                    }
                                }
                            }
                        }
                    }

                    // A network failure is only logged, and the plan list stays as it was.
                    override fun onFailure(call: Call<List<Billing.BillingPlan>>, t: Throwable) {
                        Log.d("TAG", "onFailure: ${t.message}")
                        t.printStackTrace()
                    }

                })
        } catch (e: java.lang.Exception) {
            Log.d("TAG", "getBalance: ${e.message}")
        }
    }

    /**
     * A disabled card ignores taps and shows the color9 background; enableButton reverses both.
     */
    private fun disableButton() {
        buy.isClickable = false
        buy.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.color9))
    }

    private fun enableButton() {
        buy.isClickable = true
        buy.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.color10))
    }

    private fun callPayApi() {
        try {

            // The intent is built up front, but its data is only set after the returned URL passes
            // every check.
            val payURL = Intent(Intent.ACTION_VIEW)

            val planId = Constants.getPlanId(activity)

            if (planId == null) {
                enableButton()
                Constants.showToast(requireContext(), "Something went wrong")
                return
            }

            // toInt throws NumberFormatException for a non-numeric saved id; the catch below then
            // re-enables the card and shows a toast.
            retrofit.billingPay(Constants.getUserToken(activity), planId.toInt())
                .enqueue(object : Callback<Billing.BillingPayResponse> {
                    override fun onResponse(
                        call: Call<Billing.BillingPayResponse>,
                        response: Response<Billing.BillingPayResponse>
                    ) {
                        if (!response.isSuccessful) {
                            Constants.showToast(requireContext(), "Something went wrong")
                            return
                        }
                        if (response.body() == null) {
                            Constants.showToast(requireContext(), "Something went wrong")
                            return
                        }

                        // A missing url field in the body is treated like a failed response.
                        if (response.body()?.url == null) {
                            Constants.showToast(requireContext(), "Something went wrong")
                            return
                        }

                        // URLUtil.isValidUrl is the last check before the URL is parsed and
                        // opened.
                        if (URLUtil.isValidUrl(response.body()?.url) == false) {
                            Constants.showToast(requireContext(), "Something went wrong")
                            return
                        }

                        // ACTION_VIEW with this Uri lets the system choose which app opens the
                        // payment page.
                        payURL.data = Uri.parse(response.body()?.url)

                        startActivity(payURL)

                        // The card becomes tappable again once the payment page has been launched.
                        enableButton()
                    }

                    // Any transport failure restores the card so that the user can retry.
                    override fun onFailure(
                        call: Call<Billing.BillingPayResponse>,
                        t: Throwable
                    ) {
                        enableButton()
                        Log.d("TAG", "onFailure: ${t.message}")
                        t.printStackTrace()
                        Constants.showToast(requireContext(), "Something went wrong")
                    }
                })
        } catch (e: java.lang.Exception) {
            enableButton()
            Log.d("TAG", "callPayApi: ${e.message}")
            Constants.showToast(activity, "Something went wrong")
        }
    }

    private fun getBalance() {
        try {
            retrofit.billingBalance(Constants.getUserToken(activity))
                .enqueue(object : Callback<Billing.BillingBalance> {
                    override fun onResponse(
                        call: Call<Billing.BillingBalance>,
                        response: Response<Billing.BillingBalance>
                    ) {
                        // Only a 500 response whose body carries an error field shows that
                        // message; every other failing code returns silently, and pointsText keeps
                        // its old value.
                        if (!response.isSuccessful) {
                            if (response.code() == 500) {
                                if (response.body() != null) {
                                    if (response.body()?.error != null) {
                                        Constants.showToast(
                                            requireContext(),
                                            response.body()?.error.toString()
                                        )
                                    }
                                }
                            }


                            return
                        }

                        if (response.body() == null) {
                            return
                        }

                        // A body without remainingTokens is ignored in the same way as a missing
                        // body.
                        if (response.body()?.remainingTokens == null) {
                            return
                        }

                        pointsText.text =
                            response.body()?.remainingTokens.toString()

                    }

                    // A network failure is logged and reported with a generic toast; the balance
                    // shown does not change.
                    override fun onFailure(call: Call<Billing.BillingBalance>, t: Throwable) {
                        Log.d("TAG", "onFailure: ${t.message}")
                        t.printStackTrace()
                        Constants.showToast(activity, "Something went wrong")
                    }

                })
        } catch (e: java.lang.Exception) {
            // Catches exceptions thrown while building or enqueueing the request, not errors
            // raised later in the callbacks.
            Log.d("TAG", "getBalance: ${e.message}")
            Constants.showToast(activity, "Something went wrong")
        }
    }
}
