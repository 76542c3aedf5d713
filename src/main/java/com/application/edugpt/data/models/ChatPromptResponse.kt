/*
 * Carries a nullable choice list alongside message and error fields; id defaults to zero.
 */
package com.application.edugpt.data.models

data class ChatPromptResponse(
    val choices: List<ChatPromptChoice>? = null,
    val id: Int? = 0,
    val message: String? = null,
    val errorCode: String? = null,
    val error: String? = null
)
