/*
 * Immutable pairing of prompt text with its prompt type, both required.
 */
package com.application.edugpt.data.models

data class ChatPromptBody(
    val prompt: String,
    val promptType: String
)
