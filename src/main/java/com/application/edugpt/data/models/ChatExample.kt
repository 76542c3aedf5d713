/*
 * A query and response record whose fields are all required and non-null.
 */
package com.application.edugpt.data.models

data class ChatExample(
    val id: Int,
    val query: String,
    val response: String,
    val userId: String,
    val createdTime: String,
    val likeDislike: Int,
    val example: Boolean
)
