/*
 * Supplies the navigation action from the settings screen to the home screen, and the private
 * constructor leaves the companion factory as the only way in.
 */
package com.application.edugpt.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.application.edugpt.R

class SettingFragmentDirections private constructor() {
    companion object {
        fun actionSettingFragmentToHomeFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_settingFragment_to_homeFragment)
    }
}
