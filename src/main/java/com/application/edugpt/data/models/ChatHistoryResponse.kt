/*
 * Every field is nullable and defaults to null, so an instance can be built with no arguments.
 */
package com.application.edugpt.data.models

data class ChatHistoryResponse(
        var query: String? = null,
        var response: String? = null,
        var userId: String? = null,
        var createdTime: String? = null,
    )
