/*
 * One chat entry; id is nullable and defaults to -1 when omitted.
 */
package com.application.edugpt.data.models

data class Chat(
    val message: String,
    val chatgpt: Boolean,
    val timestamp: String,
    val id: Int? = -1
)
