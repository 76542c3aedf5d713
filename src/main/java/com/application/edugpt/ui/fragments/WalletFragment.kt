/*
 * Hosts a tabbed wallet screen. onCreateView finds the layout's pager and tab strip, then
 * onViewCreated gives the pager an adapter and links the tabs to it, so that order of calls is
 * required.
 */
package com.application.edugpt.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.application.edugpt.R
import com.application.edugpt.ui.MainActivity
import com.application.edugpt.ui.adapters.ViewPagerAdapter
import com.google.android.material.tabs.TabLayout

class WalletFragment : Fragment() {
    private lateinit var activity: MainActivity
    private lateinit var viewPager: ViewPager
    private lateinit var tabs: TabLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)
        viewPager = view.findViewById(R.id.viewPager)
        tabs = view.findViewById(R.id.tabs)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity = requireActivity() as MainActivity
        setUpViewPager()
    }
    /**
     * The adapter gets childFragmentManager so its pages are child fragments that follow this
     * fragment's lifecycle. The adapter is set before setupWithViewPager because the tabs are
     * built from the adapter's pages.
     */
    private fun setUpViewPager(){
        viewPager.adapter = ViewPagerAdapter(childFragmentManager)
        tabs.setupWithViewPager(viewPager)
    }


}
