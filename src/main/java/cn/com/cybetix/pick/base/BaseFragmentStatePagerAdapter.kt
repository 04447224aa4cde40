/*
 * A FragmentStatePagerAdapter that keeps the item from the latest setPrimaryItem call, readable
 * but only set internally, so fragments can test whether they are the current page.
 */
package cn.com.cybetix.pick.base

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.com.cybetix.pick.common.TabIconProvider

abstract class BaseFragmentStatePagerAdapter protected constructor(fm: FragmentManager) : FragmentStatePagerAdapter(fm), TabIconProvider {
    var primaryFragment: Fragment? = null
        private set

    /**
     * Gives false when there is no primary or it is not a BaseFragment.
     */
    open fun isPrimaryVisible(): Boolean {
        val baseF = primaryFragment as? BaseFragment
        return baseF?.isVisibleInPager() ?: false
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        // Stored before delegating to super; a non-Fragment item resets it to null.
        primaryFragment = item as? Fragment
        super.setPrimaryItem(container, position, item)
    }

    @DrawableRes
    override fun getTabIcon(position: Int): Int? {
        return null
    }
}
