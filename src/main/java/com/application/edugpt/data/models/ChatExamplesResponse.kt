/*
 * Wraps a list of ChatExample; the list is null unless supplied.
 */
package com.application.edugpt.data.models

data class ChatExamplesResponse(val examples: List<ChatExample>? = null)
