/*
 * Supplies the navigation actions leaving the chat screen, one to chat history and one to home,
 * each an argument-free NavDirections wrapping an action ID.
 */
package com.application.edugpt.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.application.edugpt.R

class ChatFragmentDirections private constructor() {
  companion object {
    fun actionChatFragmentToChatHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_chatFragment_to_chatHistoryFragment)

    fun actionChatFragmentToHomeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_chatFragment_to_homeFragment)
  }
}
