/*
 * Groups nested data classes for billing: token balance, payment response, plans and history
 * entries; every property is nullable with a null default, so any field may be absent.
 */
package com.application.edugpt.data.models

class Billing {

    /**
     * Holds token counts next to status, error and path fields, any of which may be null.
     */
    data class BillingBalance(
        val paidTokens: Int? = null,
        val usedTokens: Int? = null,
        val remainingTokens: Int? = null,
        val timestamp: String? = null,
        val status : Int? = null,
        val error : String? = null,
        val path : String? = null
    )

    data class BillingPayResponse(
        val url: String? = null,
        val notes: String? = null
    )


    data class BillingPlan(
        val id: Int? = null,
        val currency : String? = null,
        val price : Int? = null,
        val tokens : Int? = null,
    )

    data class BillingHistoryItem(
        val id: Int? = null,
        val description: String? = null,
        val currency : String? = null,
        val price : Int? = null,
        val tokens : Int? = null,
        val paymentStatus : String? = null,
        val createdDate : String? = null,
        val lastModifiedDate : String? = null
    )
}
