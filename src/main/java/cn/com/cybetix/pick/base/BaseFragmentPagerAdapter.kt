/*
 * A FragmentPagerAdapter that remembers the item last given to setPrimaryItem, so that
 * BaseFragment.isVisibleInPager can compare itself against it; tab icons default to none.
 */
package cn.com.cybetix.pick.base

import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.com.cybetix.pick.common.TabIconProvider

abstract class BaseFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm), TabIconProvider {

    private var primaryFragment: Fragment? = null

    open fun getPrimaryFragment(): Fragment? {
        return primaryFragment
    }

    /**
     * True only when the primary is a BaseFragment whose own pager check succeeds; any other type
     * gives false.
     */
    open fun isFragmentVisible(): Boolean {
        val baseF = primaryFragment as? BaseFragment
        return baseF?.isVisibleInPager() ?: false
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        // An item that is not a Fragment clears the stored value to null.
        primaryFragment = item as? Fragment
        super.setPrimaryItem(container, position, item)
    }

    @DrawableRes
    override fun getTabIcon(position: Int): Int? {
        return null
    }
}
