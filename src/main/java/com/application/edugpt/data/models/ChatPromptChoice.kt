/*
 * All fields default to null except index, which defaults to zero.
 */
package com.application.edugpt.data.models

data class ChatPromptChoice(
    var text: String? = null,
    var index: Int? = 0,
    var logprobs: String? = null,
    var finish_reason: String? = null,
)
