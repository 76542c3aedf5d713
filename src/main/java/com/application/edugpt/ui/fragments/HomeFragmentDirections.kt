/*
 * Factory functions for the three navigation actions out of the home screen. Each one wraps an
 * action id in ActionOnlyNavDirections, which carries no arguments, and the private constructor
 * leaves only the companion functions usable.
 */
package com.application.edugpt.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.application.edugpt.R

public class HomeFragmentDirections private constructor() {
  public companion object {
    public fun actionHomeFragmentToChatFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_chatFragment)

    public fun actionHomeFragmentToChatHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_chatHistoryFragment)

    public fun actionHomeFragmentToWalletFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_homeFragment_to_walletFragment)
  }
}
