/*
 * Supplies the navigation action from the wallet screen to the home screen, and the private
 * constructor leaves the companion factory as the only way in.
 */
package com.application.edugpt.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.application.edugpt.R

class WalletFragmentDirections private constructor() {
    companion object {
        fun actionWalletFragmentToHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_walletFragment_to_homeFragment)
    }
}
