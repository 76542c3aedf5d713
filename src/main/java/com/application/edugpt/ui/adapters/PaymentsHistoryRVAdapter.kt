/*
 * Binds Billing.BillingHistoryItem records into payment_history_item rows and handles no clicks.
 * Every field read from a record is treated as possibly null, and each null is shown as empty text
 * instead of the word "null".
 */
package com.application.edugpt.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.Billing
import com.application.edugpt.utils.Constants

/**
 * The user's payment records: description, price and date.
 */
class PaymentsHistoryRVAdapter(
    private val items: List<Billing.BillingHistoryItem>,
    private val context: Context
) : RecyclerView.Adapter<PaymentsHistoryRVAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val description: TextView = view.findViewById(R.id.descriptionText)
        val amount: TextView = view.findViewById(R.id.amountText)
        val date: TextView = view.findViewById(R.id.dateText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.payment_history_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.description.text = item.description.orEmpty()
        // Currency and price are joined by a space. With currency "INR" and price 499 the row
        // reads "INR 499"; with both null it is a single space.
        holder.amount.text = "${item.currency.orEmpty()} ${item.price ?: ""}"
        // Constants.getDate is called only when createdDate is present; a missing date leaves the
        // text empty.
        holder.date.text = item.createdDate?.let { Constants.getDate(it) }.orEmpty()
    }

    override fun getItemCount(): Int = items.size
}
