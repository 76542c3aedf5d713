/*
 * Shows Billing.BillingPlan entries as plan_card rows, each with a check or an uncheck icon, and
 * keeps one selected position. A tap stores that row's position, rebinds every row so only that
 * card shows the check, then passes the plan to onClick.
 */
package com.application.edugpt.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.edugpt.R
import com.application.edugpt.data.models.Billing

/**
 * The billing plans; the tapped plan is marked as selected and handed to onClick.
 */
class PlansRVAdapter(
    private val plans: List<Billing.BillingPlan>,
    private val context: Context,
    private val onClick: (Billing.BillingPlan) -> Unit
) : RecyclerView.Adapter<PlansRVAdapter.ViewHolder>() {

    /**
     * Starts as NO_POSITION (-1), which matches no row, so every card shows the uncheck icon until
     * the first tap. The selection is kept as an index, not as a plan.
     */
    private var selected = RecyclerView.NO_POSITION

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tokens: TextView = view.findViewById(R.id.tokensText)
        val amount: TextView = view.findViewById(R.id.amountText)
        val check: ImageView = view.findViewById(R.id.check)
        val uncheck: ImageView = view.findViewById(R.id.uncheck)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.plan_card, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plan = plans[position]
        // A plan with null tokens shows "0 tokens"; a null price leaves only the currency and a
        // space.
        holder.tokens.text = "${plan.tokens ?: 0} tokens"
        holder.amount.text = "${plan.currency.orEmpty()} ${plan.price ?: ""}"
        // The two icons are always set opposite to each other, so each bind fully resets the
        // selection state of a recycled card.
        holder.check.visibility = if (position == selected) View.VISIBLE else View.GONE
        holder.uncheck.visibility = if (position == selected) View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // position is the one captured at bind time. notifyDataSetChanged rebinds every row,
            // which also clears the check from the card selected before.
            selected = position
            notifyDataSetChanged()
            onClick(plan)
        }
    }

    override fun getItemCount(): Int = plans.size
}
