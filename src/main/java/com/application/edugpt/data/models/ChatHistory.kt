/*
 * Holds one chat history entry's title, description, user profile and timestamp as mutable
 * strings.
 */
package com.application.edugpt.data.models

data class ChatHistory
    (
    var title: String,
    var description:String,
    var userProfile: String,
    var timestamp: String
    )
