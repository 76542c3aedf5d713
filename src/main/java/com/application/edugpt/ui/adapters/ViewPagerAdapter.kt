/*
 * Supplies a two-page pager. Position 0 gets a new CreditFragment titled "Credit", and any other
 * position gets a CreditHistoryFragment titled "History". With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the other is held at
 * started.
 */
package com.application.edugpt.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.application.edugpt.ui.fragments.CreditFragment
import com.application.edugpt.ui.fragments.CreditHistoryFragment

/**
 * The wallet's two pages: the credit page and the payment history.
 */
class ViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * getItem and getPageTitle only test for position 0, so this count of 2 is what limits the
     * pager to the two pages.
     */
    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) CreditFragment() else CreditHistoryFragment()

    override fun getPageTitle(position: Int): CharSequence =
        if (position == 0) "Credit" else "History"
}
