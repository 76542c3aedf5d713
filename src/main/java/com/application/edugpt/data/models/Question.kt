/*
 * Immutable question with a required title and subtitle.
 */
package com.application.edugpt.data.models

data class Question (
    val title: String,
    val subTitle: String)
