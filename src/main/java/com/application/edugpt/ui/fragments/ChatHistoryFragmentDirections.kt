/*
 * Supplies the navigation actions leaving the chat history screen, back to chat or to home, each
 * an argument-free NavDirections wrapping an action ID.
 */
package com.application.edugpt.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.application.edugpt.R

class ChatHistoryFragmentDirections private constructor() {
  companion object {
    fun actionChatHistoryFragmentToChatFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_chatHistoryFragment_to_chatFragment)

    fun actionChatHistoryFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_chatHistoryFragment_to_homeFragment)
  }
}
