package com.pelvivio.link.ui.facility.tabs

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Both pages are built once, so refreshFragment reaches the same instances createFragment handed
 * out. A recreated host gets the pages the pager restored instead, which it adds to the host's
 * child fragments under the tag "f" and the item id.
 */
class FacilitiesPageAdapter(private val fragment: Fragment): FragmentStateAdapter(fragment) {
    private val refreshableFragments : List<IRefreshableFragment> by lazy {
        listOf(EquipmentListFragment(), FacilityListFragment())
    }

    override fun getItemCount(): Int {
        return refreshableFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return refreshableFragments[position] as Fragment
    }

    /**
     * Position must be 0 (equipment) or 1 (facilities); anything else throws
     * IndexOutOfBoundsException.
     */
    fun refreshFragment(position:Int, complete:()->Unit) {
        (fragment.childFragmentManager.findFragmentByTag("f$position") as? IRefreshableFragment
            ?: refreshableFragments[position]).doRefresh(complete)
    }
}
